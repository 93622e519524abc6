package com.obnonor.designer.wizards.data.uri;

import com.obnonor.designer.ui.DesignerPluginImages;
import com.obnonor.designer.wizards.event.EventModel;

import org.eclipse.jface.wizard.Wizard;

/**
 * CreateRemoteURIWizard lets the user configure the remote URI of a data source.
 * 
 */
public class CreateRemoteURIWizard extends Wizard {

	private EventModel eventModel;

	/**
	 * The event model is shared with the page, which writes the chosen URI into it.
	 */
	public CreateRemoteURIWizard (EventModel eventModel) {
		super ();
		this.eventModel = eventModel;
		setWindowTitle ("Remote URI");
		setDefaultPageImageDescriptor (DesignerPluginImages.DESC_REMOTE_URI_WIZARD);
	} // constructor

	public void addPages () {
		addPage (new BrowseRemoteURIWizardPage(eventModel));
	} // addPages

	/**
	 * Always succeeds; the URI is already stored in the event model as the user types.
	 */
	public boolean performFinish () {
		return true;
	} // performFinish

} // CreateRemoteURIWizard
