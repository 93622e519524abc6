/*
 * Wizard holding a single type-selection page for the given designer, with Back and Next buttons
 * always shown; finishing only returns true.
 */
package com.obnonor.data.request.wizards;

import com.obnonor.visualeditor.ui.Designer;

import org.eclipse.jface.wizard.Wizard;

public class GeneralServiceRequestWizard extends Wizard {

	private Designer designer;

	public GeneralServiceRequestWizard(Designer designer) {
		this.designer = designer;
		setWindowTitle("Service Request Wizard - Obnonor Studio");
	}

	public void addPages() {
		ServiceRequestTypeSelectionPage typePage = 
			new ServiceRequestTypeSelectionPage(designer);
		addPage(typePage);

		setForcePreviousAndNextButtons(true);
	}

	public boolean performFinish() {
		return true;
	}
}
