package com.obnonor.data.wizard.event;

import com.obnonor.designer.wizards.event.BasicHandlerWizardNode;
import com.obnonor.visualeditor.element.ElementModel;

import org.eclipse.jface.wizard.IWizard;

/**
 * <p>Config Data Source Wizard Node</p>
 */
public class ConfigDataSourceWizardNode extends BasicHandlerWizardNode {

    /**
     * <p>Creates and returns this node's wizard.  A new wizard is only
     * created on the first call to this method.  Subsequent calls
     * return the same wizard object.</p>
     *
     * @return the wizard
     */
    public IWizard getWizard() {
    	// The shared event model is reset and refilled with this node's handler on every call,
    	// even when the wizard already exists, so reopening reflects this node.
    	eventModel.clearEvent();
    	eventModel.setHandlerModel(this.handlerModel);
    	eventModel.setHandlerConfiguration(this.handlerConfiguration);
    	eventModel.setHandlerPrefix("dataSource");
    	ElementModel elementModel = handlerModel.getElement();
    	eventModel.setHandlerID(elementModel.getAttribute("id"));
		// The wizard is built once and reused; it keeps the event model given at creation.
		if(wizard == null)
			wizard = new ConfigDataSourceWizard(eventModel);
		return wizard;
    }

    /**
     * <p>Returns the text to show in the wizard selection tree.</p>
     *
     * @return the text for this node
     */
    public String getText() {
    	ElementModel model = handlerModel.getElement();
    	String id = " (id not assigned)";
    	String s = model.getAttribute("id");
    	// A null or empty id both show as "(id not assigned)".
    	if(s != null && s.length() > 0) id = " (" + s + ")";
        return handlerConfiguration.getAttribute("label") + id;
    }
}
