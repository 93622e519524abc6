/*
 * Builds a NewSQLStatementWizard for the request model on first request and returns that same
 * instance afterward.
 */
package com.obnonor.data.request.newImpl.wizards.sql;

import com.obnonor.data.request.wizards.ServiceRequestWizardNode;

import org.eclipse.jface.wizard.IWizard;

public class NewDatabaseRequestWizardNode extends ServiceRequestWizardNode {

	@Override
	public IWizard getWizard() {
		if (wizard == null) {
			wizard = new NewSQLStatementWizard(this.requestModel);
		}
		return wizard;
	}
}
