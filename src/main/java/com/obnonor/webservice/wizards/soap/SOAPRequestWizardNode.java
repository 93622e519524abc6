/*
 * Lazily builds a SoapRequestWizard for the active project, passing null for the WSDL file and
 * operation, and keeps it in the inherited wizard field for later calls.
 */
package com.obnonor.webservice.wizards.soap;

import com.obnonor.common.utils.IDEHelper;
import com.obnonor.data.request.wizards.ServiceRequestWizardNode;

import org.eclipse.jface.wizard.IWizard;

public class SOAPRequestWizardNode extends ServiceRequestWizardNode {
	public IWizard getWizard() {
		 if (wizard == null) {
			 wizard = new SoapRequestWizard(IDEHelper.getActiveProject(), null, null, requestModel);                 
		 }
		 return wizard;
	}
}
