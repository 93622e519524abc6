/*
 * Two-page wizard sharing one EventModel: a definition page, then a non-nested event page built
 * from the model's project. Finishing is delegated to the definition page.
 */
package com.obnonor.designer.wizards.ajax.mco;

import com.obnonor.arex.wizards.event.mco.CreateArexMCODefinitionWizardPage;
import com.obnonor.designer.ui.DesignerPluginImages;
import com.obnonor.designer.wizards.event.EventModel;

import org.eclipse.jface.wizard.Wizard;

public class ArexMCOSourceWizard extends Wizard {

	private CreateArexMCODefinitionWizardPage definitionPage;
	private ArexMCOEventPage eventPage;
	private EventModel eventModel;

	public ArexMCOSourceWizard(EventModel eventModel) {
		this.eventModel = eventModel;
		setWindowTitle(ArexMCOBundle.getString("ArexMCOWizard.title"));
		setDefaultPageImageDescriptor(DesignerPluginImages.DESC_MCO_WIZARD);
	}
	
	public boolean performFinish() {		
		// Only the definition page's result decides whether the wizard finishes.
		return definitionPage.performFinish();
	}
	
	public void addPages() {		
		definitionPage = new CreateArexMCODefinitionWizardPage(eventModel);
		addPage(definitionPage);
		eventPage = new ArexMCOEventPage(eventModel.getProject(), false);
		addPage(eventPage);
	}	
	
}
