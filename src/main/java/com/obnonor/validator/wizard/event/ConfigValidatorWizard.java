/*
 * Configures an existing validator as an event handler. Three pages share one event model.
 * Finishing copies the model's handler text into the element attribute named by the event, and
 * Finish stays disabled while the selection page is showing.
 */
package com.obnonor.validator.wizard.event;

import com.obnonor.designer.ui.DesignerPluginImages;
import com.obnonor.designer.wizards.event.EventHandlerSummaryWizardPage;
import com.obnonor.designer.wizards.event.EventModel;
import com.obnonor.designer.wizards.event.IEventHandlerEmbeddedWizard;
import com.obnonor.designer.wizards.event.pages.BasicConfigMethodWizardPage;
import com.obnonor.designer.wizards.event.pages.BasicConfigSelectionWizardPage;

import org.eclipse.jface.wizard.Wizard;

public class ConfigValidatorWizard extends Wizard implements IEventHandlerEmbeddedWizard {

	private EventModel eventModel;

	public ConfigValidatorWizard(EventModel eventModel) {
		this.eventModel = eventModel;
		setWindowTitle("Config Validator");
		setDefaultPageImageDescriptor(DesignerPluginImages.DESC_EVENT_WIZARD);
	}

	/**
	 * Null old and new values both become empty strings, so a missing attribute and empty handler
	 * text count as equal and nothing is written. For example, an empty old value and new text
	 * "abc" set the attribute and fire a change with "abc" and then "".
	 */
	public boolean performFinish() {
		String event = eventModel.getEvent();
        String oValV = eventModel.getElementModel().getAttribute(event);
        if (oValV == null) oValV = "";

        String nValV = eventModel.getHandlerText();
        if (nValV == null) nValV = "";
        
        if (!oValV.equals(nValV)) {
            // And set Our New Value
            eventModel.getElementModel().setAttribute(event, nValV);
            // And Make Sure we tell a listeners of the change.
            eventModel.getElementModel().getDesigner().fireAttributeChanged(eventModel.getElementModel(), event, nValV, oValV);
        }

        
		return true;
	}

	public EventModel getEventModel() {
		return eventModel; 
	}

	/**
	 * Returns false on the selection page. Elsewhere it defers to Wizard, which requires every
	 * page to be complete.
	 */
	public boolean canFinish() {
		if (getContainer().getCurrentPage() instanceof BasicConfigSelectionWizardPage)
			return false;
		
		return super.canFinish();
	}
	
    /**
     * Page order sets the flow: selection, then method, then summary.
     */
    public void addPages() {
		addPage(new BasicConfigSelectionWizardPage(eventModel));
		addPage(new BasicConfigMethodWizardPage(eventModel));		
		addPage(new EventHandlerSummaryWizardPage(eventModel));
	}
}
