/*
 * Wizard page that lists validators in a checkbox table, lets the user check, reorder and insert
 * them, and on leaving writes the checked rows as children of the element model held by the
 * wizard's starting page. createControl builds the table and buttons, then initializeList fills it
 * through addValidator from the active editor's designer and from the project's contributed
 * elements. insertInnerValidator adds a row that carries its own ElementModel. getNextPage calls
 * addValidatorsToChain, which clears the parent model's children, rebuilds them from the checked
 * rows in table order and refreshes the summary page.
 */
package com.obnonor.validator.wizards;

import com.obnonor.common.projectinfo.ObnonorProjectInfo;
import com.obnonor.common.projectinfo.ObnonorProjectInfoManager;
import com.obnonor.common.utils.IDEHelper;
import com.obnonor.designer.utils.DesignerIDEHelper;
import com.obnonor.designer.wizards.event.IEventHandlerEmbeddedWizard;
import com.obnonor.validator.utils.Constants;
import com.obnonor.validator.utils.ValidatorUtil;
import com.obnonor.visualeditor.element.ElementModel;
import com.obnonor.visualeditor.ui.Designer;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.w3c.dom.Element;

/**
 * Each row has either no data, for validators read from documents, or an ElementModel in its data
 * slot, and addValidatorsToChain writes the two kinds differently.
 */
public class SelectValidatorsPage extends WizardPage {

	public static final String PAGE_NAME = "SelectValidatorPage";

	private Button _moveUpButton = null;
	private Button _moveDownButton = null;
	private Button _insertButton = null;
	/**
	 * _table is the control of _checkboxTableViewer: row edits go through _table directly, while
	 * bulk checking goes through the viewer.
	 */
	protected CheckboxTableViewer _checkboxTableViewer = null;
	protected Table _table = null;

	/**
	 * Kept as fields so addValidator can repack them after each batch of rows.
	 */
	private TableColumn typeColumn;
	private TableColumn idColumn;
	private TableColumn valueColumn;
	private TableColumn onSuccessColumn;
	private TableColumn onFailureColumn;

	/**
	 * The constructor.
	 */
	public SelectValidatorsPage() {
		super(PAGE_NAME);
		setTitle("Select Validators");
		setDescription("Select validators you want to add to the chain.");
	}

	public void createControl(Composite parent) {
		Composite root = new Composite(parent, SWT.NONE);
		// Two columns: the table area on the left and the Up/Down/Insert bar on the right, with
		// the label spanning both.
		GridLayout layout = new GridLayout(2, false);
		layout.marginHeight = 5;
		layout.marginWidth = 5;
		root.setLayout(layout);
		root.setLayoutData(new GridData(GridData.FILL_BOTH));

		// Label - left
		Label label = new Label(root, SWT.NONE);
		label.setText("Validators:");
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 2;
		label.setLayoutData(data);

		// checkbox - top left
		Composite checkboxComp = new Composite(root, SWT.NONE);
		layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		checkboxComp.setLayout(layout);
		checkboxComp.setLayoutData(new GridData(GridData.FILL_BOTH));
		_checkboxTableViewer = CheckboxTableViewer.newCheckList(checkboxComp, SWT.BORDER);
		_table = (Table) _checkboxTableViewer.getControl();
		_table.setHeaderVisible(true);
		_table.setLinesVisible(true);
		data = new GridData(GridData.FILL_BOTH);
		_table.setLayoutData(data);
		// Up and Down read the selection index, so they are enabled only while a row is selected,
		// which keeps getItem from being called with -1.
		_table.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				if (_table.getSelectionIndex() != -1) {
					_moveUpButton.setEnabled(true);
					_moveDownButton.setEnabled(true);

				} else {
					_moveUpButton.setEnabled(false);
					_moveDownButton.setEnabled(false);
				}
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		_table.addMouseListener(new MouseListener() {
			public void mouseDoubleClick(MouseEvent e) {
			}

			public void mouseDown(MouseEvent e) {
			}

			public void mouseUp(MouseEvent e) {
			}
		});

		// These starting widths are replaced by packed widths whenever addValidator runs.
		typeColumn = new TableColumn(_table, SWT.NONE);
		typeColumn.setText("Type");
		typeColumn.setWidth(100);
        
		idColumn = new TableColumn(_table, SWT.NONE);
		idColumn.setText("ID");
		idColumn.setWidth(200);
		
		valueColumn = new TableColumn(_table, SWT.NONE);
		valueColumn.setText("Value");
		valueColumn.setWidth(200);
		
		onSuccessColumn = new TableColumn(_table, SWT.NONE);
        onSuccessColumn.setText("onSuccess");
        onSuccessColumn.setWidth(200);
		
		onFailureColumn = new TableColumn(_table, SWT.NONE);
        onFailureColumn.setText("onFailure");
        onFailureColumn.setWidth(200);

		// select all button
		Composite buttonComp = new Composite(checkboxComp, SWT.NONE);
		buttonComp.setLayout(new FillLayout());
		Button button = new Button(buttonComp, SWT.NONE);
		button.setText("Select All");
		button.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent e) {
				_checkboxTableViewer.setAllChecked(true);
			}
		});
		// deselect all button
		button = new Button(buttonComp, SWT.NONE);
		button.setText("Deselect All");
		button.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent e) {
				_checkboxTableViewer.setAllChecked(false);
			}
		});

		// right button bar
		Composite comp = new Composite(root, SWT.NONE);
		layout = new GridLayout();
		layout.marginHeight = 0;
		comp.setLayout(layout);
		comp.setLayoutData(new GridData(GridData.FILL_VERTICAL));

		// 'move up' button
		_moveUpButton = new Button(comp, SWT.NONE);
		GridData btnData = new GridData(GridData.FILL_HORIZONTAL);
		_moveUpButton.setLayoutData(btnData);
		_moveUpButton.setText("Up");
		_moveUpButton.setEnabled(false);
		_moveUpButton.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				// Moves the row up by inserting a copy above it and disposing the original; the
				// insert shifts the original down one, so the copy takes its place. E.g. selection
				// 3: the copy goes in at 2, the original moves to 4 and is disposed. Row 0 wraps
				// to the end.
				int selIndex1 = _table.getSelectionIndex();
				TableItem item1 = _table.getItem(selIndex1);
				TableItem item2 = null;
				// if it is the first line, put it on the last line
				if (selIndex1 == 0) {
					// The item count before appending is the index the appended copy receives.
					selIndex1 = _table.getItemCount();
					item2 = new TableItem(_table, SWT.NONE);
				} else {
					selIndex1--;
					item2 = new TableItem(_table, SWT.NONE, selIndex1);
				}
				item2.setText(item1.getText());
				item2.setText(1, item1.getText(1));
				item2.setChecked(item1.getChecked());
				item2.setImage(item1.getImage());
				item2.setData(item1.getData());
				_table.select(selIndex1);
				item1.dispose();
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		// 'move down' button
		_moveDownButton = new Button(comp, SWT.NONE);
		btnData = new GridData(GridData.FILL_HORIZONTAL);
		_moveDownButton.setLayoutData(btnData);
		_moveDownButton.setText("Down");
		_moveDownButton.setEnabled(false);
		_moveDownButton.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				// Inserting at selection + 2 puts the copy after the next row, and disposing the
				// original pulls it back to selection + 1. E.g. selection 1 of four rows: the copy
				// goes in at 3, the original at 1 is disposed, and the copy ends at 2. The last
				// row wraps to index 0.
				int selIndex1 = _table.getSelectionIndex();

				TableItem item1 = _table.getItem(selIndex1);
				TableItem item2 = null;
				// if it is the last line, put it on the first line
				if (selIndex1 == _table.getItemCount() - 1) {
					selIndex1 = 0;
					item2 = new TableItem(_table, SWT.NONE, selIndex1);
				} else {
					selIndex1 = selIndex1 + 2;
					item2 = new TableItem(_table, SWT.NONE, selIndex1);
				}
				item2.setText(item1.getText());
				item2.setText(1, item1.getText(1));
				item2.setChecked(item1.getChecked());
				item2.setImage(item1.getImage());
				item2.setData(item1.getData());
				_table.select(selIndex1);
				item1.dispose();
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		// 'Insert' button
		_insertButton = new Button(comp, SWT.NONE);
		btnData = new GridData(GridData.FILL_HORIZONTAL);
		_insertButton.setLayoutData(btnData);
		_insertButton.setText("Insert");
		_insertButton.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				// Requires a NewValidatorWizard whose starting page is a ValidatorWizardInitPage,
				// or the casts throw; the nested wizard is given this wizard and the starting
				// page's designer.
				Designer designer = ((ValidatorWizardInitPage) getWizard()
						.getStartingPage()).designer;
				NewValidatorWizard newValidatorWizard = new NewValidatorWizard(
						(NewValidatorWizard) getWizard(), designer);
				Shell shell = Display.getDefault().getActiveShell();
				WizardDialog dialog = new WizardDialog(shell,
						newValidatorWizard);
				dialog.setPageSize(600, 400);
				dialog.open();
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		// The table is filled before the control is set, and the page counts as complete even with
		// no row checked.
		initializeList();
		setPageComplete(true);
		setControl(root);
	}

	/**
	 * Inserts the model's file element as a row at the selected index, or at 0 with no selection,
	 * so it lands above the selected row. The row is checked and stores the model, so
	 * addValidatorsToChain appends that model itself instead of a reference.
	 */
	public void insertInnerValidator(ElementModel elementModel) {
		int index = _table.getSelectionIndex();
		if (index == -1) {
			index = 0;
		}
		List<Element> elementList = new ArrayList<Element>();
		elementList.add(elementModel.getFileElement());
		addValidator(index, elementList);
		TableItem item = _table.getItem(index);
		item.setChecked(true);
		item.setData(elementModel);
		_table.select(index);

	}

	/**
	 * Every batch is inserted at index 0, so it goes above all earlier rows: project-contributed
	 * validators end up above the active editor's, later types above earlier ones, and within each
	 * type the second namespace's batch above the first's.
	 */
	private void initializeList() {
		IProject project = IDEHelper.getActiveProject();
		ObnonorProjectInfo projectInfo = ObnonorProjectInfoManager.getInstance().getInfo(project);

		// The active editor's file name is passed to getContributedElements; it stays empty when
		// no editor is active.
		String project1 = "";
		Designer designer = null;
		if (DesignerIDEHelper.getActiveObnonorXmlEditor2() != null) {
			project1 = DesignerIDEHelper.getActiveObnonorXmlEditor2()._file.getName();
			for (int i = 0; i < Constants.VALIDATOR_TYPES.length; i++) {				
				List<Element> activeValidators = DesignerIDEHelper.getActiveObnonorXmlEditor2()
						.getObnonorVisualEditor().getDesigner().getElementsByTagName(Constants.VALIDATOR_TYPES[i],
								"http://obnonor.com/validator");
				addValidator(0, activeValidators);
				activeValidators = DesignerIDEHelper.getActiveObnonorXmlEditor2()
						.getObnonorVisualEditor().getDesigner().getElementsByTagName(Constants.VALIDATOR_TYPES[i],
								"http://openxal.org/core/validator");
				addValidator(0, activeValidators);
			}
		}
		for (int i = 0; i < Constants.VALIDATOR_TYPES.length; i++) {
			List<Element> validatorsFromProjectAndRuntime = projectInfo
					.getContributedElements(Constants.VALIDATOR_TYPES[i], "http://obnonor.com/validator", project1);
			addValidator(0, validatorsFromProjectAndRuntime);

			validatorsFromProjectAndRuntime = projectInfo.getContributedElements(Constants.VALIDATOR_TYPES[i],
					"http://openxal.org/core/validator", project1);
			addValidator(0, validatorsFromProjectAndRuntime);
		}
	}

	/**
	 * Element i goes to index + i, so the batch keeps its list order; e.g. index 0 and [A, B] on
	 * rows [X] give [A, B, X]. Columns 0 to 4 get the tag name and the id, value, onSuccess and
	 * onFailure attributes. The new rows carry no data, and all columns are repacked even for an
	 * empty list.
	 */
	private void addValidator(int index, List<Element> elementList) {
		for (int i = 0; i < elementList.size(); i++) {
			String ns = null;
			String prefix = null;
			String localName = null;
			String moduleId = null;
			String method = null;

			Element elem1 = elementList.get(i);
			String id = elem1.getAttribute("id");
			String typeName = elem1.getTagName();
			String value = elem1.getAttribute("value");
			String onSuccess = elem1.getAttribute("onSuccess");
			String onFailure = elem1.getAttribute("onFailure");
			
			TableItem item = new TableItem(_table, SWT.NONE, i + index);
			item.setText(typeName);
			if (id != null) {
				item.setText(1, id);
			}
			if(value != null) {
				item.setText(2, value);
			}
			if(onSuccess != null) {
				item.setText(3, onSuccess);
			}
			if(onFailure != null) {
				item.setText(4, onFailure);
			}
		}
		typeColumn.pack();
		idColumn.pack();
		valueColumn.pack();
		onSuccessColumn.pack();
		onFailureColumn.pack();
	}

	/**
	 * Unlike WizardPage's default, this does not call getNextPage, so checking whether Next is
	 * enabled never triggers addValidatorsToChain.
	 */
	public boolean canFlipToNextPage() {
		return true;
	}

	/**
	 * Each call rebuilds the parent model's children before choosing the page: an embedded
	 * event-handler wizard goes to its method configuration page, and any other wizard goes to the
	 * summary page.
	 */
	public IWizardPage getNextPage() {
		addValidatorsToChain();
		if (getWizard() instanceof IEventHandlerEmbeddedWizard)
			return getWizard().getPage("ConfigValidatorMethodWizardPage");
		else
			return getWizard().getPage(ValidatorSummaryPage.PAGE_NAME);
	}

	/**
	 * Writes a validator to the Document.
	 */
	protected void addValidatorsToChain() {
		// The starting page must be a ValidatorWizardInitPage; with no model there, nothing is
		// written and the summary page is not updated.
		ElementModel parentElementModel = ((ValidatorWizardInitPage) getWizard().getStartingPage()).elementModel;
		Designer designer = ((ValidatorWizardInitPage) getWizard().getStartingPage()).designer;
		if (parentElementModel != null) {
			// Clearing first makes repeated calls rebuild the children instead of duplicating
			// them, with child order following table order.
			parentElementModel.removeAllChildren();
			for (int i = 0; i < _table.getItemCount(); i++) {
				TableItem item = _table.getItem(i);
				if (item.getChecked()) {
					// Rows with a stored model are appended as is; other checked rows become a
					// validatorReference that names the validator by the row's ID column text.
					if (item.getData() != null) {
						parentElementModel.appendChild((ElementModel) item.getData(), true);
					} else {
						String validatorId = _table.getItem(i).getText(1);
						ElementModel model = designer.createElementModel("validatorReference", 
								ValidatorUtil.getValidatorNamespace(parentElementModel), "validator", parentElementModel, Integer.MAX_VALUE);
						if (validatorId != null) {
							model.setAttribute("validator", validatorId);
						}
					}
				}
			}
			IWizardPage page = getWizard().getPage(ValidatorSummaryPage.PAGE_NAME);
			if (page instanceof ValidatorSummaryPage) {
				((ValidatorSummaryPage) page).updatePage(parentElementModel);
			}
		}
	}

}
