package com.obnonor.data.request.newImpl.wizards;

import com.obnonor.data.request.newImpl.utils.RequestUtils;
import com.obnonor.visualeditor.ui.Designer;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.jface.wizard.WizardSelectionPage;

/**
 * Last page of the service request wizards: the reply of the request goes to a document data
 * source, the request's target. An existing data source of the project is picked from the list
 * (the wizard may finish), or a new one is made by the data source wizard that follows.
 */
public class SelectDataSourceWizardPage extends WizardSelectionPage {

	public static final String PAGE_NAME = "SelectDataSourceWizardPage"; //$NON-NLS-1$

	private Designer designer;
	private ServiceRequestModel requestModel;
	private DataSourceWizardNode newDataSourceNode;
	private ExistingOrNewChoice choice;

	public SelectDataSourceWizardPage(Designer designer, ServiceRequestModel requestModel) {
		super(PAGE_NAME);
		this.designer = designer;
		this.requestModel = requestModel;
		// Made once and reused each time the new choice is taken.
		newDataSourceNode = new DataSourceWizardNode(requestModel);
		setTitle("Service Request Target");
		setDescription("Select the data source that receives the reply of the service request.");
	}

	public void createControl(Composite parent) {
		List<String> ids = new ArrayList<String>();
		for (String id : RequestUtils.getAllExistDataSourceIDs(designer)) {
			if (id != null)
				ids.add(id);
		}
		// Null ids are left out. The existing choice starts chosen whenever a data source exists.
		choice = new ExistingOrNewChoice(parent, "Target data source", "Use an existing data source", "Create a new data source",
				ids.toArray(new String[ids.size()]), false, true, this::update);
		setControl(choice.container);
		update();
	}

	private void update() {
		if (choice.getChosenItem() != null)
			requestModel.setTarget(choice.getChosenItem());
		// A selected node lets Next lead into the data source wizard; null takes that next page
		// away.
		setSelectedNode(choice.newButton.getSelection() ? newDataSourceNode : null);
		// The buttons are refreshed only while this page is shown.
		if (isCurrentPage())
			getContainer().updateButtons();
	}

	/**
	 * The wizard may finish here once an existing data source is the target.
	 */
	public boolean isCanFinish() {
		// This is false before createControl has run.
		return choice != null && choice.getChosenItem() != null;
	}
}
