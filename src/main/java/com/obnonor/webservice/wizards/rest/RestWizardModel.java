/*
 * Holds the state shared by the REST wizard's pages: the project, the restRequest element being
 * built, and the current url text. The element is created in the webservice namespace inside its
 * own empty document and is not appended to it. The init page fills its attributes and children,
 * and the wizard reads it at finish.
 */
package com.obnonor.webservice.wizards.rest;

import com.obnonor.common.xml.XmlParser;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

@SuppressWarnings("restriction")
public class RestWizardModel {

    private IProject project;
    private Element requestElement;
    private String urlText;
    private Map<String, String> urlParameters = new HashMap<String, String>();

    public RestWizardModel(IProject project) {
	this.project = project;
	Document document = XmlParser.createEmptyDocument();
	requestElement = document.createElementNS(
		"http://obnonor.com/service/data/webservice", "restRequest");
    }

    public Element getRequestElement() {
	return requestElement;
    }

    public IProject getProject() {
	return project;
    }

    /**
     * Returns "" when the element is null; DOM getAttribute also returns "" when no id is set.
     */
    public String getRequestID() {
	if (requestElement != null) {
	    return requestElement.getAttribute("id");
	} else {
	    return "";
	}
    }

    /**
     * Null until a page calls setUrlText.
     */
    public String getUrlText() {
	return urlText;
    }

    public void setUrlText(String urlText) {
	this.urlText = urlText;
    }

}
