/*
 * Drives the page container handler flow through three pages that share one event model: choose a
 * method, configure its parameter values, then review a summary. On finish, the handler text built
 * by the configure page is written to the element attribute named by the event. A change
 * notification is fired only when that text differs from the attribute's old value.
 */
package com.obnonor.designer.wizards.event.pagecontainer;

import com.obnonor.designer.wizards.event.EventHandlerSummaryWizardPage;
import com.obnonor.designer.wizards.event.EventModel;
import com.obnonor.visualeditor.element.ElementModel;

import org.eclipse.jface.wizard.Wizard;

public class ConfigurePageContainerWizard extends Wizard {
	private PageContainerMethodSelectionWizardPage selectionPage;
	private ConfigureMethodWizardPage configurePage;
	private EventModel eventModel;

	public ConfigurePageContainerWizard(EventModel model) {
		super();
		this.eventModel = model;
		setWindowTitle("Page Container");
	}

	@Override
	public void addPages() {
		selectionPage = new PageContainerMethodSelectionWizardPage(eventModel);
		addPage(selectionPage);
		configurePage = new ConfigureMethodWizardPage(eventModel);
		addPage(configurePage);
		EventHandlerSummaryWizardPage commonSummaryPage = new EventHandlerSummaryWizardPage(eventModel);
		addPage(commonSummaryPage);
	}

	@Override
	public boolean canFinish() {
		// Finishing is refused on the selection page, so the configure page, which builds the
		// handler text, is shown at least once before finishing.
		if (getContainer().getCurrentPage() == selectionPage) {
			return false;
		}
		return super.canFinish();
	}

	@Override
	public boolean performFinish() {
		String eventType = eventModel.getEvent();
		ElementModel e = eventModel.getElementModel();
		String oldEventHandler = e.getAttribute(eventType);
		// A missing value on either side counts as empty, so a null attribute and a null handler
		// text compare equal and nothing is written.
		if (oldEventHandler == null)
			oldEventHandler = "";
		String newEventHandler = eventModel.getHandlerText();
		if (newEventHandler == null)
			newEventHandler = "";
		if (!oldEventHandler.equals(newEventHandler)) {
			e.setAttribute(eventType, newEventHandler);
			e.getDesigner().fireAttributeChanged(e, eventType,
					newEventHandler, oldEventHandler);
		}
		return true;
	}

}
