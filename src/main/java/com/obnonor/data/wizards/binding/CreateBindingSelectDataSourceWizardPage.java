package com.obnonor.data.wizards.binding;

import com.obnonor.data.wizards.AbstractSelectDataSourceWizardPage;
import com.obnonor.visualeditor.element.ElementModel;

/**
 * Page where the user picks the data source of a binding among those of the page, or chooses
 * "Create New Data Source...", which runs the data source wizard nested in the binding wizard.
 */
public class CreateBindingSelectDataSourceWizardPage extends AbstractSelectDataSourceWizardPage {
	public static final String PAGE_NAME = "CreateBindingSelectDataSourceWizardPage"; //$NON-NLS-1$

	private BindingModel bindingModel;

	public CreateBindingSelectDataSourceWizardPage(BindingModel bindingModel) {
		super(PAGE_NAME, "Select the data source of data binding");
		this.bindingModel = bindingModel;
	}

	protected ElementModel getSelectedElement() {
		return bindingModel.getSelectedElement();
	}

	protected String getDataSourceId() {
		return bindingModel.getDataSourceId();
	}

	/**
	 * The element and its id are both stored. getDataSourceId reads the id back, so the same data
	 * source is preselected when the page is built again. A data source without an id gives a null
	 * id.
	 */
	protected void setDataSource(ElementModel dataSource) {
		bindingModel.setDataSource(dataSource);
		bindingModel.setDataSourceId(dataSource.getAttribute("id"));
	}
}
