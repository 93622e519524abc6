/*
 * Event-handler wizard that creates a new validator and then binds it as the handler. It reuses
 * the new-validator wizard's pages and appends a method page. On finish it creates the validator,
 * builds the handler through the method page, and writes the function name into the element
 * attribute named by the event.
 */
package com.obnonor.validator.wizard.event;

import com.obnonor.designer.wizards.event.EventModel;
import com.obnonor.designer.wizards.event.IEventHandlerEmbeddedWizard;
import com.obnonor.validator.wizards.NewValidatorClassPage;
import com.obnonor.validator.wizards.NewValidatorWizard;
import com.obnonor.validator.wizards.SelectValidatorsPage;
import com.obnonor.visualeditor.element.ElementModel;

public class CreateValidatorWizard extends NewValidatorWizard implements IEventHandlerEmbeddedWizard {

	private EventModel eventModel;
	private ElementModel elementModel;

	/**
	 * Kept so that performFinish can create the handler and read the chosen function from it
	 * directly.
	 */
	private ConfigValidatorMethodWizardPage methodPage;
	
	public CreateValidatorWizard(EventModel eventModel) {
		super(eventModel.getElementModel().getDesigner(), eventModel.getElementModel());
		this.eventModel = eventModel;
		elementModel = eventModel.getElementModel();
	}
	
	public EventModel getEventModel() {
		return eventModel;
	}	
	
	/**
	 * Assigns the inherited page fields, then adds the method page last.
	 */
	public void addPages() {
		validatorWizardInitPage = new CreateValidatorDefinitionWizardPage(designer, schemaParser, elementModel);
		addPage(validatorWizardInitPage);

		selectValidatorsPage = new SelectValidatorsPage();
		addPage(selectValidatorsPage);

		_classWizard = new NewValidatorClassPage(designer);
		addPage(_classWizard);

		methodPage = new ConfigValidatorMethodWizardPage(eventModel);
		addPage(methodPage);
	}

	/**
	 * Finish is enabled only on the method page, so the earlier pages must be passed first.
	 */
	public boolean canFinish() {
		if (getContainer().getCurrentPage() instanceof ConfigValidatorMethodWizardPage)
			return true;
		
		return false;
	}

	public boolean performFinish() {
		// Order matters here: the validator is created, then the handler, and its function name is
		// copied into the event model before being compared with the stored attribute.
		createValidator();

		methodPage.createEventHandler();
		String currentName = methodPage.getCurrentFunction();
		eventModel.setHandlerText(currentName);
		String event = eventModel.getEvent();
        // Null values become empty strings. The attribute is written and a change fired only when
        // the old and new values differ.
        String oValV = eventModel.getElementModel().getAttribute(event);
        if (oValV == null) oValV = "";

        String nValV = eventModel.getHandlerText();
        if (nValV == null) nValV = "";
        
        if (!oValV.equals(nValV)) {
            // And set Our New Value
        	ElementModel element = eventModel.getElementModel();
            element.setAttribute(event, nValV);
            // And Make Sure we inform the attribute change
            eventModel.getElementModel().getDesigner().fireAttributeChanged(element, event, nValV, oValV);
        }

		return true;
	}
		
}
