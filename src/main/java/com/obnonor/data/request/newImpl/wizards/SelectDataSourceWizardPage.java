package com.obnonor.data.request.newImpl.wizards;

import com.obnonor.common.utils.SWTUtil;
import com.obnonor.data.request.newImpl.utils.RequestUtils;
import com.obnonor.visualeditor.ui.Designer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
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
	private Button existingButton;
	private List dataSourceList;

	public SelectDataSourceWizardPage(Designer designer, ServiceRequestModel requestModel) {
		super(PAGE_NAME);
		this.designer = designer;
		this.requestModel = requestModel;
		newDataSourceNode = new DataSourceWizardNode(requestModel);
		setTitle("Service Request Target");
		setDescription("Select the data source that receives the reply of the service request.");
	}

	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new GridLayout());
		Label label = new Label(container, SWT.NONE);
		label.setText("Target data source");
		SWTUtil.setBold(label);
		existingButton = new Button(container, SWT.RADIO);
		existingButton.setText("Use an existing data source");
		dataSourceList = new List(container, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL);
		dataSourceList.setLayoutData(new GridData(GridData.FILL_BOTH));
		for (String id : RequestUtils.getAllExistDataSourceIDs(designer)) {
			if (id != null)
				dataSourceList.add(id);
		}
		Button newButton = new Button(container, SWT.RADIO);
		newButton.setText("Create a new data source");
		boolean hasDataSources = dataSourceList.getItemCount() > 0;
		existingButton.setEnabled(hasDataSources);
		existingButton.setSelection(hasDataSources);
		newButton.setSelection(!hasDataSources);
		if (hasDataSources)
			dataSourceList.select(0);
		SelectionAdapter listener = new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				update();
			}
		};
		existingButton.addSelectionListener(listener);
		newButton.addSelectionListener(listener);
		dataSourceList.addSelectionListener(listener);
		setControl(container);
		update();
	}

	private void update() {
		boolean existing = existingButton.getSelection();
		dataSourceList.setEnabled(existing);
		if (existing && dataSourceList.getSelectionIndex() >= 0) {
			requestModel.setTarget(dataSourceList.getItem(dataSourceList.getSelectionIndex()));
			setSelectedNode(null);
		} else {
			setSelectedNode(existing ? null : newDataSourceNode);
		}
		if (isCurrentPage())
			getContainer().updateButtons();
	}

	/**
	 * The wizard may finish here once an existing data source is the target.
	 */
	public boolean isCanFinish() {
		return existingButton != null && existingButton.getSelection() && dataSourceList.getSelectionIndex() >= 0;
	}
}
