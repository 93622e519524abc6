package com.obnonor.designer.views;

import com.obnonor.common.utils.NodeUtil;
import com.obnonor.visualeditor.element.ElementModel;

import org.eclipse.jface.dialogs.IInputValidator;
import org.w3c.dom.Document;

/**
 * Checks a proposed component id in an input dialog against the designer's file document.
 */
public class InputIDValidator implements IInputValidator {
	private ElementModel elementModel;
	private Document designerDocument;
	
	/**
	 * The designer's document is read once here, so later document replacements are not seen by
	 * this validator.
	 */
	public InputIDValidator(ElementModel elementModel)
	{
		this.elementModel = elementModel;
		designerDocument = elementModel.getDesigner().getFileDocument();
	}
	// Return null for a valid entry, otherwise return a String describing the problem		

	public String isValid(String inputValue ) {			
		if (inputValue == null)
			return null;

		// Ids with the "nx:" prefix are refused.
		if (inputValue.startsWith("nx:"))
			return "Please enter a valid component id, can't start with \"nx:\".";
		
		// Keeping the element's current id is allowed, so an unchanged entry does not report a
		// clash with itself.
		if (!inputValue.equals(elementModel.getAttribute("id")) && NodeUtil.getElementById(designerDocument, inputValue) != null)
			return new StringBuilder("ID '").append(inputValue).append("' is already defined, please specify a different id.").toString();//ID 'Rectangle_101' is already defined, please specify a different id.
		
		return null;					
	}
}
