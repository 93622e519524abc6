/*
 * Builds the delete variant of the SQL operation page, which creates only the table and where
 * controls. handleChildrenElement adds a table child and then a where child in the SQL data
 * namespace to the given root. Each child is added only when its trimmed text is non-empty.
 */
package com.obnonor.data.request.newImpl.wizards.sql.types;

import com.obnonor.data.request.newImpl.wizards.sql.SQLOperationPage;
import com.obnonor.data.request.newImpl.wizards.sql.SQLWizardModel;

import org.eclipse.swt.widgets.Composite;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SQDeletePage extends SQLOperationPage{

	public SQDeletePage(String pageName, SQLWizardModel model) {
		super(pageName, model);
		
	}

	@Override
	protected void createChildrenSettingControls(Composite container) {
		createTableControl(container);
		createWhereControl(container);
		
	}

	@Override
	protected void handleChildrenElement(Element rootElement) {
		// New elements come from the root's own document so that they can be appended to it.
		Document doc=rootElement.getOwnerDocument();
		String tableStr=tableText.getText().trim();
		if(tableStr.length()>0) {
			Element table=doc.createElementNS("http://obnonor.com/service/data/sql", "table"); //$NON-NLS-1$ //$NON-NLS-2$
			table.setTextContent(tableStr);
			rootElement.appendChild(table);
		}
		String whereStr=whereText.getText().trim();
		if(whereStr.length()>0) {
			Element where=doc.createElementNS("http://obnonor.com/service/data/sql", "where"); //$NON-NLS-1$ //$NON-NLS-2$
			where.appendChild(doc.createTextNode(whereStr));
			rootElement.appendChild(where);
		}
		
	}

}
