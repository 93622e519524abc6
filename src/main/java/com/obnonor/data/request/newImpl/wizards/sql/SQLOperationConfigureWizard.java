/*
 * Single-page wizard that builds an SQL statement page from the shared model. It hands the
 * statement element and its request id, both produced by that page, back to callers through the
 * operation wizard interface. performFinish returns false, so callers read the result through
 * these getters.
 */
package com.obnonor.data.request.newImpl.wizards.sql;

import com.obnonor.data.DataPluginImages;

import org.eclipse.jface.wizard.Wizard;
import org.w3c.dom.Element;

public class SQLOperationConfigureWizard extends Wizard implements ISQLOperationWizard  {

	private SQLWizardModel sqlWizardModel;

	private SQLOperationPage sqlStatementPage;

	public SQLOperationConfigureWizard(SQLWizardModel sqlWizardModel) {
		// Set the title and the page image
		setWindowTitle("New SQL Statement Wizard - Obnonor Studio");
		setDefaultPageImageDescriptor(DataPluginImages.getDescriptor("com.obnonor.data.service_request_wizard.gif"));

		this.sqlWizardModel = sqlWizardModel;
	}

	public void addPages() {
		// Both getters dereference this page, so addPages must run before either one is called.
		sqlStatementPage = SQLOperationPage.getInstanceFromType("sqlStatementInitPage", sqlWizardModel);
		addPage(sqlStatementPage);
	}

	public boolean performFinish() {
		return false;
	}

	@Override
	public String getRequestIDofSubElementCreated() {
		return sqlStatementPage.getRequestIDofSubElementCreated();
	}

	@Override
	public Element getSubElementCreated() {
		// Each call delegates to the page with a null argument, and nothing is stored here.
		return sqlStatementPage.createStatementElement(null);
	}
}
