/*
 * Lets the user build a data formatter chain in a wizard. The page has an ID field and a
 * checkable, reorderable table of known formatters, and the checked rows become the chain's
 * formatterReference children in table order. createControl builds the widgets and the first
 * setVisible fills the table from the active editor's file and from the project. Every check,
 * reorder, add or ID edit then goes through validatePage, which on success rewrites the model's
 * element through updatePage, and getNextPage stores a freshly built element in the shared
 * FormatterWizardModel. In edit mode the ID is locked, the edited formatter is left out of the
 * table, and its existing references are checked and moved to the top.
 */
package com.obnonor.data.wizards.formatter;

import com.obnonor.common.projectinfo.ObnonorProjectInfo;
import com.obnonor.common.projectinfo.ObnonorProjectInfoManager;
import com.obnonor.common.utils.IDGenerator;
import com.obnonor.common.xml.SchemaParser;
import com.obnonor.data.utils.Constants;
import com.obnonor.data.utils.DataUtil;
import com.obnonor.designer.editors.ObnonorXmlEditor;
import com.obnonor.designer.ui.DesignerPluginImages;
import com.obnonor.designer.utils.DesignerIDEHelper;
import com.obnonor.visualeditor.ui.Designer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

// Wizard page for defining a formatter chain
public class FormatterChainPage extends WizardPage {
	private static final String PAGE_DESC = FormatterWizardBundle.getString("FormatterChainPage.desc");
	private static final String PAGE_TITLE = FormatterWizardBundle.getString("FormatterChainPage.title");
	
	private static final String ERROR_CHECKED_FORMATTERS = FormatterWizardBundle.getString("FormatterChainPage.ERROR_CHECKED_FORMATTERS");
	private static final String ERROR_DEFINED_ID = FormatterWizardBundle.getString("FormatterChainPage.ERROR_DEFINED_ID");
	private static final String ERROR_EMPTY_ID = FormatterWizardBundle.getString("FormatterChainPage.ERROR_EMPTY_ID");
	private static final String FORMATTER_ID_DEFAULT = "formatter";
	
	//models
	private FormatterWizardModel formatterWizardModel;
	private SchemaParser schemaParser;
	
	//components
	private Text formatterChainId = null;
	/**
	 * Wraps table; it is used only to check or uncheck every row and to collect the data of the
	 * checked rows.
	 */
	private CheckboxTableViewer checkboxTableViewer = null;
	private Table table = null;
	private Button upButton;
	private Button downButton;
	
	/**
	 * Set on the first showing so that initializeList runs once and later showings keep the user's
	 * checks and order.
	 */
	private boolean initialized = false;
	
	public FormatterChainPage(String pageName, FormatterWizardModel formatterWizardModel, SchemaParser schemaParser) {
		super(pageName);
		setTitle(PAGE_TITLE);
		setDescription(PAGE_DESC);
		setImageDescriptor(DesignerPluginImages.getDescriptor("com.obnonor.designer.formatter_chain_wizard.gif"));
		this.formatterWizardModel = formatterWizardModel;
		this.schemaParser = schemaParser;
	}
	
	/**
	 * Builds the list only on the first showing, so checks and Up/Down order made here survive
	 * going Back and Next again. In edit mode the first showing also puts the chain's references
	 * on top in their order. The edit-mode checks and validation still run on every showing.
	 */
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (visible) {
			// Captured before the flag is set, so that the reference rows are moved only on the
			// first showing.
			boolean firstShowing = !initialized;
			if (firstShowing) {
				initialized = true;
				initializeList();
			}
			if (formatterWizardModel.isEditFormatter()) {
				//set value for ID field
				formatterChainId.setText(formatterWizardModel.getElement().getAttribute("id"));
				formatterChainId.setEnabled(false);
				//set the checkbox
				NodeList nl = formatterWizardModel.getElement().getElementsByTagName("*");
				Set set = new HashSet();
				// Next top slot to fill. Example: with chain references b then a and table
				// [a,b,c], b moves to slot 0 giving [b,a,c] and pos 1; a is already at slot 1, so
				// pos becomes 2.
				int pos = 0;
				for (int i=0; i < nl.getLength(); i++) {
					Element formatterRef = (Element)nl.item(i);
					set.add(formatterRef.getAttribute("formatter"));
					if (firstShowing)
						pos = moveToPosition(formatterRef.getAttribute("formatter"), pos);
				}
				// Checks are matched on the ID column and reapplied on every showing; IDs in the
				// chain that have no row check nothing.
				for (TableItem item: table.getItems()) {
					if (set.contains(item.getText(1)))
					   item.setChecked(true);
				}
			}
			validatePage();
		}
	}
	
	public void createControl(Composite parent) {
		Composite client = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.marginWidth = 10;
		gridLayout.marginHeight = 10;
		client.setLayout(gridLayout);
		client.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, true));
		
		Label idLabel = new Label(client, SWT.NONE);
		idLabel.setText("ID:");
		idLabel.setLayoutData(new GridData(GridData.FILL, SWT.TOP, false, false));
		idLabel.setToolTipText(schemaParser.getDataAttributeDescription("id"));
		
		formatterChainId = new Text(client, SWT.BORDER);
		formatterChainId.setLayoutData(new GridData(GridData.FILL, SWT.TOP, true, false));
		
		// In edit mode the field is left blank here because setVisible fills and disables it, so
		// no modify listener is needed.
		if (!formatterWizardModel.isEditFormatter()) {
			formatterChainId.setText(formatterWizardModel.getDefaultFormatterID(FORMATTER_ID_DEFAULT));
			formatterChainId.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					validatePage();
				}
			});
		}
		
		Group group = new Group(client, SWT.NONE);
		group.setText("Formatters");
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		gridData.horizontalSpan = 2;
		group.setLayoutData(gridData);
		GridLayout gridLayout2 = new GridLayout(2, false);
		group.setLayout(gridLayout2);
				
		checkboxTableViewer = CheckboxTableViewer.newCheckList(group, SWT.FULL_SELECTION | SWT.BORDER);
		checkboxTableViewer.getControl().setLayoutData(new GridData(SWT.FILL,SWT.FILL, true, true));
		
		table = checkboxTableViewer.getTable();		
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.heightHint = 50;
		table.setLayoutData(gd);

		TableLayout tableLayout = new TableLayout();
		table.setLayout(tableLayout);
		// A click that toggles a checkbox reaches validatePage through this mouse-up handler.
		table.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				validatePage();
			}
		});
		
		// Columns are indexed 0 type tag, 1 ID, 2 file, 3 format, and all four get equal weight.
		// The ID column (index 1) drives checking, moving and reference building.
		TableColumn tc1 = new TableColumn(table, SWT.CENTER);
		tc1.setText("Type");
		ColumnWeightData cwd1 = new ColumnWeightData(25);
		tableLayout.addColumnData(cwd1);
	
		TableColumn tc2 = new TableColumn(table, SWT.CENTER);
		tc2.setText("ID");
		ColumnWeightData cwd2 = new ColumnWeightData(25);
		tableLayout.addColumnData(cwd2);

		TableColumn tc3 = new TableColumn(table, SWT.CENTER);
		tc3.setText("File");
		ColumnWeightData cwd3 = new ColumnWeightData(25);
		tableLayout.addColumnData(cwd3);

		TableColumn tc4 = new TableColumn(table, SWT.CENTER);
		tc4.setText("Format");
		ColumnWeightData cwd4 = new ColumnWeightData(25);
		tableLayout.addColumnData(cwd4);
		
		Composite buttonComposite =  new Composite(group, SWT.NONE);
		buttonComposite.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, true));
		GridLayout gridLayout3 = new GridLayout(1, true);
		buttonComposite.setLayout(gridLayout3);

		Button addButton = new Button(buttonComposite, SWT.NONE);
		addButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		addButton.setText("Add");
		addButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				handleAddButtonClicked();
			}
		});
		
		upButton = new Button(buttonComposite, SWT.NONE);
		upButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		upButton.setText("Up");
		upButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				handleUpButtonClicked();
			}
		});
		
		downButton = new Button(buttonComposite, SWT.NONE);
		downButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		downButton.setText("Down");
		downButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				handleDownButtonClicked();
			}
		});
		
		Button selectAllButton = new Button(buttonComposite, SWT.NONE);
		selectAllButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		selectAllButton.setText("Select All");
		selectAllButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				checkboxTableViewer.setAllChecked(true);
				validatePage();
			}
		});
		
		Button deselectAllButton = new Button(buttonComposite, SWT.NONE);
		deselectAllButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		deselectAllButton.setText("Deselect All");
		deselectAllButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				checkboxTableViewer.setAllChecked(false);
				validatePage();
			}
		});
		
		setControl(client);
	}
	
	private void handleAddButtonClicked() {
		// The list is copied so that adding the chain's own ID leaves the model's list unchanged,
		// while the nested wizard still treats that ID as taken.
		List ids = new ArrayList(formatterWizardModel.getDefinedIDs());
		ids.add(formatterChainId.getText());
		//show the Create formatter wizard
		CreateFormatterWizard wizard = new CreateFormatterWizard(formatterWizardModel.getElementModel(), formatterWizardModel, ids);
		WizardDialog wizardDialog = new FormatterWizardDialog(getShell(), wizard);
		
		if (wizardDialog.open() == Window.OK) {
			//refresh the table
			FormatterWizardModel model = wizard.getFormatterWizardModel();
			Element element = model.getElement();
			String tag = element.getTagName();
			String id = element.getAttribute("id");
			String file = "";
			// The File column gets the active editor's file name, or stays empty when no such
			// editor is open.
			if (DesignerIDEHelper.getActiveObnonorXmlEditor2() != null)
			   file = DesignerIDEHelper.getActiveObnonorXmlEditor2()._file.getName();
			String format = element.getAttribute("format");
			TableItem item = new TableItem(table, SWT.NONE);
			item.setData(element);
			item.setText(tag);
			item.setText(1, id);
			item.setText(2, file);
			if (format != null)
			   item.setText(3, format);
			// A newly created formatter is appended at the bottom and starts checked.
			item.setChecked(true);
			List newIDs = model.getDefinedIDs();
			newIDs.add(id);
			// IDs defined in the nested wizard are merged into this model's list, skipping
			// duplicates and the chain's own ID.
			List list = formatterWizardModel.getDefinedIDs();
			for (Iterator i = newIDs.iterator(); i.hasNext(); ) {
				String newID = (String)i.next();
				if (!list.contains(newID) && !newID.equals(formatterChainId.getText()))
				   list.add(newID);
			}
			validatePage();
		}
	}
	
	private void handleUpButtonClicked() {
		// getSelectionIndex returns -1 when no row is selected, and the move is then ignored.
		int index = table.getSelectionIndex();
		if (index == -1)
			return;		
		TableItem item = table.getItem(index);
	
		//copy the item column by column into a new item at the target position
		// Appending at getItemCount() puts the copy after every existing row. Disposing the
		// original at 0 then shifts it to the last position.
		if (index == 0) {
			index = table.getItemCount();
		}
		else {
			// Example: in rows A,B,C with B selected, the copy goes to 0 giving B',A,B,C, and
			// disposing the original leaves B',A,C with the copy selected at 0.
			index--;
		}
		copyRow(item, index);
		table.select(index);	
		// The original is disposed only after the copy exists, so its text, check state and data
		// are read while it is still alive.
		item.dispose();
		validatePage();
	}
	
	/**
	 * Moves the first row at or after pos whose ID column matches id to pos, keeping the chain's
	 * reference order at the top of the table. Returns the next free position.
	 */
	private int moveToPosition(String id, int pos) {
		for (int j=pos; j < table.getItemCount(); j++) {
			TableItem item = table.getItem(j);
			if (!item.getText(1).equals(id))
				continue;
			// Example: for table [X,Y,Z] and id Z at pos 0, the copy is inserted at 0 giving
			// Z',X,Y,Z; disposing Z leaves Z',X,Y and the method returns 1. A row already at pos
			// is left in place.
			if (j != pos) {
				copyRow(item, pos);
				item.dispose();
			}
			return pos + 1;
		}
		// When no row has the ID, pos is returned unchanged, so later references still fill the
		// top slots in order.
		return pos;
	}
	
	/**
	 * Inserts a copy of the row at index: every column, the check state, the image and the data.
	 */
	private void copyRow(TableItem item, int index) {
		// Inserting at index pushes the rows from index onward down by one, so index may range
		// from 0 to the item count. Callers dispose the original afterwards.
		TableItem newItem = new TableItem(table, SWT.NONE, index);
		newItem.setText(item.getText());
		newItem.setText(1, item.getText(1));
		newItem.setText(2, item.getText(2));
		newItem.setText(3, item.getText(3));
		newItem.setChecked(item.getChecked());
		newItem.setImage(item.getImage());
		newItem.setData(item.getData());
	}
	
	private void handleDownButtonClicked() {
		int index = table.getSelectionIndex();
		if (index == -1)
			return;
		
		TableItem item = table.getItem(index);
		//copy the item column by column into a new item at the target position
		// Moving down from the last row wraps it to the top. Inserting at 0 pushes the original
		// one slot further, where it is then disposed.
		if (index == table.getItemCount()-1) {
			index = 0;
		}
		else {
			// The index is advanced twice because the original still sits above. Example: in A,B,C
			// with A selected, the copy goes to 2 giving B-before-copy order A,B,A',C, and
			// disposing A leaves B,A',C.
			index++;
			index++;
		}
		copyRow(item, index);
		table.select(index);
		item.dispose();
		validatePage();
	}
	
	public IWizardPage getNextPage() {
		// Each call replaces the model's element with a new one built from the current ID and the
		// checked rows.
		Element element = createElement();
		formatterWizardModel.setElement(element);
		
		return super.getNextPage();
	}
	
	private Element createElement() { 
		Designer designer = formatterWizardModel.getElementModel().getDesigner();
		// The chain element takes its namespace from the designer's root element, while each
		// reference below takes it from the project.
		Element element = designer.getFileDocument().createElementNS(DataUtil.getDataNamespace(designer.getRootElement()), "formatterChain");  
		element.setPrefix("data");
		//fill id 
		element.setAttribute("id", formatterChainId.getText());
		//fill formatterReferences
		for (int i=0; i < table.getItemCount(); i++) {
			if (table.getItem(i).getChecked()) {
				String formatter = table.getItem(i).getText(1);
				Element formatterReference = designer.getFileDocument().createElementNS(DataUtil.getDataNamespace(designer.getProject()), "formatterReference");
				formatterReference.setPrefix("data");
				element.appendChild(formatterReference);
				formatterReference.setAttribute("formatter", formatter);
			}
		}
		return element;
	}
	
	public void setErrorMessage(String errorMessage) {
		super.setErrorMessage(errorMessage);
		// A message that is only whitespace counts as no error and marks the page complete, so
		// every error set through this method also blocks completion.
		if (errorMessage != null && errorMessage.trim().length() > 0) {
			setPageComplete(false);
		} 
		else {
			setPageComplete(true);
		}
	}
	
	private void initializeList() {
		table.removeAll();
		IProject project = formatterWizardModel.getElementModel().getDesigner().getProject();
		ObnonorProjectInfo projectInfo = ObnonorProjectInfoManager.getInstance().getInfo(project);
		String filename = "";
		// Without an active editor, filename stays empty and only the formatters contributed by
		// the project are listed.
		ObnonorXmlEditor editor = DesignerIDEHelper.getActiveObnonorXmlEditor2();
		if (editor != null) {
			filename = editor._file.getName();
			//add formatters defined in the file
			Designer currentDesigner = editor.getObnonorVisualEditor().getDesigner();
			// Each formatter type is looked up under two data namespaces, first in the open file
			// and then among the project's contributions.
			for (String type: Constants.FORMATTER_TYPES) {
				addFormatter(currentDesigner.getElementsByTagName(type, "http://obnonor.com/data"), filename);
				addFormatter(currentDesigner.getElementsByTagName(type, "http://openxal.org/core/data"), filename);
			}	
		}
		//add formatters contributed by the project
		for (String type: Constants.FORMATTER_TYPES) {
			// Rows contributed by the project also get the editor's file name in the File column,
			// and the same name is passed to getContributedElements.
			addFormatter(projectInfo.getContributedElements(type, "http://obnonor.com/data", filename), filename);
			addFormatter(projectInfo.getContributedElements(type, "http://openxal.org/core/data", filename), filename);
		}
	}
	
	private void addFormatter(List<Element> elements, String filename) {
		for (Element formatterElem: elements) {
			Element formatter = formatterElem;
			String id = formatter.getAttribute("id");  
			String type = formatter.getTagName();
			String format = formatter.getAttribute("format");	
			//don't add the formatter being edited
			if (formatterWizardModel.isEditFormatter() && id.equals(formatterWizardModel.getElement().getAttribute("id")))
				continue;
			TableItem item = new TableItem(table, SWT.NONE);
			item.setData(formatter);
			item.setText(type);	
			item.setText(1, id);
			item.setText(2, filename);
			if (format != null)
			   item.setText(3, format);
		}
	}
	
	private void validatePage() {
		// The ID check runs first and short-circuits, so an ID error is shown before the selection
		// error. On failure the validator has already set the message, which also marked the page
		// incomplete.
		if (validateFormatterID() && validateFormatters()) {
			setErrorMessage(null);
			updatePage();
		}
	}
	
	private void updatePage() {
		Element element = formatterWizardModel.getElement();
		Designer designer = formatterWizardModel.getElementModel().getDesigner();
		// The model's element is reused only when its local name equals the model's type;
		// otherwise a new chain element is created and stored in the model.
		if (element != null && element.getLocalName().equals(formatterWizardModel.getType())) {
			//remove all formatter references
			element = formatterWizardModel.getElement();
			NodeList nl = element.getElementsByTagName("*");
			// The length is captured first because the NodeList is live and shrinks as nodes are
			// removed, which is why item(0) is removed each time.
			int length = nl.getLength();
			for (int i=0; i < length; i++)
				element.removeChild(nl.item(0));
		}
		else {
			//create a new formatter chain element
			element = designer.getFileDocument().createElementNS(DataUtil.getDataNamespace(designer.getRootElement()), "formatterChain");  
			element.setPrefix("data");
			formatterWizardModel.setElement(element);
		}
		
		//fill id 
		element.setAttribute("id", formatterChainId.getText());
		//fill formatterReference
		for (int i=0; i < table.getItemCount(); i++) {
			// Only checked rows become references, written in the current row order just as
			// createElement does.
			if (table.getItem(i).getChecked()) { //append the item
				String formatter = table.getItem(i).getText(1);
				Element formatterReference = designer.getFileDocument().createElementNS(DataUtil.getDataNamespace(designer.getProject()), "formatterReference");
				formatterReference.setPrefix("data"); 
				formatterReference.setAttribute("formatter", formatter);
				element.appendChild(formatterReference);
			}
		}
	}
	
	/**
	 * Edit mode skips these checks because the field is disabled and holds the existing ID.
	 */
	private boolean validateFormatterID() {
		//check that the formatter chain id is non-empty, valid and not yet defined
		if (formatterWizardModel.isEditFormatter()) //No need to check if editing
		   return true;
		String id = formatterChainId.getText();
		if (id.trim().length() == 0) {
			setErrorMessage(ERROR_EMPTY_ID);
			return false;
		}	
		// The checks run in a fixed order: blank ID, then an ID rejected by IDGenerator, then an
		// ID the model already defines; the first failure sets its message and stops.
		if (!IDGenerator.isValidStringValue(id)) {
			setErrorMessage(FormatterWizardBundle.getString("FormatterChainPage.ERROR_INVALID_STRING", new Object[]{id}));
			return false;
		}	
		if (!formatterWizardModel.isValidDataFormatterId(id)) {
			setErrorMessage(ERROR_DEFINED_ID);
			return false;
		}
		return true;
	}
	
	private boolean validateFormatters() {
		//check if at least one formatter is selected
		Object[] checkedFormatters = checkboxTableViewer.getCheckedElements();	
		if (checkedFormatters == null || checkedFormatters.length == 0) {
			setErrorMessage(ERROR_CHECKED_FORMATTERS);	
			return false;
		}	
		return true;
	}
}
