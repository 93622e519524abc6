package com.obnonor.designer.wizards.event.mco;

import com.obnonor.designer.wizards.event.BasicHandlerWizardNode;
import com.obnonor.visualeditor.element.ElementModel;

import org.eclipse.jface.wizard.IWizard;

public class ConfigJavaMCOWizardNode extends BasicHandlerWizardNode {

	public ConfigJavaMCOWizardNode() {
		super();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.wizard.IWizardNode#getWizard()
	 */
	public IWizard getWizard() {
		// Without an event model no wizard is created, and a wizard from an earlier call is
		// returned.
		if (eventModel != null) {
			// The shared event model is cleared and filled again on each call, even when the
			// wizard already exists.
			eventModel.clearEvent();
			eventModel.setHandlerModel(handlerModel);
			eventModel.setHandlerConfiguration(handlerConfiguration);
			eventModel.setHandlerPrefix("mco");
			// check the element, if the element is not null, then we
			// know that we came from an existing mco
			ElementModel element = handlerModel.getElement();
			if (element != null) {
				// we do have an element, so lets use the id on it
				eventModel.setHandlerID(element.getAttribute("id"));
			}
			// The wizard is created only once; an existing mco element gets the method wizard,
			// otherwise the class wizard is used.
			if (wizard == null) {
                if(element != null) {
                    wizard = new ConfigJavaMCOWizard(eventModel);                	
                } else {
                	this.wizard = new ConfigJavaMCOClassWizard(eventModel);
                }
			}
		}

		return wizard;
	}

	/* (non-Javadoc)
	 * @see com.obnonor.designer.wizards.event.BasicHandlerWizardNode#getText()
	 */
	public String getText() {
		ElementModel element = handlerModel.getElement();
		// A handler with no mco element is shown as its source followed by "(id not assigned)".
		String id = " (id not assigned)";
		if (element != null) {
			id = " (" + element.getAttribute("id") + ")";
		}
		return handlerModel.getSource()+id;
	}
}
