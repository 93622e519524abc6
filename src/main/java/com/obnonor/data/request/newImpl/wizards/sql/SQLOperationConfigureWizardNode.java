package com.obnonor.data.request.newImpl.wizards.sql;

import com.obnonor.data.request.wizards.ServiceRequestWizardNode;

import org.eclipse.jface.wizard.IWizard;

public class SQLOperationConfigureWizardNode extends ServiceRequestWizardNode {
	private SQLWizardModel sqlWizardModel;

	@Override
	public IWizard getWizard() {
		// The wizard is built once and reused, so it keeps the model it was first given. A node given
		// no model (one the type page of a service request made) has one of its own, for its project.
		if (wizard == null) {
			if (sqlWizardModel == null)
				sqlWizardModel = new SQLWizardModel(requestModel.getProject(), null, null, null);
			wizard = new SQLOperationConfigureWizard(sqlWizardModel);
		}
		// The type is copied on every call, so the shared model follows the node's current element
		// type.
		sqlWizardModel.setType(getElementType());
		return wizard;
	}

	public SQLWizardModel getSqlWizardModel() {
		return sqlWizardModel;
	}

	public void setSqlWizardModel(SQLWizardModel sqlWizardModel) {
		this.sqlWizardModel = sqlWizardModel;
	}
}
