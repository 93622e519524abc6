/*
 * Opens the wizard that sets a validator's value and invoker, in a 600 by 400 dialog on the active
 * shell, for a validator node and component fixed at construction.
 */
package com.obnonor.validator.actions;

import com.obnonor.plugin.common.treeview.AbstractNxTreeViewObject;
import com.obnonor.validator.wizards.ValidatorValueNInvokerWizard;
import com.obnonor.visualeditor.element.ElementModel;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class SetValidatorValueNInvokerPopup extends ValidatorAction {
	
	protected AbstractNxTreeViewObject validator;
	protected ElementModel component;
	
	public SetValidatorValueNInvokerPopup(AbstractNxTreeViewObject validator,ElementModel component) {
        this.validator = validator;
        this.component = component;
    }

	public void run() {
		// Uses the constructor's fields rather than _elementModel or _selection, so later
		// selection changes don't alter which validator is edited.
		ValidatorValueNInvokerWizard nvw = new ValidatorValueNInvokerWizard(validator,component);
		Shell shell = Display.getDefault().getActiveShell();
		WizardDialog wizardDialog = new WizardDialog(shell, nvw);
		wizardDialog.setPageSize(600, 400);
		wizardDialog.open();
	}
}
