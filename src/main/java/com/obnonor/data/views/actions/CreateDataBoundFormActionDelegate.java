/*
 * Opens the data-bound form generation wizard for the tree item the action was run on. The item is
 * wrapped in a one-element selection and handed, with the workbench, to the wizard's init before
 * the dialog is built, so the wizard receives it as the current selection.
 */
package com.obnonor.data.views.actions;

import com.obnonor.data.wizards.GenerateObjectBoundDataForm;
import com.obnonor.plugin.common.treeview.AbstractNxTreeViewObject;
import com.obnonor.plugin.common.treeview.actions.NxTreeViewBaseActionDelegate;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/**
 * Control the behaviour of "create data-bound form" action on the TreeView.
 * 
 */
public class CreateDataBoundFormActionDelegate extends NxTreeViewBaseActionDelegate {

	protected void execute(AbstractNxTreeViewObject treeViewObject) {
		GenerateObjectBoundDataForm generateFormWizard = new GenerateObjectBoundDataForm();
		// init has to run before the dialog is created and opened, because the dialog builds its
		// pages from the wizard as it stands at that point.
		generateFormWizard.init(PlatformUI.getWorkbench(), new StructuredSelection(treeViewObject));
        WizardDialog dialog = new WizardDialog(Display
                .getCurrent().getActiveShell(), generateFormWizard);
        dialog.open();
	}

}
