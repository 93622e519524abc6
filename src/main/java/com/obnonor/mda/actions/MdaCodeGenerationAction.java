/*
 * Opens the code generation wizard for the active project in a dialog on the active workbench
 * window's shell; when no project is active, running it does nothing.
 */
package com.obnonor.mda.actions;

import com.obnonor.common.utils.IDEHelper;
import com.obnonor.mda.wizards.code.MdaCodeGenerationWizard;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IActionDelegate;
import org.eclipse.ui.PlatformUI;

public class MdaCodeGenerationAction implements IActionDelegate {

	public void run(IAction action) {
		IProject activeProject = IDEHelper.getActiveProject();
		if(activeProject != null){
			
			MdaCodeGenerationWizard codeWizard = new MdaCodeGenerationWizard(activeProject);
			
			Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();		
			WizardDialog dialog = new WizardDialog(shell, codeWizard);			
			
			// open blocks until the wizard is finished or cancelled.
			dialog.open();	
		}
	}

	/**
	 * The selection is ignored; the project comes from IDEHelper when the action runs.
	 */
	public void selectionChanged(IAction action, ISelection selection) {
	}

}
