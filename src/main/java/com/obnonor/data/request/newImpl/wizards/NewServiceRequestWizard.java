/*
 * A one-page wizard whose page selects a service request for the designer's project; finishing
 * does nothing more here and returns true.
 */
package com.obnonor.data.request.newImpl.wizards;

import com.obnonor.data.DataPluginImages;
import com.obnonor.visualeditor.ui.Designer;

import org.eclipse.jface.wizard.Wizard;

/**
 * Wizard for adding a service request.
 */
public class NewServiceRequestWizard extends Wizard {

	private Designer designer;

	public NewServiceRequestWizard(Designer designer) {
		setWindowTitle("Service Request");
		setDefaultPageImageDescriptor(DataPluginImages
				.getDescriptor("com.obnonor.data.service_request_wizard.gif"));
		this.designer = designer;
	}

	public void addPages() {

		addPage(new SelectServiceRequestPage("select",designer.getProject()));

		// JFace shows Back and Next only for wizards with more than one page unless they are
		// forced, so they are forced on here.
		setForcePreviousAndNextButtons(true);
	}

	/**
	 * Always accepts the finish request.
	 * 
	 * @return <code>true</code>
	 */
	public boolean performFinish() {
		return true;
	}

}
