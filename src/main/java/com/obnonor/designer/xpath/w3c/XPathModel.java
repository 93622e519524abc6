package com.obnonor.designer.xpath.w3c;

import com.obnonor.visualeditor.element.ElementModel;

import org.eclipse.core.resources.IProject;
import org.w3c.dom.Element;

/**
 * A model that is used to interact with users for XPath management
 */
public class XPathModel {

	/**
	 * Element
	 */
	private Element fElement;
	
	/**
	 * XPath expression
	 */
	private String fExpression;
	
	/**
	 * Error message
	 */
	private String fErrorMessage;
	
	/**
	 * XPath helper
	 */
	private XPathHelper fXPathHelper;

	/**
	 * Creates XPathModel with the designer of the passed element model
	 * 
	 * @param anEM element model
	 * @param anExpression XPath expression
	 */
	public XPathModel(ElementModel anEM,String anExpression) {
		fXPathHelper = createXPathHelper(anEM);
		// A null expression is stored as an empty string so readers of the model never see null at
		// first; setExpression can still set null.
		fExpression = anExpression==null?"":anExpression; //$NON-NLS-1$
		// The helper must exist before this line because customizeElement decides on the rootPane
		// from the helper's project.
		fElement = fXPathHelper.customizeElement(anEM.getFileElement());
	}

	/**
	 * Creates XPathModel with the element
	 * 
	 * @param anElement element
	 * @param anExpression XPath expression
	 */
	public XPathModel(Element anElement,String anExpression) {
		fElement = anElement;
		// No element model means the active project at this moment is used.
		fXPathHelper = createXPathHelper(null);
		fExpression = anExpression==null?"":anExpression; //$NON-NLS-1$
	}

	/**
	 * @return Returns the element.
	 */
	public Element getElement() {
		return fElement;
	}

	/**
	 * @return Returns the expression.
	 */
	public String getExpression() {
		return fExpression;
	}

	/**
	 * @param anExpression The expression to set.
	 */
	public void setExpression(String anExpression) {
		fExpression = anExpression;
	}

	/**
	 * @return Returns the errorMessage.
	 */
	public String getErrorMessage() {
		return fErrorMessage;
	}

	/**
	 * @param anErrorMessage The errorMessage to set.
	 */
	public void setErrorMessage(String anErrorMessage) {
		fErrorMessage = anErrorMessage;
	}

	/**
	 * @return XPath helper
	 */
	public XPathHelper getXPathHelper() {
		return fXPathHelper;
	}
	
	/**
	 * Creates the XPath helper for the project of the passed element model
	 * 
	 * @param anEM element model, may be <code>null</code>
	 * @return XPath helper
	 */
	protected XPathHelper createXPathHelper(ElementModel anEM) {
		IProject project = null;
		if(anEM != null){
			// Assumes the model always has a designer; a missing designer throws here.
			project = anEM.getDesigner().getProject();
		}
		return new XPathHelper(project);
	}
}
