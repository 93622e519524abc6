package com.obnonor.data.request.wizard.event;

import com.obnonor.designer.ui.DesignerPluginImages;
import com.obnonor.designer.wizards.event.EventHandlerSummaryWizardPage;
import com.obnonor.designer.wizards.event.EventModel;
import com.obnonor.designer.wizards.event.IEventHandlerEmbeddedWizard;
import com.obnonor.designer.wizards.event.pages.BasicConfigMethodWizardPage;
import com.obnonor.designer.wizards.event.pages.BasicConfigSelectionWizardPage;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;

/**
 * ConfigDataRequestWizard is a wizard that supports configuring data request handlers. It has three
 * wizard pages: BasicSelection, BasicMethod, and BasicSummary, and data is exchanged between
 * the model (EventModel) and views (Three wizard pages).
 * 
 *
 */
public class ConfigDataRequestWizard extends Wizard implements
		IEventHandlerEmbeddedWizard {
	private EventModel eventModel;
	/**
	 * Constructs the ConfigDataRequestWizard wizard with the selected model
	 * @param eventModel The selected EventModel
	 */
	public ConfigDataRequestWizard(EventModel eventModel){
		this.eventModel = eventModel;
		setWindowTitle("Config Data Request");
		setDefaultPageImageDescriptor(DesignerPluginImages.DESC_EVENT_WIZARD);
	}
	/**
	 * Performs the details of the ConfigDataRequestWizard. The element attribute will be changed
	 * by setAttribute of the selected ElementModel. If the attribute changes, then also
	 * fires the AttributeChanged event of the Designer.
	 */
	public boolean performFinish() {
		// The event name doubles as the attribute name on the element model.
		String event = eventModel.getEvent();
		String originalHandler = eventModel.getElementModel().getAttribute(event);
		if (originalHandler == null)
			originalHandler = "";
		String handlerText = eventModel.getHandlerText();
		if (handlerText == null)
			handlerText="";
		// Null and missing values are both treated as "", so clearing an unset handler changes
		// nothing and fires no event.
		if(!originalHandler.equals(handlerText)){
			eventModel.getElementModel().setAttribute(event, handlerText);
			// Fired only after setAttribute, with the new value before the old one, so listeners
			// see the element already updated.
			eventModel.getElementModel().getDesigner().
				fireAttributeChanged(eventModel.getElementModel(), event, handlerText, originalHandler);
		}
		return true;
	}
	public EventModel getEventModel() {
		return eventModel;
	}
	@Override
	public boolean canFinish() {
		// Finish stays disabled on the selection page; the user must move on to the method or
		// summary page first.
		IWizardPage currentPage = getContainer().getCurrentPage();
		if(currentPage instanceof BasicConfigSelectionWizardPage)
			return false;
		return super.canFinish();
	}
	/**
	 * Adds the pages of the ConfigDataRequestWizard
	 */
	@Override
	public void addPages() {
		// Page order matters: canFinish relies on the selection page being the one shown first.
		this.addPage(new BasicConfigSelectionWizardPage(eventModel));
		this.addPage(new BasicConfigMethodWizardPage(eventModel));
		this.addPage(new EventHandlerSummaryWizardPage(eventModel));
	}

}
