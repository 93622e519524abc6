package com.obnonor.data.request.newImpl.wizards;

import com.obnonor.data.wizards.datasource.CreateDataSourceWizard;
import com.obnonor.visualeditor.element.ElementModel;

public class RequestDataSourceWizard extends CreateDataSourceWizard {

	private ServiceRequestModel requestModel;

	public RequestDataSourceWizard(ElementModel element, ServiceRequestModel reModel) {
		super(element);
		this.requestModel = reModel;

	}
	
	public boolean performFinish() {
		// This reads the created data source only when the base finish succeeds and
		// getCreatedDataSource is not null at that point.
		boolean result = super.performFinish();
		if (!result || this.getCreatedDataSource() == null) {
			return result;
		}
		// target value for serviceRequest
		String classSid = this.getCreatedDataSource().getAttribute("id");
		// The request target is "dataSource:" plus the new data source's id. For example, id "ds1"
		// gives "dataSource:ds1".
		requestModel.setTarget("dataSource" + ":"
				+ classSid);
		return result;
	}
}
