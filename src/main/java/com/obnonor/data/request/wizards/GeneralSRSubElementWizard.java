/*
 * Wizard that hosts a single SQL operation type selection page and passes on the sub-element and
 * request id that page creates. performFinish does no work, so callers read getSubElementCreated
 * after the wizard has run. Both getters need addPages to have run first, because the page is only
 * created there.
 */
package com.obnonor.data.request.wizards;

import com.obnonor.data.DataPluginImages;
import com.obnonor.data.request.newImpl.wizards.sql.SQLOperationTypeSelectionPage;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.wizard.Wizard;
import org.w3c.dom.Element;

public class GeneralSRSubElementWizard extends Wizard {

	private SQLOperationTypeSelectionPage typeSelectionPage;
	private boolean isEmbedded;
	private IProject project;
	
	public GeneralSRSubElementWizard(IProject project, boolean isEmbedded) {
		this.project = project;
		this.isEmbedded = isEmbedded;
		setWindowTitle("Service Request Wizard - Obnonor Studio");
		setDefaultPageImageDescriptor(DataPluginImages
				.getDescriptor("com.obnonor.data.service_request_wizard.gif"));
	}
	public void addPages() {
		typeSelectionPage = new SQLOperationTypeSelectionPage(project,isEmbedded, false);
		addPage(typeSelectionPage);
		// Forces Previous and Next buttons even though only one page is added.
		setForcePreviousAndNextButtons(true);
	}
	public boolean performFinish() {
		return true;
	}
	public Element getSubElementCreated() {
		return typeSelectionPage.getSubElementCreated();
	}
	public String getRequestIDofSubElementCreated(){
		return typeSelectionPage.getRequestIDofSubElementCreated();
	}
}
