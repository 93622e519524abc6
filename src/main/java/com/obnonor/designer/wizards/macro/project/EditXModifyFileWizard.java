/*
 * Rewrites an existing file from the macros held in a MacroWizardModel, then opens that file in an
 * editor. The isXUpdate flag only chooses between the two fixed window titles. One
 * MacroWizardMacroPage is shown, and it gets the file's name once the page controls exist. On
 * finish, XModifyRunnableWithProgress writes the model into the file through the wizard container,
 * and the editor opens only after that write succeeds.
 */
package com.obnonor.designer.wizards.macro.project;

import com.obnonor.designer.wizards.macro.MacroWizard;
import com.obnonor.designer.wizards.macro.MacroWizardMacroPage;
import com.obnonor.designer.wizards.macro.model.MacroWizardModel;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

/**
 * Wizard for editing an xModify file
 *
 */
public class EditXModifyFileWizard extends MacroWizard {
	
	private static final String XUPDATE_TITLE	= "Edit Update";
	
	private static final String XMODIFY_TITLE	= "Edit XModify";
	
	public EditXModifyFileWizard(MacroWizardModel macroWizardModel,
			IFile iFile,final boolean isXUpdate) {
		super(macroWizardModel, iFile);
		if(isXUpdate){
			this.setWindowTitle(XUPDATE_TITLE);
		} else {
			this.setWindowTitle(XMODIFY_TITLE);
		}
	}

	@Override
	public void addPages() {
		macroWizardPage = new MacroWizardMacroPage("wizardPage",macroWizardModel,true,true);
		addPage(macroWizardPage);
	}
	
	public void createPageControls(Composite pageContainer)
    {
    	// The page controls have to exist before the page can take the file name, so the super
    	// call comes first.
    	super.createPageControls(pageContainer);
    	macroWizardPage.setXModifyFileName(iFile.getName());
    }

	public boolean performFinish() {
		XModifyRunnableWithProgress op = new XModifyRunnableWithProgress(macroWizardModel,iFile);
		try {
			// With fork false the write runs on the UI thread, and with cancelable false the user
			// cannot stop it. A CoreException thrown inside arrives here wrapped in
			// InvocationTargetException.
			this.getContainer().run(false, false, op);
		} catch (InterruptedException e) {
			return false;
		} catch (InvocationTargetException e) {
			// Returning false keeps the wizard open after the error dialog shows the cause's
			// message.
			MessageDialog.openError(getShell(), "Error", e.getTargetException().getMessage());	
			return false;
		}
		
		//openeditor
		IWorkbenchWindow activeWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		try {
			// The file is already written at this point, so if the editor fails to open, the error
			// is only printed and finish still succeeds.
			IDE.openEditor(activeWindow.getActivePage(), iFile, true/* activate */);
		} catch (PartInitException e1) {
			e1.printStackTrace();
		}
		return true;
	}
}
