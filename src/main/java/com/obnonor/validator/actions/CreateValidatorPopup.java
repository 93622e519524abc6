/*
 * Opens the new-validator wizard in a 600 by 400 dialog on the active shell, for the element and
 * designer that ValidatorAction resolved before calling run.
 */
package com.obnonor.validator.actions;

import com.obnonor.validator.wizards.NewValidatorWizard;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class CreateValidatorPopup extends ValidatorAction {

	public void run() {

		NewValidatorWizard nvw = new NewValidatorWizard(_elementModel.getDesigner(), _elementModel);
		nvw.setSelectedTreeNode(_selection);

		Shell shell = Display.getDefault().getActiveShell();
		WizardDialog wizardDialog = new WizardDialog(shell, nvw);
		wizardDialog.setPageSize(600, 400);
		wizardDialog.open();
	}
	
	/**
	 * @see IActionDelegate#selectionChanged(IAction, ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		// Stored so run can hand the wizard the selected tree node, since the superclass only
		// derives _elementModel from it.
		_selection = selection;
		super.selectionChanged(action, selection);
	}
}
