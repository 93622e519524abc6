package com.obnonor.arex.wizards.data.mco;

import com.obnonor.designer.wizards.data.BasicSourceWizardNode;

import org.eclipse.jface.wizard.IWizard;

/**
 * Custom wizard node to support retrieving our own specific wizard.
 */
public class CreateArexMCOWizardNode extends BasicSourceWizardNode {

	public IWizard getWizard() {
		// The wizard is created once and reused. Without an event model it stays null, and null is
		// returned.
		if (wizard == null) {
			if(eventModel != null){
			
				wizard = new ArexMCOSourceWizard(eventModel);
			}
		}
		return wizard;
	}

}
