/*
 * Configures an existing xmodify handler for one event. The wizard shows a single summary page
 * and, on finish, writes the handler text held in the shared EventModel into the element's
 * attribute for that event, notifying the designer of the change.
 */
package com.obnonor.designer.wizards.event.xmodify;

import com.obnonor.designer.ui.DesignerPluginImages;
import com.obnonor.designer.wizards.event.EventHandlerSummaryWizardPage;
import com.obnonor.designer.wizards.event.EventHelper;
import com.obnonor.designer.wizards.event.EventMessages;
import com.obnonor.designer.wizards.event.EventModel;
import com.obnonor.designer.wizards.event.IEventHandlerEmbeddedWizard;

import org.eclipse.jface.wizard.Wizard;

public class ConfigXModifyWizard extends Wizard implements IEventHandlerEmbeddedWizard {

	private EventModel eventModel;
	

	public ConfigXModifyWizard(EventModel eventModel) {
		this.eventModel = eventModel;

		String message = EventMessages.ConfigXModifyWizard_title;

		setWindowTitle(EventHelper.getXUpdateMessage(eventModel.getProject(), message));

		setDefaultPageImageDescriptor(DesignerPluginImages.DESC_XMODIFY_WIZARD);
	}

	/* (non-Javadoc)
	 * @see com.obnonor.designer.wizards.event.IEventHandlerEmbeddedWizard#performFinish()
	 */
	@Override
	public boolean performFinish() {
		String event = eventModel.getEvent();

		String oldHandler = eventModel.getElementModel().getAttribute(event);
		// Null values are normalized to empty strings, so a missing attribute and empty handler
		// text count as equal and fire no change.
		if (oldHandler == null) {
			oldHandler = "";
		}

		String newHandler = eventModel.getHandlerText();
		if (newHandler == null) {
			newHandler = "";
		}

		// The attribute is written and listeners are notified only when the text differs; the
		// event carries the new value before the old. Finish returns true either way.
		if (!oldHandler.equals(newHandler)) {
			eventModel.getElementModel().setAttribute(event, newHandler);
			eventModel.getElementModel().getDesigner().fireAttributeChanged(eventModel.getElementModel(), event, newHandler, oldHandler);
		}

		return true;
	}

	/* (non-Javadoc)
	 * @see com.obnonor.designer.wizards.event.IEventHandlerEmbeddedWizard#getEventModel()
	 */
	@Override
	public EventModel getEventModel() {
		return eventModel;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.wizard.Wizard#addPages()
	 */
	@Override
	public void addPages() {
		// The summary page shares the same EventModel that performFinish reads.
		EventHandlerSummaryWizardPage wp = new EventHandlerSummaryWizardPage(eventModel);

		addPage(wp);
	}
}
