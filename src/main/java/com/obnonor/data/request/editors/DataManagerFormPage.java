/*
 * Form page for the data manager configuration editor; it keeps the tree content built by the base
 * page and only sets the form heading after that content is created.
 */
package com.obnonor.data.request.editors;

import com.obnonor.editors.core.TreeSelectionFormEditor;
import com.obnonor.editors.core.TreeSelectionFormPage;

import org.eclipse.ui.forms.IManagedForm;

public class DataManagerFormPage extends TreeSelectionFormPage {

	public DataManagerFormPage(TreeSelectionFormEditor editor, String id, String title) {
		super(editor, id, title);
	}
	
	protected void createFormContent(IManagedForm managedForm) {
		super.createFormContent(managedForm);		
		managedForm.getForm().setText("Data Service Manager Configuration Editor");		
	}	
}
