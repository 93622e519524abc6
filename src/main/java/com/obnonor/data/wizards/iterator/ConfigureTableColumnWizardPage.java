/*
 * Builds table columns from the fields chosen on the previous page. When the page is shown, its
 * checkable table gets one row per source field, all checked, holding the field name and an
 * editable title that starts as the field name. When the page is hidden, updateColumns turns each
 * checked row into a column node with a header, placed before the iterator in the table node, and
 * a cell node in the iterator's row node. The nodes it adds are tracked, so each hide replaces
 * them rather than adding more.
 */
package com.obnonor.data.wizards.iterator;

import com.obnonor.common.utils.SWTUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * Wizard page for the columns of a table the iterator fills: each checked field of the source
 * data gets a column (a header with the title) in the table and a cell bound to the field in the
 * iterated row.
 */
public class ConfigureTableColumnWizardPage extends WizardPage
{
	private final static String PAGE_NAME = "ConfigureTableColumnWizardPage";

	private IteratorModel iteratorModel;
	private Table table;
	/**
	 * One in-place editor is reused for every row. Its text control is disposed before another
	 * opens or before the rows are cleared.
	 */
	private TableEditor editor;
	/**
	 * Field names the rows were last built from, which stays null until the page is first shown.
	 */
	private String[] shownDatas;

	// the nodes this page added, taken out again before the columns are made anew
	private List<ComponentNode> addedColumns = new ArrayList<ComponentNode>();
	private List<ComponentNode> addedCells = new ArrayList<ComponentNode>();

	public ConfigureTableColumnWizardPage(IteratorModel iteratorModel)
	{
		super(PAGE_NAME);
		setTitle("Configure the table columns");
		setDescription("Check the fields that get a column and edit the column titles.");
		this.iteratorModel = iteratorModel;
	}

	public void createControl(Composite parent)
	{
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new GridLayout());
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		Label label = new Label(container, SWT.LEFT);
		label.setText("Columns");
		SWTUtil.setBold(label);

		table = new Table(container, SWT.CHECK | SWT.BORDER | SWT.FULL_SELECTION | SWT.SINGLE);
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		TableColumn fieldColumn = new TableColumn(table, SWT.NONE);
		fieldColumn.setText("Field");
		fieldColumn.setWidth(200);
		TableColumn titleColumn = new TableColumn(table, SWT.NONE);
		titleColumn.setText("Column Title");
		titleColumn.setWidth(250);

		// the title is edited in place
		editor = new TableEditor(table);
		editor.grabHorizontal = true;
		table.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e)
			{
				editTitle((TableItem) e.item);
			}
		});
		setControl(container);
	}

	private void editTitle(final TableItem item)
	{
		// Disposes any open editor first so only one Text exists, and a selection with no item
		// just closes it.
		if (editor.getEditor() != null)
			editor.getEditor().dispose();
		if (item == null)
			return;
		final Text text = new Text(table, SWT.NONE);
		text.setText(item.getText(1));
		text.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e)
			{
				// Each keystroke goes straight into the title cell, so there is no commit step and
				// updateColumns reads the latest text.
				item.setText(1, text.getText());
			}
		});
		editor.setEditor(text, item, 1);
	}

	public void setVisible(boolean visible)
	{
		if (visible)
		{
			// rows are made anew when the fields changed on the previous page
			String[] datas = iteratorModel.getSourceDatas();
			// Rebuilding only on change keeps the user's checks and titles when they return to
			// this page with the same fields.
			if (shownDatas == null || !Arrays.equals(shownDatas, datas))
			{
				// The editor is tied to a row that removeAll disposes, so it is closed first.
				if (editor.getEditor() != null)
					editor.getEditor().dispose();
				table.removeAll();
				// The titles start as copies of the field names, and the clone keeps the model's
				// column names apart from the source array.
				iteratorModel.setColumnNames(datas.clone());
				String[] titles = iteratorModel.getColumnNames();
				for (int i = 0; i < datas.length; i++)
				{
					TableItem item = new TableItem(table, SWT.NONE);
					item.setText(new String[] { datas[i], titles[i] });
					item.setChecked(true);
				}
				shownDatas = datas.clone();
			}
		}
		else
			updateColumns();
		super.setVisible(visible);
	}

	/**
	 * Puts a column before the iterator in the table and a cell in the iterated row for each
	 * checked field.
	 */
	protected void updateColumns()
	{
		ComponentNode tableNode = iteratorModel.getTableNode();
		ComponentNode iteratorNode = iteratorModel.getIteratorNode();
		// Nodes from an earlier hide are removed first, and each cell is taken from whatever row
		// now holds it.
		for (ComponentNode column : addedColumns)
			tableNode.removeChild(column);
		for (ComponentNode cell : addedCells)
			cell.getParent().removeChild(cell);
		addedColumns.clear();
		addedCells.clear();

		ComponentNode row = null;
		// With no break, the last child tagged row wins. When there is none, a new row is appended
		// to the iterator.
		for (ComponentNode child : iteratorNode.getChildren())
		{
			if ("row".equals(child.getTagName()))
				row = child;
		}
		if (row == null)
		{
			row = new ComponentNode("<row>", "row", null, iteratorNode);
			iteratorNode.addChild(row);
		}
		for (TableItem item : table.getItems())
		{
			// Unchecked fields get neither a column nor a cell.
			if (!item.getChecked())
				continue;
			ComponentNode column = new ComponentNode("<column>", "column", null, tableNode);
			ComponentNode header = new ComponentNode("<header>", "header", null, column);
			ComponentAttribute title = new ComponentAttribute("text", item.getText(1));
			title.setWrapValue(item.getText(1));
			header.addAttribute(title);
			column.addChild(header);
			// Inserts at the iterator's current index, which grows by one after each insert, so
			// the columns keep the table's row order. With children [A, iterator], the first
			// column goes to 1 and the second to 2, giving [A, c1, c2, iterator]. The iterator
			// must be a direct child of the table node, because indexOf gives -1 otherwise and add
			// throws.
			tableNode.getChildren().add(tableNode.getChildren().indexOf(iteratorNode), column);
			addedColumns.add(column);

			ComponentNode cell = new ComponentNode("<cell>", "cell", null, row);
			// The cell holds the field name from column 0, while the header holds the title from
			// column 1.
			cell.addAttribute(new ComponentAttribute("text", item.getText(0)));
			row.addChild(cell);
			addedCells.add(cell);
		}
	}
}
