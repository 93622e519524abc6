/*
 * Creates its wizard lazily on first request and reuses it after that, returning null while no
 * event model is set.
 */
package com.obnonor.arex.wizards.event.mco;

import com.obnonor.designer.wizards.event.BasicHandlerWizardNode;

import org.eclipse.jface.wizard.IWizard;

public class CreateArexMCOWizardNode extends BasicHandlerWizardNode
{ 
    public IWizard getWizard() 
    {
    	if(wizard == null && eventModel != null) {
    		wizard = new CreateArexMCOWizard(eventModel);    		
    	}

        return wizard;
    }
}
