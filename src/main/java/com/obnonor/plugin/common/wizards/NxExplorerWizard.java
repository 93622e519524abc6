package com.obnonor.plugin.common.wizards;

import com.obnonor.visualeditor.element.ElementModel;
import com.obnonor.visualeditor.ui.Designer;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.wizard.Wizard;

/**
 * Single-page wizard that shows an NxExplorerPage and, on Finish, copies the chosen file, element
 * and attribute into public fields for the caller to read after the dialog closes.
 */
public class NxExplorerWizard extends Wizard {
	
	private Designer designer;
	private IFile file;
	protected NxExplorerPage nxExplorerPage;
	public IFile selectedFile;
	public ElementModel selectedElement;
	public String selectedAttribute;
		
	public NxExplorerWizard(Designer designer, IFile file) {
		super();
		setWindowTitle("Selection Wizard");
		this.designer = designer;
		this.file = file;
	}
	
	public void addPages(){
		super.addPages();
        nxExplorerPage = new NxExplorerPage(designer,file);
        addPage(nxExplorerPage);
    }

	/**
	 * Values are read from the composite directly, so any check disabled on the page can leave its
	 * field null.
	 */
	public boolean performFinish() {	
		selectedFile = nxExplorerPage.nxExpComp.getSelectedResource();
		selectedElement = nxExplorerPage.nxExpComp.getSelectedElement();
		selectedAttribute = nxExplorerPage.nxExpComp.getSelectedAttribute();
		return true;
	}

}
