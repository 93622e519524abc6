/*
 * Wizard page for picking a xal file under the model's project; at finish its text box value is
 * copied into the model's xal file.
 */
package com.obnonor.editors.ref.section.page.wizard;

import com.obnonor.common.wizards.FileDialogPage;
import com.obnonor.editors.ref.PageConfigInfoBundle;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;

public class SelectPageXalFileWizardPage extends FileDialogPage {
	private NewPageModel model = null;
	
	public SelectPageXalFileWizardPage(ISelection selection) {
		super(selection);
	}
	
	public SelectPageXalFileWizardPage(NewPageModel model, String pageId) {
		super(null);
		this.model = model;
		
		this.setTitle(PageConfigInfoBundle.getString("SelectPageXalFileWizardPage.title"));
		this.setDescription(PageConfigInfoBundle.getString("SelectPageXalFileWizardPage.desc"));

		this.setAllowOtherFile(false);
		this.setFileOnly(true);
		this.setFilters(new String[]{"xal"});
		
		// Use the project as the root resource
		IStructuredSelection strucSel= new StructuredSelection(this.model.getProject());
		// The project is wrapped in a selection and taken back out, and the cast requires it to be
		// an IResource.
		this.setRootResource((IResource) strucSel.getFirstElement());
	}
	
	public void performFinish() {
		// No check is made here, and the wizard reads this value when it builds the page element.
		this.model.setXalFile(this.getTextBoxString());
	}
	
}
