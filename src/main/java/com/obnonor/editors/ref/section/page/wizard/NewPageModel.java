/*
 * Shared state passed between the new-page wizard steps. It holds the values typed on the first
 * step, the DOM document and page element that the finishing steps write into, the project and
 * form toolkit used to build sections and dialogs, and lookup data for validation. The strings
 * default to empty, while the document, project, page element, toolkit and both containers start
 * null and must be set before the steps that read them run.
 */
package com.obnonor.editors.ref.section.page.wizard;

import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class NewPageModel {
	
	private String xalFile = "";
	private String pageName = "";
	private String pageTitle = "";
	private String accesskey = "";
	
	private Document document = null;
	private IProject project = null;
	
	private Element pageElement =null;
	
	private FormToolkit _formToolkit = null;
	
	/**
	 * Maps an access key to the name of the page already using it; the base-info step reads it to
	 * reject a clashing key.
	 */
	private Map<String, String> hotKeysContainer = null;
	private List<String> pageContainer = null;

	public Element getPageElement() {
		return pageElement;
	}
	public void setPageElement(Element pageElement) {
		this.pageElement = pageElement;
	}
	
	public FormToolkit get_formToolkit() {
		return _formToolkit;
	}
	public void set_formToolkit(FormToolkit toolkit) {
		_formToolkit = toolkit;
	}
	
	public IProject getProject() {
		return project;
	}
	
	public void setProject(IProject project) {
		this.project = project;
	}

	public String getXalFile() {
		return xalFile;
	}
	
	public void setXalFile(String xalFile) {
		this.xalFile = xalFile;
	}
	
	public String getPageName() {
		return pageName;
	}
	
	public void setPageName(String pageName) {
		this.pageName = pageName;
	}
	
	public String getPageTitle() {
		return pageTitle;
	}
	
	public void setPageTitle(String pageTitle) {
		this.pageTitle = pageTitle;
	}
	
	public String getAccesskey() {
		return accesskey;
	}
	
	public void setAccesskey(String accesskey) {
		this.accesskey = accesskey;
	}

	public Document getDocument() {
		return document;
	}

	public Map<String, String> getHotKeysContainer() {
		return hotKeysContainer;
	}

	public void setHotKeysContainer(Map<String, String> hotKeysContainer) {
		this.hotKeysContainer = hotKeysContainer;
	}
	
	public List<String> getPageContainer() {
		return pageContainer;
	}

	public void setPageContainer(List<String> pageContainer) {
		this.pageContainer = pageContainer;
	}

	public void setDocument(Document document) {
		this.document = document;
	}

}
