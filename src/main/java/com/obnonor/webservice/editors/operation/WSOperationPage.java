/*
 * Form page that lays out three sections on a two-column grid of equal width: the request tree and
 * the details section side by side, and the execution section across both columns below them. Each
 * section gets its description, title, the shared toolkit and this page as parent before create
 * builds it. Getters expose the request and details sections to other code.
 */
package com.obnonor.webservice.editors.operation;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.editor.FormPage;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;

public class WSOperationPage extends FormPage {

	private OperationSection _operationSection = null;

	private OperationAdvanced _operationValueDetails = null;

	private OperationExecution _operationExecution = null;

	public WSOperationPage(FormEditor editor, String id, String title) {
		super(editor, id, title);
	}

	protected void createFormContent(IManagedForm managedForm) {
		super.createFormContent(managedForm);
		ScrolledForm form = managedForm.getForm();
		// One toolkit made for this form's display is shared by all three sections.
		FormToolkit toolkit = new FormToolkit(form.getDisplay());
		form.setText("Design a Web Service Operation");
		Composite body = form.getBody();
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		// Equal widths give the request tree and the details section the same share of the body.
		gridLayout.makeColumnsEqualWidth = true;
		body.setLayout(gridLayout);

		_operationSection = new OperationSection();
		_operationSection.setDescription("Tree defines the content of the request to the service");
		_operationSection.setText("Request Structure");
		_operationSection.setToolkit(toolkit);
		// Set before create, because creating this section builds the request tree, which reads
		// the operation through the parent page's editor.
		_operationSection.setParent(this);
		GridData grid = new GridData(GridData.VERTICAL_ALIGN_FILL | GridData.GRAB_VERTICAL | GridData.FILL_BOTH);
		_operationSection.create(body, grid);

		_operationValueDetails = new OperationAdvanced();
		_operationValueDetails.setDescription("Details of the current operation element");
		_operationValueDetails.setText("Details");
		_operationValueDetails.setToolkit(toolkit);
		_operationValueDetails.setParent(this);
		grid = new GridData(GridData.VERTICAL_ALIGN_FILL | GridData.GRAB_VERTICAL | GridData.FILL_BOTH);
		_operationValueDetails.create(body, grid);

		_operationExecution = new OperationExecution();
		_operationExecution.setDescription("Use buttons to execute and save operation calls");
		_operationExecution.setText("Execute Operation");
		_operationExecution.setToolkit(toolkit);
		_operationExecution.setParent(this);
		grid = new GridData(GridData.FILL_HORIZONTAL);
		// Spans both columns so the execution section sits alone on the row beneath the other two.
		grid.horizontalSpan = 2;
		_operationExecution.create(body, grid);
	}

	public Object getPageKey(Object selection) {
		// Each selection object is used unchanged as its own page key.
		return selection;
	}

	public OperationSection getOperationSection() {
		return _operationSection;
	}

	public OperationAdvanced getOperationAdvanced() {
		return _operationValueDetails;
	}

}
