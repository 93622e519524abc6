package com.obnonor.data.wizards;

import com.obnonor.common.utils.SWTUtil;
import com.obnonor.common.xml.SchemaParser;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * The table of a data wizard page where the attributes of a data source or a formatter are edited
 * in place, a property and its value a row, with the description the data schema gives of the
 * selected one below it. The page is told of each value typed.
 */
public abstract class DataAttributeTable {
	private Table table;
	private TableEditor editor;
	private Text descriptionText;
	private SchemaParser schemaParser;

	/**
	 * The table and the description below it, each spanning the columns of the parent's grid; the
	 * table is at least the height given, SWT.DEFAULT for none.
	 */
	public DataAttributeTable(Composite parent, int columns, int heightHint, SchemaParser schemaParser) {
		this.schemaParser = schemaParser;
		table = new Table(parent, SWT.SINGLE | SWT.FULL_SELECTION | SWT.BORDER);
		// Spans the given number of grid columns and takes the spare space both ways.
		GridData tableData = new GridData(SWT.FILL, SWT.FILL, true, true, columns, 1);
		// SWT.DEFAULT leaves the height to the table's own computed size.
		tableData.heightHint = heightHint;
		table.setLayoutData(tableData);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		TableColumn column = new TableColumn(table, SWT.NONE);
		column.setText("Property"); //$NON-NLS-1$
		column.setWidth(150);
		column = new TableColumn(table, SWT.NONE);
		column.setText("Value"); //$NON-NLS-1$
		column.setWidth(300);
		editor = new TableEditor(table);
		// The editor takes the full width of the Value column.
		editor.grabHorizontal = true;
		table.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				editValue((TableItem) e.item);
			}
		});

		descriptionText = new Text(parent, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | SWT.V_SCROLL);
		GridData descriptionData = new GridData(SWT.FILL, SWT.FILL, true, false, columns, 1);
		descriptionData.heightHint = 60;
		descriptionText.setLayoutData(descriptionData);
		SWTUtil.autoHideVerticalScrollBar(descriptionText);
	}

	/** The value of the row typed in. */
	protected abstract void valueChanged(TableItem item);

	public Table getTable() {
		return table;
	}

	/** No row and no value being edited. */
	public void clear() {
		// The open editor is disposed before the rows go, so it does not stay over a removed item.
		if (editor.getEditor() != null) {
			editor.getEditor().dispose();
		}
		table.removeAll();
	}

	/**
	 * The value of the row is edited in place; its description is shown below the table.
	 */
	private void editValue(final TableItem item) {
		// Only one Text editor is open at a time. The previous one is disposed even when the new
		// selection is empty.
		if (editor.getEditor() != null) {
			editor.getEditor().dispose();
		}
		if (item == null) {
			return;
		}
		// Without a schema or a description for the property, the description area is emptied.
		String description = schemaParser != null ? schemaParser.getDataAttributeDescription(item.getText(0)) : null;
		descriptionText.setText(description != null ? description : ""); //$NON-NLS-1$
		final Text text = new Text(table, SWT.NONE);
		text.setText(item.getText(1));
		text.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// Every keystroke writes the row and notifies the page, an emptied value included.
				item.setText(1, text.getText());
				valueChanged(item);
			}
		});
		// Column 1 is the Value column.
		editor.setEditor(text, item, 1);
		text.setFocus();
	}
}
