/*
 * Holds the state shared by the soap request wizard pages: the target project, the WSDL location
 * and file, the chosen binding and operation, and the request element that pages fill in.
 * SoapSubElementPage reads the operation, binding and location from here and appends its endpoint,
 * action, header and body children to the request element.
 */
package com.obnonor.webservice.wizards.soap;

import com.obnonor.common.xml.XmlParser;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.wst.ws.internal.explorer.platform.wsdl.datamodel.WSDLBindingElement;
import org.eclipse.wst.ws.internal.explorer.platform.wsdl.datamodel.WSDLOperationElement;
import org.w3c.dom.Element;

/**
 * Wizard model for wizards in creating soap requests
 */
public class SoapWizardModel {

	private IProject project;
	private Element requestElement;
	
	private WSDLOperationElement wsdlOperationElement;
	private WSDLBindingElement wsdlBindingElement;
	private String wsdlLoc;
	private IFile wsdlFile;
	
	public SoapWizardModel(IProject project, IFile wsdlFile) {
		this.project= project;
		this.wsdlFile= wsdlFile;
		// The request element gets its own empty document, so callers must import nodes through
		// getOwnerDocument before appending, as performPageFinish does.
		requestElement= XmlParser.createEmptyDocument().createElementNS("http://obnonor.com/service/data/webservice", "soapRequest");

		// With no project given, the project falls back to the WSDL file's project.
		if (this.project == null && wsdlFile != null && wsdlFile.getProject() != null) {
			this.project= wsdlFile.getProject();
		}
	}

	public Element getRequestElement() {
		return requestElement;
	}
	
	public IProject getProject() {
		return project;
	}

	public String getRequestID() {
		if (requestElement != null) {
			// By DOM rules this gives an empty string when no id attribute is set.
			return requestElement.getAttribute("id");
		} else {
			return "";
		}
	}
	
	public WSDLOperationElement getWsdlOperationElement() {
		return wsdlOperationElement;
	}

	public void setWsdlOperationElement(WSDLOperationElement wsdlOperationElement) {
		this.wsdlOperationElement = wsdlOperationElement;
	}

	public String getWsdlLoc() {
		return wsdlLoc;
	}

	public void setWsdlLoc(String wsdlLoc) {
		this.wsdlLoc = wsdlLoc;
	}


	public IFile getWsdlFile() {
		return wsdlFile;
	}


	public void setWsdlFile(IFile wsdlFile) {
		this.wsdlFile = wsdlFile;
	}


	public WSDLBindingElement getWsdlBindingElement() {
		return wsdlBindingElement;
	}


	public void setWsdlBindingElement(WSDLBindingElement wsdlBindingElement) {
		this.wsdlBindingElement = wsdlBindingElement;
	}
	
}
