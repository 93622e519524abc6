/*
 * Wizard page for choosing the validator method. When it is left inside an embedded event-handler
 * wizard, it creates the handler and writes the chosen function name into the shared event model.
 */
package com.obnonor.validator.wizard.event;

import com.obnonor.designer.wizards.event.EventModel;
import com.obnonor.designer.wizards.event.IEventHandlerEmbeddedWizard;

import org.eclipse.jface.wizard.IWizardPage;

public class ConfigValidatorMethodWizardPage extends EventWizardMethodWizardPage {

	public static final String PAGE_NAME = "ConfigValidatorMethodWizardPage";
	
	protected ConfigValidatorMethodWizardPage(EventModel eventModel) {
		super(PAGE_NAME, eventModel, false);
		setTitle("Validator Methods");
	}
	
    public IWizardPage getNextPage() {
    	if (getWizard() instanceof IEventHandlerEmbeddedWizard) {
    		// The handler is created before the current function is read. Parameters are updated
    		// only after the handler text is set.
    		createEventHandler();
    		String currentName = getCurrentFunction();
    		((IEventHandlerEmbeddedWizard)getWizard()).getEventModel().setHandlerText(currentName);
    		updateParameters();
    	}

    	return super.getNextPage();
    }
    
}
