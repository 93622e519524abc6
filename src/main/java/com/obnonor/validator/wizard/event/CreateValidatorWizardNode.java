/*
 * Wizard node for creating a validator. The wizard is built on first request and then reused with
 * the same event model.
 */
package com.obnonor.validator.wizard.event;

import com.obnonor.designer.wizards.event.BasicHandlerWizardNode;

import org.eclipse.jface.wizard.IWizard;

public class CreateValidatorWizardNode extends BasicHandlerWizardNode {

	public IWizard getWizard() {
		if (wizard == null) {
		    wizard = new CreateValidatorWizard(eventModel);
		}

		return wizard;
	}
}
