/*
 * Creates a CreateJspWizard from the inherited event model on first request and returns that same
 * instance afterwards; it stays null while no event model is set.
 */
package com.obnonor.wtp.wizards.event.jsp;

import com.obnonor.designer.wizards.event.BasicHandlerWizardNode;

import org.eclipse.jface.wizard.IWizard;

/**
 * Wizard node class of create jsp handler
 *
 */
public class CreateJspWizardNode extends BasicHandlerWizardNode {
	
	public CreateJspWizardNode() {
		super();
	}
	
	public IWizard getWizard() {
		if (wizard == null && eventModel != null) {
			wizard = new CreateJspWizard(eventModel);
		}
		return wizard;
	}
}
