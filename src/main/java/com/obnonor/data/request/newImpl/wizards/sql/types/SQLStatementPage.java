/*
 * Builds the free-statement variant of the SQL operation page. Instead of the shared table,
 * columns and where controls, it creates one multi-line text box. handleChildrenElement writes the
 * box's trimmed content as a single statement element in the SQL data namespace.
 */
package com.obnonor.data.request.newImpl.wizards.sql.types;

import com.obnonor.data.request.newImpl.wizards.sql.SQLOperationPage;
import com.obnonor.data.request.newImpl.wizards.sql.SQLWizardModel;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SQLStatementPage extends SQLOperationPage {

	/**
	 * Assigned only in createStatementControl, so handleChildrenElement depends on
	 * createChildrenSettingControls having run first.
	 */
	private Text statementText;

	public SQLStatementPage(String pageName, SQLWizardModel model) {
		super(pageName,model);
	}

	protected void createChildrenSettingControls(Composite container) {
		createStatementControl(container);
	}

	protected void handleChildrenElement(Element rootElement) {

		Document doc=rootElement.getOwnerDocument();
		
		String statement=statementText.getText().trim();
		
		// Blank or whitespace-only input adds nothing to the root.
		if(statement.length()>0) {
			Element state=doc.createElementNS("http://obnonor.com/service/data/sql", "statement"); //$NON-NLS-1$ //$NON-NLS-2$
			state.appendChild(doc.createTextNode(statement));
			rootElement.appendChild(state);
		}

	}
	
	/**
	 * The text spans both of the group's two columns and grabs space in both directions, so it
	 * grows with the page and scrolls vertically.
	 */
	private void createStatementControl(Composite container) {
		
		Group statementGroup = new Group(container, SWT.NONE);
		statementGroup.setText("Statement"); //$NON-NLS-1$
		statementGroup.setLayout(new GridLayout(2, false));
		statementGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// The second layout data replaces the first, so the group fills both directions rather
		// than only horizontally.
		statementGroup.setLayoutData(new GridData(GridData.FILL_BOTH));
		statementText = new Text(statementGroup, SWT.MULTI | SWT.WRAP | SWT.BORDER | SWT.V_SCROLL);
		statementText.setLayoutData(new GridData (SWT.FILL, SWT.FILL, true,true,2,1));
		
	}	

}
