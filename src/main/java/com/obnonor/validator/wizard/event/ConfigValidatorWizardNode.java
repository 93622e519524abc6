/*
 * Wizard node for an existing validator. Every getWizard call clears the shared event model and
 * refills it from the handler and its element. The wizard itself is created once and reused with
 * that same model.
 */
package com.obnonor.validator.wizard.event;

import com.obnonor.designer.wizards.event.BasicHandlerWizardNode;
import com.obnonor.visualeditor.element.ElementModel;

import org.eclipse.jface.wizard.IWizard;

public class ConfigValidatorWizardNode extends BasicHandlerWizardNode {

	public IWizard getWizard() {	 
		// Clear the object that we are gonna send to the wizard class.	
		eventModel.clearEvent();
		// This function call we populate it.
		eventModel.setHandlerModel(handlerModel);
		eventModel.setHandlerConfiguration(handlerConfiguration);
		eventModel.setHandlerPrefix("validator"); // Hard Code for now.
		ElementModel elementModel = handlerModel.getElement();
		// The handler ID comes from the validator element's id attribute, which may be null here.
		eventModel.setHandlerID(elementModel.getAttribute("id"));
				
		if (wizard == null ) {
		    wizard = new ConfigValidatorWizard(eventModel);
		}
		return wizard;
	}

	/**
	 * The label is the handler configuration's label followed by the id in parentheses, as in
	 * "Date (d1)". A null or empty id gives " (id not assigned)" instead.
	 */
	public String getText() {
        ElementModel elementModel = handlerModel.getElement();
        String idPart = " (id not assigned)";
        String assignedId = elementModel.getAttribute("id");
        if (assignedId != null && assignedId.length() > 0) 
            idPart = " (" + assignedId + ")";

        String handlerLabel = handlerConfiguration.getAttribute("label");
        return handlerLabel + idPart;
	}

}
