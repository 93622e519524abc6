/*
 * Builds the select variant of the SQL operation page, with table, columns and where controls.
 * handleChildrenElement appends their content to the root in that order, as table, columns and
 * where elements in the SQL data namespace. Each element is skipped when its input is empty.
 */
package com.obnonor.data.request.newImpl.wizards.sql.types;

import com.obnonor.data.request.newImpl.wizards.sql.SQLOperationPage;
import com.obnonor.data.request.newImpl.wizards.sql.SQLWizardModel;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TableItem;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SQLSelectPage extends SQLOperationPage {

    public SQLSelectPage(String pageName, SQLWizardModel model) {
		super(pageName, model);
	}

	protected void createChildrenSettingControls(Composite container) {
		createTableControl(container);
		createColumnsControl(container);
		createWhereControl(container);
	}

	protected void handleChildrenElement(Element rootElement) {
		
		Document doc=rootElement.getOwnerDocument();
		
		String tableStr=tableText.getText().trim();
		if(tableStr.length()>0) {
			Element table=doc.createElementNS("http://obnonor.com/service/data/sql", "table"); //$NON-NLS-1$ //$NON-NLS-2$
			table.setTextContent(tableStr);
			rootElement.appendChild(table);
		}
		
		// Only the count of checked elements matters here; names and values are read from the
		// table rows below.
		Object[] check = columnsCheckboxTableViewer.getCheckedElements();
		String[] selectedColumns = new String[check.length];
		for(int i=0; i < check.length; i++) {
			selectedColumns[i] = check[i].toString();
		}
		if(selectedColumns != null && selectedColumns.length > 0) {
			Element columnsElement = doc.createElementNS("http://obnonor.com/service/data/sql", "columns"); //$NON-NLS-1$ //$NON-NLS-2$
			TableItem[] tableItems = columnsCheckboxTableViewer.getTable().getItems();
			// Row order in the table sets the column order in the output, and only checked rows
			// are included. A row "id | 42" yields a column named id with text 42, while an empty
			// second cell leaves the column without text.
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
		
		// Unlike the table text, the where text is used untrimmed, so any non-empty entry, spaces
		// included, yields a where element holding the text exactly as typed.
		String whereStr=whereText.getText();
		if(whereStr.length()>0)
		{
			Element where=doc.createElementNS("http://obnonor.com/service/data/sql", "where"); //$NON-NLS-1$ //$NON-NLS-2$
			where.appendChild(doc.createTextNode(whereStr));
			rootElement.appendChild(where);
		}
	}

}
