/*
 * SQL configuration form page: it builds the base tree selection content through super, then only
 * replaces the form heading with the SQL configuration editor title.
 */
package com.obnonor.data.request.editors;

import com.obnonor.editors.core.TreeSelectionFormEditor;
import com.obnonor.editors.core.TreeSelectionFormPage;

import org.eclipse.ui.forms.IManagedForm;

public class DataSQLFormPage extends TreeSelectionFormPage {

	public DataSQLFormPage(TreeSelectionFormEditor editor, String id, String title) {
		super(editor, id, title);
	}

	protected void createFormContent(IManagedForm managedForm) {
		super.createFormContent(managedForm);
		managedForm.getForm().setText("Data Service SQL Configuration Editor");
	}	
}
