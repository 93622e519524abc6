/*
 * Wizard node for picking an existing xmodify file as the handler. Each time its wizard is
 * requested, it loads the selected handler into the shared EventModel, and it labels itself with
 * the handler's source path.
 */
package com.obnonor.designer.wizards.event.xmodify;

import com.obnonor.designer.wizards.event.BasicHandlerWizardNode;

import org.eclipse.jface.wizard.IWizard;

public class ConfigXModifyWizardNode extends BasicHandlerWizardNode {

	/* (non-Javadoc)
	 * @see com.obnonor.designer.wizards.event.BasicHandlerWizardNode#getWizard()
	 */
	@Override
	public IWizard getWizard() {
		if (eventModel != null) {
			// The event model is cleared and refilled on every call, not only the first, so
			// returning to this node reloads its handler. The wizard itself is created once and
			// reused.
			eventModel.clearEvent();
			eventModel.setHandlerModel(handlerModel);
			eventModel.setHandlerText(handlerModel.getSource());
			eventModel.setHandlerConfiguration(handlerConfiguration);

			if (wizard == null) {
				wizard = new ConfigXModifyWizard(eventModel);
			}
		}

		return wizard;
	}

	/* (non-Javadoc)
	 * @see com.obnonor.designer.wizards.event.BasicHandlerWizardNode#getText()
	 */
	@Override
	public String getText() {
		if (handlerModel != null) {
			return handlerModel.getSource();
		}

		return super.getText();
	}

	/* (non-Javadoc)
	 * @see com.obnonor.designer.wizards.event.BasicHandlerWizardNode#getHandlerId()
	 */
	@Override
	public String getHandlerId() {
		// The handler id is the same value as the display text: the handler source when a model is
		// set.
		return getText();
	}
}
