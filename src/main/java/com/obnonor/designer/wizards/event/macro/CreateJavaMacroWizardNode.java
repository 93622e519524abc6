package com.obnonor.designer.wizards.event.macro;

import com.obnonor.designer.wizards.event.BasicHandlerWizardNode;

import org.eclipse.jface.wizard.IWizard;

/**
 * Wizard node that creates a single CreateJavaMacroWizard for the event model on first request,
 * returns it again later, and creates none while eventModel is null.
 */
public class CreateJavaMacroWizardNode extends BasicHandlerWizardNode {
    
    public CreateJavaMacroWizardNode(){
        super();
    }
    
    public IWizard getWizard() {
        
        if (wizard == null && eventModel != null){
            wizard = new CreateJavaMacroWizard(eventModel);
        }
		
        return wizard;
    }
}
