/*
 * Wizard node for a service handler: each getWizard call resets the shared EventModel and loads
 * this node's handler model and configuration into it, while the wizard itself is created once and
 * reused. Its label, which also serves as the handler id, comes from the service element's label
 * attribute when that is non-blank.
 */
package com.obnonor.designer.wizards.event.service;

import com.obnonor.designer.wizards.event.BasicHandlerWizardNode;

import org.eclipse.jface.wizard.IWizard;
import org.w3c.dom.Element;

public class ConfigServiceWizardNode extends BasicHandlerWizardNode
{
	public IWizard getWizard() 
    {
		// The model is cleared and refilled on every call, even when an existing wizard is
		// returned.
		eventModel.clearEvent();
		eventModel.setHandlerModel(handlerModel);
		eventModel.setHandlerConfiguration(handlerConfiguration);

        if (wizard == null) 
        {
            wizard = new ConfigServiceWizard(eventModel);
        }
        return wizard;
    }
	
	@Override
	public String getText()
	{
		if(handlerModel != null)
		{
			Object obj = handlerModel.getObject();
			if(obj instanceof Element)
			{
				String label = ((Element)obj).getAttribute("label");
				// A label made only of whitespace is treated as missing and falls back to the
				// inherited text.
				if(label != null && label.trim().length() > 0)
					return label;
			}
		}
		return super.getText();
	}
	
	@Override
	public String getHandlerId()
	{
		// The id is the same text shown as the label, so two services with the same label share an
		// id.
		return getText();
	}

}
