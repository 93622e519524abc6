/*
 * Supplies the ConfigJspWizard for an existing JSP handler. getWizard refills the inherited event
 * model with this node's handler model and configuration, then returns one wizard that is created
 * once and reused.
 */
package com.obnonor.wtp.wizards.event.jsp;

import com.obnonor.designer.wizards.event.BasicHandlerWizardNode;

import org.eclipse.jface.wizard.IWizard;

/**
 * 
 * Wizard node class of config jsp handler
 *
 */
public class ConfigJspWizardNode extends BasicHandlerWizardNode {
	
	public ConfigJspWizardNode() {
		super();
	}

	public IWizard getWizard() {
		
		if (eventModel == null) {
			return wizard;
		}
		// The model is cleared and refilled on every call, so a reused wizard sees the current
		// handler.
		eventModel.clearEvent();
		eventModel.setHandlerModel(handlerModel);
		eventModel.setHandlerConfiguration(handlerConfiguration);
		
		if (wizard == null) {
			wizard = new ConfigJspWizard(eventModel);
		}
		
		return wizard;
	}
	
	@Override
	public String getText()
    {
		if (handlerModel != null)
		{
			return handlerModel.getSource();
		}
		
		return super.getText();
    }
	
	public String getHandlerId()
    {
		return getText();
    }

}
