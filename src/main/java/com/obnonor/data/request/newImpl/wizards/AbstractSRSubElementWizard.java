/*
 * Base wizard for editing a service request sub-element. It takes the active designer at
 * construction. When the request is created in the current designer, it adds the attributes page,
 * the optional parameter page and, if a designer exists, the data source page, in that order.
 * Subclasses share the request model that these pages write into.
 */
package com.obnonor.data.request.newImpl.wizards;

import com.obnonor.data.DataPluginImages;
import com.obnonor.designer.utils.DesignerIDEHelper;
import com.obnonor.visualeditor.ui.Designer;

import org.eclipse.jface.wizard.Wizard;

/**
 * Base wizard for service request sub-elements.
 */
public abstract class AbstractSRSubElementWizard extends Wizard {

	private SelectDataSourceWizardPage dataSourcePage;

	private AttributesWizardPage attrPage;

	private OptionalParameterWizardPage parameterPage;

	protected Designer designer;

	protected ServiceRequestModel requestModel;

	public AbstractSRSubElementWizard(ServiceRequestModel requestModel) {

		setDefaultPageImageDescriptor(DataPluginImages
				.getDescriptor("com.obnonor.data.service_request_wizard.gif"));
		designer = DesignerIDEHelper.getActiveDesigner();
		this.requestModel = requestModel;
	}

	public void addPages() {
		// pages are only added when the request is created in the current
		// designer
		if (requestModel != null && requestModel.isCreateInCurrentDesigner()) {
			attrPage = new AttributesWizardPage(designer, requestModel);
			addPage(attrPage);

			parameterPage = new OptionalParameterWizardPage(requestModel);
			addPage(parameterPage);

			if (designer != null) {
				dataSourcePage = new SelectDataSourceWizardPage(designer,
						requestModel);

				addPage(dataSourcePage);
			}
		}
	}

	/**
	 * On the data source page, finishing depends on that page's own flag; on any other page the
	 * standard rule applies, which needs every page to be complete.
	 */
	public boolean canFinish() {
		if (getContainer().getCurrentPage() == dataSourcePage)
			return dataSourcePage.isCanFinish();
		else
			return super.canFinish();
	}

	/**
	 * @return Returns the requestModel.
	 */
	public ServiceRequestModel getRequestModel() {
		return requestModel;
	}

}
