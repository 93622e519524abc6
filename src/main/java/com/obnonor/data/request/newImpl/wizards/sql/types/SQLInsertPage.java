/*
 * Builds the insert variant of the SQL operation page, with a table field and a checkable columns
 * table. handleChildrenElement appends, in the SQL data namespace, a table element when the
 * trimmed table text is non-empty. It then appends one columns element that lists each checked
 * row.
 */
package com.obnonor.data.request.newImpl.wizards.sql.types;

import com.obnonor.data.request.newImpl.wizards.sql.SQLOperationPage;
import com.obnonor.data.request.newImpl.wizards.sql.SQLWizardModel;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TableItem;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SQLInsertPage extends SQLOperationPage{

	public SQLInsertPage(String pageName, SQLWizardModel model) {
		super(pageName, model);
	}

	@Override
	protected void createChildrenSettingControls(Composite container) {
		createTableControl(container);
		createColumnsControl(container);

	}

	@Override
	protected void handleChildrenElement(Element rootElement) {
		Document doc=rootElement.getOwnerDocument();
		String tableStr=tableText.getText().trim();
		if(tableStr.length()>0) {
			Element table=doc.createElementNS("http://obnonor.com/service/data/sql", "table"); //$NON-NLS-1$ //$NON-NLS-2$
			table.setTextContent(tableStr);
			rootElement.appendChild(table);
		}
		// The checked elements only decide whether a columns element is written; the column names
		// come from the table rows below.
		Object[] check = columnsCheckboxTableViewer.getCheckedElements();
		String[] selectedColumns = new String[check.length];
		for(int i=0; i < check.length; i++) {
			selectedColumns[i] = check[i].toString();
		}
		
		if(selectedColumns == null || selectedColumns.length <=0)
		{
			// With nothing checked, no columns element is added, not even an empty one.
			return;
		}
		
		Element columnsElement = doc.createElementNS("http://obnonor.com/service/data/sql", "columns"); //$NON-NLS-1$ //$NON-NLS-2$
		TableItem[] tableItems = columnsCheckboxTableViewer.getTable().getItems();
	
		// Each checked row becomes a column named by its first cell, and its trimmed second cell
		// becomes the text only if non-empty. For example, a row "id | 42" gives a column named id
		// with text 42, and a row "name | blank" gives an empty column named name.
		for(TableItem tableItem : tableItems) {
			if(tableItem.getChecked()) {
				Element col = doc.createElementNS("http://obnonor.com/service/data/sql", "column"); //$NON-NLS-1$ //$NON-NLS-2$
				col.setAttribute("name", tableItem.getText()); //$NON-NLS-1$
				if(tableItem.getText(1).trim().length()>0) {
					col.setTextContent(tableItem.getText(1).trim());
				}
				columnsElement.appendChild(col);
			}
		}
		rootElement.appendChild(columnsElement);
		
	}

}
