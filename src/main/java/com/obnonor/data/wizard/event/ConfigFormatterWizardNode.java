package com.obnonor.data.wizard.event;

import com.obnonor.designer.wizards.event.BasicHandlerWizardNode;
import com.obnonor.visualeditor.element.ElementModel;

import org.eclipse.jface.wizard.IWizard;

/**
 * <p>Config Formatter Wizard Node</p>
 */
public class ConfigFormatterWizardNode extends BasicHandlerWizardNode {

    /**
     * <p>Creates and returns this node's wizard.  A new wizard is only
     * created on the first call to this method.  Subsequent calls
     * return the same wizard object.</p>
     *
     * @return the wizard
     */
    public IWizard getWizard() {
    	// The shared event model is refilled on every call so it reflects this node even when the
    	// wizard is reused.
    	eventModel.clearEvent();
    	eventModel.setHandlerModel(this.handlerModel);
    	eventModel.setHandlerConfiguration(this.handlerConfiguration);
    	eventModel.setHandlerPrefix("formatter");
    	ElementModel elementModel = handlerModel.getElement();
    	eventModel.setHandlerID(elementModel.getAttribute("id"));
		// The wizard is built once; later calls return the same instance.
		if(wizard == null)
			wizard = new ConfigFormatterWizard(eventModel);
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
