/*
 * Wizard with a single page that defines an MCO for the given event model, with its title taken
 * from the bundle. performFinish hands off to that page, so it relies on addPages having already
 * created it.
 */
package com.obnonor.arex.wizards.data.mco;

import com.obnonor.arex.wizards.event.mco.ArexMCOBundle;
import com.obnonor.designer.ui.DesignerPluginImages;
import com.obnonor.designer.wizards.event.EventModel;

import org.eclipse.jface.wizard.Wizard;

public class ArexMCOSourceWizard extends Wizard {

	private EventModel eventModel;
	
	private CreateArexMCODefinitionWizardPage definitionPage;
	
	public ArexMCOSourceWizard(EventModel eventModel){
		this.eventModel = eventModel;
		setWindowTitle(ArexMCOBundle.getString("ArexMCOWizard.title"));
		setDefaultPageImageDescriptor(DesignerPluginImages.DESC_MCO_WIZARD);
	}
	
	public boolean performFinish() {
		return definitionPage.performFinish();
	}

	public void addPages(){
		definitionPage = new CreateArexMCODefinitionWizardPage(eventModel);
		addPage(definitionPage);
	}
}
