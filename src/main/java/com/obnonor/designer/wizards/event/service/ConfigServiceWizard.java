/*
 * Runs the service handler flow of method selection, method configuration and summary over one
 * shared EventModel, then stores the result. Finishing writes the model's handler text into the
 * element attribute named after the event and fires an attribute-change notification only when
 * that text actually differs.
 */
package com.obnonor.designer.wizards.event.service;

import com.obnonor.designer.ui.DesignerPluginImages;
import com.obnonor.designer.wizards.event.EventHandlerSummaryWizardPage;
import com.obnonor.designer.wizards.event.EventModel;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;

public class ConfigServiceWizard extends Wizard
{

    private EventModel eventModel;

    public ConfigServiceWizard(EventModel eventModel)
    {
        this.eventModel = eventModel;
        setWindowTitle("System Service");
        setDefaultPageImageDescriptor(DesignerPluginImages.DESC_EVENT_WIZARD);
    }

    @Override
    public boolean performFinish()
    {
    	// A missing attribute and a missing handler text both become empty strings, so changing
    	// nothing into nothing fires no notification.
    	String eventName = eventModel.getEvent();
        String oldHandler = eventModel.getElementModel().getAttribute(eventName);
        if(oldHandler == null)
        	oldHandler = "";
        String newHandler = eventModel.getHandlerText();
        if(newHandler == null)
        	newHandler = "";

        if(!oldHandler.equals(newHandler))
        {
        	eventModel.getElementModel().setAttribute(eventName, newHandler);
        	// The notification is given the new and the old values, and it happens only after the
        	// attribute has been set.
        	eventModel.getElementModel().getDesigner().fireAttributeChanged(eventModel.getElementModel(), eventName, newHandler, oldHandler);		
        }
        
        return true;
    }

    @Override
    public boolean canFinish()
    {
        IWizardPage currPage = getContainer().getCurrentPage();
        // Finishing is blocked on the selection page, so the method page must be reached first.
        if (currPage instanceof ConfigServiceSelectionWizardPage)
            return false;
        return super.canFinish();
    }

    @Override
    public void addPages()
    {
        // Page order sets the flow: selection, then method configuration, then summary.
        addPage(new ConfigServiceSelectionWizardPage(eventModel));
        addPage(new ConfigServiceMethodWizardPage(eventModel));
        addPage(new EventHandlerSummaryWizardPage(eventModel));
    }

}
