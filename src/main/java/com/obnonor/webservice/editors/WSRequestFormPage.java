/*
 * Requests page that pairs a WSRequestsSection table with a details pane. Each selected DOM
 * element is its own page key and gets a WSRequestDetailsSection built from the owning editor's
 * project. Keys that are not Elements get no details page.
 */
package com.obnonor.webservice.editors;

import com.obnonor.editors.core.FormSourceEditor;
import com.obnonor.editors.core.NxTableSection;
import com.obnonor.editors.core.TableSelectionFormPage;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.IDetailsPage;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormEditor;
import org.w3c.dom.Element;

public class WSRequestFormPage extends TableSelectionFormPage {

	public WSRequestFormPage(FormEditor editor, String id, String title) {
		super(editor, id, title);
	}
	protected void createFormContent(IManagedForm managedForm) {
		super.createFormContent(managedForm);
		managedForm.getForm().setText("Web Service Requests Configuration");
	}
	protected NxTableSection getTableSection(IManagedForm managedForm,Composite parent) {
		return new WSRequestsSection(this,parent,managedForm.getToolkit());
	}
	public IDetailsPage getPage(Object key) {
		
		if(key instanceof Element) {	
			FormSourceEditor fe = (FormSourceEditor)getEditor();
			// The cast requires this page's editor to be a FormSourceEditor, which supplies the
			// project passed to the details section.
			return new WSRequestDetailsSection(fe.getProject(),(Element)key); 
		}
		else {
			return null;
		}
	}

	public Object getPageKey(Object object) {
		return object;
	}
}
