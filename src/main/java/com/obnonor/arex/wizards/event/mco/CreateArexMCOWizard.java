/*
 * Sets up a three-page wizard (definition, method, summary) that shares one event model across all
 * of its pages. Finishing is handed to the definition page, and it is blocked while that page is
 * the current one, so the user must move on to at least the method page before finishing.
 */
package com.obnonor.arex.wizards.event.mco;

import com.obnonor.designer.ui.DesignerPluginImages;
import com.obnonor.designer.wizards.event.EventHandlerSummaryWizardPage;
import com.obnonor.designer.wizards.event.EventMessages;
import com.obnonor.designer.wizards.event.EventModel;
import com.obnonor.designer.wizards.event.IEventHandlerEmbeddedWizard;

import org.eclipse.jface.wizard.Wizard;

public class CreateArexMCOWizard extends Wizard implements IEventHandlerEmbeddedWizard
{	
	private EventModel eventModel;
	
	private CreateArexMCODefinitionWizardPage definitionPage;
	private CreateArexMCOMethodWizardPage methodPage;

	public CreateArexMCOWizard(EventModel eventModel)
    {
    	this.eventModel = eventModel;
    	
    	setWindowTitle(EventMessages.ConfigJavaMCOWizard_title);    	
    	
		setDefaultPageImageDescriptor(DesignerPluginImages.DESC_MCO_WIZARD);	    							
    }
    
    public boolean performFinish()
    {
    	return definitionPage.performFinish();
    }
    
	public EventModel getEventModel() 
	{
		return this.eventModel;
	}
    
    public void addPages()
    {
    	// The definition page must be added here, because the method page finds it through the
    	// wizard to get the file name.
    	definitionPage = new CreateArexMCODefinitionWizardPage(eventModel);
    	addPage(definitionPage);
    	
    	methodPage = new CreateArexMCOMethodWizardPage(eventModel);
    	addPage(methodPage);    	
    	
    	addPage(new EventHandlerSummaryWizardPage(eventModel));
    }
    
	public boolean canFinish() 
	{
		// Finish stays disabled on the definition page; on the other pages the usual rule applies,
		// that every page must be complete.
		if (getContainer().getCurrentPage() instanceof CreateArexMCODefinitionWizardPage)
			return false;			
		else
			return super.canFinish();
	}
}
