/*
 * Builds a RestRequestWizard on the first getWizard call, using the active project and the node's
 * request model, and returns that same instance on later calls.
 */
package com.obnonor.webservice.wizards.rest;

import com.obnonor.common.utils.IDEHelper;
import com.obnonor.data.request.wizards.ServiceRequestWizardNode;

import org.eclipse.jface.wizard.IWizard;

@SuppressWarnings("restriction")
public class RestRequestWizardNode extends ServiceRequestWizardNode {

    @Override
    public IWizard getWizard() {
	if (this.wizard == null) {
	    this.wizard = new RestRequestWizard(IDEHelper.getActiveProject(),
		    this.requestModel);
	}
	return this.wizard;
    }
}
