package com.obnonor.designer.wizards.ajax.mco;

import org.eclipse.core.resources.IFile;
import org.eclipse.ui.wizards.newresource.BasicNewResourceWizard;

/**
 * Creates a new, empty JavaScript file in the folder and under the name its page gives.
 */
public class NewJSWizard extends BasicNewResourceWizard {
	private NewJSFileWizardPage filePage;

	public NewJSWizard() {
		super();
		setNeedsProgressMonitor(true);
	}

	public void addPages() {
		super.addPages();
		filePage = new NewJSFileWizardPage(getSelection());
		addPage(filePage);
	}

	public boolean performFinish() {
		IFile file = filePage.createNewFile();
		// The page has already shown the error; false keeps the wizard open so the user can try
		// again.
		if (file == null) {
			return false;
		}
		// Revealing needs the workbench, which is null if init was never called.
		if (getWorkbench() != null) {
			selectAndReveal(file);
		}
		return true;
	}
}
