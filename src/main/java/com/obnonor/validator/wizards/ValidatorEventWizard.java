/*
 * Event-handler wizard that, on finish, copies the edited handler text into the starting validator
 * page: into onSuccessField for the onSuccess event and into onFailureField for any other event,
 * with a null handler written as an empty string.
 */
package com.obnonor.validator.wizards;

import com.obnonor.designer.wizards.event.EventHandlerWizard;
import com.obnonor.designer.wizards.event.EventModel;

public class ValidatorEventWizard extends EventHandlerWizard {
	ValidatorWizardInitPage validatorWizard;

	public ValidatorEventWizard(ValidatorWizardInitPage wizard, EventModel model) {
		super(model);
		validatorWizard = wizard;
	}

	public boolean performFinish() {
		String event = eventModel.getEvent();
		String eventHandler = eventModel.getHandlerText();
		if (eventHandler == null)
			eventHandler = "";

		if (event.equals("onSuccess")) {
			validatorWizard.onSuccessField.setText(eventHandler);
		}
		else { 
			validatorWizard.onFailureField.setText(eventHandler);
		}
		return true;
	}
}
