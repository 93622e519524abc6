/*
 * Wizard node that opens ConfigServletWizard for an existing servlet handler and labels itself
 * with the handler's mapping string.
 */
package com.obnonor.wtp.wizards.event.servlet;

import com.obnonor.designer.wizards.event.BasicHandlerWizardNode;

import org.eclipse.jface.wizard.IWizard;

public class ConfigServletWizardNode extends BasicHandlerWizardNode {
    public ConfigServletWizardNode(){
        super();
    }
    
    public IWizard getWizard() {
        if(eventModel != null){
            // Every call resets the event and rebinds this node's handler model and configuration,
            // even when the wizard already exists, so a reused wizard still works on this node's
            // handler.
            eventModel.clearEvent();
            eventModel.setHandlerModel(handlerModel);
            eventModel.setHandlerConfiguration(handlerConfiguration);
            if(wizard == null) wizard = new ConfigServletWizard(eventModel);
        }
        return wizard;
    }

    
    public String getText() {
        // Uses the handler object, cast to String, as the label, and falls back to the base text
        // without a handler model.
        if (handlerModel != null) return (String)handlerModel.getObject();
        return super.getText();
    }
    
    
    public String getHanderId() {
        return this.getText();
    }
}
