/*
 * Offers the page container handler as a selectable node whose label is the handler element's
 * name, and hands out one cached configuration wizard.
 */
package com.obnonor.designer.wizards.event.pagecontainer;

import com.obnonor.designer.wizards.event.BasicHandlerWizardNode;

import org.eclipse.jface.wizard.IWizard;
import org.w3c.dom.Element;

public class ConfigurePageContainerWizardNode extends
		BasicHandlerWizardNode {

	@Override
	public IWizard getWizard() {
		// Runs on every call, before the cache check, so the shared event model is reset and set
		// to this node's handler and configuration each time the wizard is requested.
		eventModel.clearEvent();
		eventModel.setHandlerModel(handlerModel);
		eventModel.setHandlerConfiguration(handlerConfiguration);
		if (wizard == null) {
			wizard = new ConfigurePageContainerWizard(eventModel);
		}
		return wizard;
	}
	
	@Override
	public String getText() {
		if (handlerModel != null) {
			Object object = handlerModel.getObject();
			if (object instanceof Element) {
				String value = ((Element)object).getAttribute("name");
				// A blank or whitespace-only name falls back to the inherited text.
				if (value != null && value.trim().length() > 0) {
					return value;
				}
			}
		}		
		return super.getText();
	}
	
	public String getHandlerId() {
		return getText();
	}

}
