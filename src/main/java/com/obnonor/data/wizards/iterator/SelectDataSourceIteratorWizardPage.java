package com.obnonor.data.wizards.iterator;

import com.obnonor.data.wizards.AbstractSelectDataSourceWizardPage;
import com.obnonor.visualeditor.element.ElementModel;

/**
 * Page where the user picks the data source an iterator repeats over among those of the page, or
 * chooses "Create New Data Source...", which runs the data source wizard nested in the iterator
 * wizard.
 */
public class SelectDataSourceIteratorWizardPage extends AbstractSelectDataSourceWizardPage {
	public static final String PAGE_NAME = "SelectDataSourceIteratorWizardPage"; //$NON-NLS-1$

	private IteratorModel iteratorModel;

	public SelectDataSourceIteratorWizardPage(IteratorModel iteratorModel) {
		super(PAGE_NAME, "Select the data source of the iterator");
		this.iteratorModel = iteratorModel;
	}

	protected ElementModel getSelectedElement() {
		return iteratorModel.getSelectedElement();
	}

	protected String getDataSourceId() {
		// The iterator's dataSource attribute holds the id of the chosen data source element.
		return iteratorModel.getIteratorAttribute("dataSource");
	}

	protected void setDataSource(ElementModel dataSource) {
		iteratorModel.setDataSource(dataSource);
		// The type is the element's local name; the select page checks it against
		// "documentDataSource" to decide whether to validate XPath.
		iteratorModel.setDataSourceType(dataSource.getLocalName());
		iteratorModel.setIteratorAttribute("dataSource", dataSource.getAttribute("id"));
	}
}
