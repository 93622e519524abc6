/*
 * Lays out a bold header label above a two-column table, with a column of buttons on the right, in
 * a two-column grid. The table's rows are the elements of the List passed to setInput, shown and
 * edited as name and value text cells. Button clicks and finished cell edits go to the current
 * ButtonsHandler, which changes the List. The selected row's position in the List decides which of
 * Remove, Up and Down are enabled.
 */
package com.obnonor.designer.wizards.macro.table;

import java.util.List;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * A two-column editable table of name/value pairs with Add, Remove, Up and Down buttons, the
 * name/value sibling of NameTable. The input is a List of TableNameValueHolder, and every edit
 * goes through a ButtonsHandler.
 */
public class NameValueTable extends Composite {

	/**
	 * These serve as both column header texts and cell-modifier property keys, so canModify,
	 * getValue and modify tell the columns apart by them.
	 */
	private static final String NAME_PROPERTY = "Name"; //$NON-NLS-1$
	private static final String VALUE_PROPERTY = "Value"; //$NON-NLS-1$
	private static final String DEFAULT_NAME = "name"; //$NON-NLS-1$

	private Button addButton;
	private Button removeButton;
	private Button upButton;
	private Button downButton;
	private TableViewer tableViewer;
	private Label headerLabel;
	/**
	 * Each button listener reads this field when clicked, so a handler set later with
	 * setButtonsHandler takes over all later clicks and edits.
	 */
	private ButtonsHandler buttonsHandler;
	private boolean nameReadOnly = false;
	/**
	 * This is set only by setButtonsStatus; while it is false, updateButtons leaves all four
	 * buttons untouched.
	 */
	private boolean buttonsEnabled = true;

	public NameValueTable(Composite parent, int style) {
		super(parent, style);
		GridLayout layout = new GridLayout(2, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		setLayout(layout);

		headerLabel = new Label(this, SWT.NONE);
		headerLabel.setText(""); //$NON-NLS-1$
		headerLabel.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, true, false, 2, 1));
		headerLabel.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));

		createTable(this);
		createButtonPanel(this);
		// The handler is created after createTable because it is built on the viewer that
		// createTable makes.
		buttonsHandler = new ButtonsHandler(tableViewer);
	}

	public TableViewer getTableViewer() {
		return tableViewer;
	}

	public void setInput(List input) {
		tableViewer.setInput(input);
		// The button states are recomputed against the new list and current selection.
		updateButtons();
	}

	public void setTableLabel(String text) {
		headerLabel.setText(text);
	}

	public void setButtonsHandler(ButtonsHandler handler) {
		buttonsHandler = handler;
	}

	/**
	 * Enables or disables the Add, Remove, Up and Down buttons together.
	 */
	public void setButtonsStatus(boolean enabled) {
		addButton.setEnabled(enabled);
		removeButton.setEnabled(enabled);
		upButton.setEnabled(enabled);
		downButton.setEnabled(enabled);
		// Enabling turns on all four buttons even with no selection; the next selection change or
		// setInput narrows Remove, Up and Down again.
		buttonsEnabled = enabled;
	}

	public void setNameReadOnly(boolean readOnly) {
		nameReadOnly = readOnly;
	}

	private void createTable(Composite parent) {
		final Table table = new Table(parent, SWT.SINGLE | SWT.H_SCROLL | SWT.FULL_SELECTION | SWT.BORDER);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		// The hints give the table a preferred size of 200 by 80 pixels, while the fill lets it
		// grow with the composite.
		data.widthHint = 200;
		data.heightHint = 80;
		table.setLayoutData(data);

		TableLayout tableLayout = new TableLayout();
		table.setLayout(tableLayout);
		TableColumn nameColumn = new TableColumn(table, SWT.NONE);
		nameColumn.setText(NAME_PROPERTY);
		// Equal weights of 50 split the table width evenly between the name and value columns.
		tableLayout.addColumnData(new ColumnWeightData(50));
		TableColumn valueColumn = new TableColumn(table, SWT.NONE);
		valueColumn.setText(VALUE_PROPERTY);
		tableLayout.addColumnData(new ColumnWeightData(50));

		tableViewer = new TableViewer(table);
		tableViewer.setContentProvider(new ArrayContentProvider());
		tableViewer.setLabelProvider(new NameValueLabelProvider());
		// Every selection change recomputes which of Remove, Up and Down apply.
		tableViewer.addSelectionChangedListener(event -> updateButtons());
		tableViewer.setColumnProperties(new String[] {NAME_PROPERTY, VALUE_PROPERTY});
		// Editors follow the column property order: the first text editor edits names and the
		// second edits values.
		tableViewer.setCellEditors(new CellEditor[] {new TextCellEditor(table), new TextCellEditor(table)});
		tableViewer.setCellModifier(new ICellModifier() {
			public boolean canModify(Object element, String property) {
				// Only the name column can be locked; values stay editable in every case.
				return !(nameReadOnly && NAME_PROPERTY.equals(property));
			}

			public Object getValue(Object element, String property) {
				TableNameValueHolder holder = (TableNameValueHolder) element;
				String value = NAME_PROPERTY.equals(property) ? holder.getName() : holder.getValue();
				// The text cell editor is given a String, so a null name or value is shown as
				// empty.
				return (value != null) ? value : ""; //$NON-NLS-1$
			}

			public void modify(Object element, String property, Object value) {
				// JFace hands in the TableItem, not the model object
				Object data = ((TableItem) element).getData();
				// Rows whose data is not a TableNameValueHolder are left unchanged.
				if (!(data instanceof TableNameValueHolder)) {
					return;
				}
				TableNameValueHolder holder = (TableNameValueHolder) data;
				if (NAME_PROPERTY.equals(property)) {
					holder.setName((String) value);
				} else {
					holder.setValue((String) value);
				}
				// The row's labels are refreshed from the changed holder before the handler is
				// told about the edit.
				tableViewer.refresh(holder);
				buttonsHandler.handleTableEdited();
			}
		});
	}

	private void createButtonPanel(Composite parent) {
		Composite buttonComp = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		buttonComp.setLayout(layout);
		buttonComp.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, true));

		addButton = createButton(buttonComp, "  Add  "); //$NON-NLS-1$
		addButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evt) {
				buttonsHandler.handleAddButtonClicked();
			}
		});
		removeButton = createButton(buttonComp, "  Remove  "); //$NON-NLS-1$
		removeButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evt) {
				buttonsHandler.handleRemoveButtonClicked();
			}
		});
		upButton = createButton(buttonComp, "  Up  "); //$NON-NLS-1$
		upButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evt) {
				buttonsHandler.handleUpButtonClicked();
			}
		});
		downButton = createButton(buttonComp, "  Down  "); //$NON-NLS-1$
		downButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evt) {
				buttonsHandler.handleDownButtonClicked();
			}
		});
	}

	private Button createButton(Composite parent, String text) {
		Button button = new Button(parent, SWT.NONE);
		button.setText(text);
		button.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		return button;
	}

	/**
	 * Remove, Up and Down follow the selection, unless setButtonsStatus(false) turned all buttons
	 * off.
	 */
	private void updateButtons() {
		// Without this check, a selection change after setButtonsStatus(false) would turn Remove,
		// Up or Down back on.
		if (!buttonsEnabled) {
			return;
		}
		List input = (List) tableViewer.getInput();
		Object selected = getSelectedItem(tableViewer.getSelection());
		// This is the selected holder's position in the input, or -1 with no selection or no
		// input. With three rows, index 0 enables Remove and Down, index 1 enables all three, and
		// index 2 enables Remove and Up.
		int index = (input != null && selected != null) ? input.indexOf(selected) : -1;
		removeButton.setEnabled(index != -1);
		upButton.setEnabled(index > 0);
		downButton.setEnabled(index != -1 && index < input.size() - 1);
	}

	/**
	 * Returns the first element of a structured selection, or null for any other kind of
	 * selection.
	 */
	private static Object getSelectedItem(ISelection selection) {
		if (!(selection instanceof IStructuredSelection)) {
			return null;
		}
		return ((IStructuredSelection) selection).getFirstElement();
	}

	private static class NameValueLabelProvider extends LabelProvider implements ITableLabelProvider {
		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		public String getColumnText(Object element, int columnIndex) {
			TableNameValueHolder holder = (TableNameValueHolder) element;
			// Column 0 shows the name and any other column shows the value.
			return (columnIndex == 0) ? holder.getName() : holder.getValue();
		}
	}

	public static class TableNameValueHolder {
		private String name;
		private String value;

		public TableNameValueHolder(String name, String value) {
			this.name = name;
			this.value = value;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}
	}

	/**
	 * NameTable's handler, which edits the viewer's List input in place (Remove, Up, Down); Add
	 * adds a row "name", "name1", "name2" ... whose value is empty. Subclasses add what an edit must
	 * update.
	 */
	public static class ButtonsHandler extends NameTable.ButtonsHandler {

		public ButtonsHandler(TableViewer tableViewer) {
			super(tableViewer);
		}

		public void handleAddButtonClicked() {
			// A missing or non-List input counts as size 0.
			Object input = tableViewer.getInput();
			int size = (input instanceof List) ? ((List) input).size() : 0;
			// The name is built from the row count before the add: an empty list gives name, and
			// two rows give name2. The new row's value starts empty, and the row is handed to the
			// inherited add handling.
			handleAddButtonClicked(new TableNameValueHolder(DEFAULT_NAME + (size == 0 ? "" : String.valueOf(size)), "")); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}
}
