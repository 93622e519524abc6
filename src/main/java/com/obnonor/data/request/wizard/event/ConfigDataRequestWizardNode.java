/*
 * Wizard node for one data request handler. getWizard refills the shared event model from this
 * node's handler model and configuration, then returns a wizard that is built once and reused.
 * getText builds the label shown for the handler.
 */
package com.obnonor.data.request.wizard.event;

import com.obnonor.designer.wizards.event.BasicHandlerWizardNode;
import com.obnonor.visualeditor.element.ElementModel;

import org.eclipse.jface.wizard.IWizard;

public class ConfigDataRequestWizardNode extends BasicHandlerWizardNode {

	public IWizard getWizard() {
		eventModel.clearEvent();
		eventModel.setHandlerModel(handlerModel);
		eventModel.setHandlerConfiguration(handlerConfiguration);
		eventModel.setHandlerPrefix("serviceRequest");
		ElementModel handlerElementModel = handlerModel.getElement();
		eventModel.setHandlerID(handlerElementModel.getAttribute("id"));
		// The wizard is created on the first call only, so later calls just refresh the event
		// model it already holds.
		if(wizard == null)
			wizard = new ConfigDataRequestWizard(eventModel);
		return wizard;
	}

	public String getText() {
		ElementModel handlerElementModel = handlerModel.getElement();
		String id = " (id not assigned)";
		String idVal = handlerElementModel.getAttribute("id");
		if(idVal!=null && idVal.length()>0){
			id = new StringBuilder(" (").append(idVal).append(")").toString();
		}
		String typeVal = handlerConfiguration.getAttribute("label");
		// Example: label "Query" with id "r1" gives "Query (r1)", and with no id gives "Query (id
		// not assigned)"; a null label prints as "null".
		return new StringBuilder(String.valueOf(typeVal)).append(id).toString();
	}
}
