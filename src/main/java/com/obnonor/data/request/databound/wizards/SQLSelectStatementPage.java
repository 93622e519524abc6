/*
 * Provides a "sqlSelect" statement page whose next page is always the wizard's
 * "ColumnSelectionPage". It pushes the checked column names to that page each time the next page
 * is asked for. `createColumns` has the column page create columns for the checked names and gives
 * the "IteratorSubElementPage" one positional binding per column, in the same order.
 */
package com.obnonor.data.request.databound.wizards;

import com.obnonor.data.request.sql.wizards.SQLStatementInitPage;
import com.obnonor.visualeditor.ui.Designer;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.datatools.modelbase.sql.tables.Table;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.widgets.TableItem;

public class SQLSelectStatementPage extends SQLStatementInitPage
{
	public SQLSelectStatementPage(Designer designer, Table table, String bindingTypePrefix)
	{
		super(designer.getProject(), "sqlSelect", table, bindingTypePrefix);
	}

	@Override
	public IWizardPage getNextPage()
	{
		IWizardPage nextPage = null;
		// Refreshing the column page here means it is updated on every call, including the calls
		// `canFlipToNextPage` makes when button states are evaluated.
		nextPage = (ColumnSelectionPage)getWizard().getPage("ColumnSelectionPage");
		updateColumnSelectionPage();
		return nextPage;
	}
	
	public void updateColumnSelectionPage()
	{
		ColumnSelectionPage colSelPage = (ColumnSelectionPage)getWizard().getPage("ColumnSelectionPage");
		List<String> selectedColumns = new LinkedList<String>();
		// When the column viewer does not exist, an empty list is passed on.
		if (columnsCheckboxTableViewer != null && columnsCheckboxTableViewer.getTable() != null)
		{
			org.eclipse.swt.widgets.Table tb = columnsCheckboxTableViewer.getTable();
			for (int i = 0; i < tb.getItemCount(); i++)
			{
				TableItem item = tb.getItem(i);
				if (item.getChecked())
				{
					selectedColumns.add(item.getText());
				}
			}
		}
		colSelPage.updateColumnTable(selectedColumns);
	}
	
	public void createColumns()
	{
		ColumnSelectionPage colSelPage = (ColumnSelectionPage)getWizard().getPage("ColumnSelectionPage");
		IteratorSubElementPage itPage = (IteratorSubElementPage)getWizard().getPage("IteratorSubElementPage");
		if (columnsCheckboxTableViewer != null && columnsCheckboxTableViewer.getTable() != null)
		{
			org.eclipse.swt.widgets.Table tb = columnsCheckboxTableViewer.getTable();
			// Only checked rows give a column, so the headers line up with the bindings.
			List<String> checkedColumns = new LinkedList<String>();
			for (int i = 0; i < tb.getItemCount(); i++)
			{
				TableItem item = tb.getItem(i);
				if (item.getChecked())
				{
					checkedColumns.add(item.getText());
				}
			}
			String[] selectedColumns = checkedColumns.toArray(new String[checkedColumns.size()]);
			// When no column is checked, neither page is changed.
			if (selectedColumns.length > 0)
			{
				colSelPage.createColumns(selectedColumns);
				itPage.setBindingSyntaxes(createBindingSyntaxes(selectedColumns));
			}
		}
	}
	
	// one positional binding expression per column
	private String[] createBindingSyntaxes(String[] cols)
	{
		// Positions are 1-based and follow the order of the checked columns. For example,
		// ["ID","NAME"] gives `{*('*[1]')}` and `{*('*[2]')}`.
		String[] bindings = new String[cols.length];
		for (int i = 0; i < cols.length; i++)
		{	
			String colIndex = "*[" + (i + 1) + "]";
			String binding = "{*('" + colIndex + "')}";
			bindings[i] = binding;
		}
		return bindings;
	}
	
	@Override
	public boolean canFlipToNextPage() 
	{
		// `getPage` returns null when no page has that name, so in that case the page cannot
		// advance even when complete.
		if (getNextPage() != null && isPageComplete())
		{
			return true;
		}
		return false;
	}
}
