package com.obnonor.data.request.dataview.actions;

import com.obnonor.data.request.newImpl.wizards.NewServiceRequestWizard;
import com.obnonor.designer.wizards.data.ObnonorDataWizardDialog;
import com.obnonor.plugin.common.treeview.AbstractNxTreeViewObject;
import com.obnonor.plugin.common.treeview.actions.NxTreeViewBaseActionDelegate;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Action Delegate for creating a new Service Request
 * from the Data View.  Launches the new Service Request
 * Wizard.
 * 
 * @see NewServiceRequestWizard
 *
 */
public class CreateServiceRequestActionDelegate extends NxTreeViewBaseActionDelegate {

	/**
	 * Opens the new Service Request wizard in a dialog parented on whichever shell is active, so
	 * the wizard is modal to the window the user is in. The wizard is built from the selected
	 * node's designer.
	 */
	protected void execute(AbstractNxTreeViewObject nxTreeViewObject) {
		Shell shell = Display.getDefault().getActiveShell();
		NewServiceRequestWizard wizard = new NewServiceRequestWizard(nxTreeViewObject.getDesigner());
		ObnonorDataWizardDialog dialog = new ObnonorDataWizardDialog(shell, wizard);
		// Page size is given in pixels as 600 wide by 450 high, and help is switched off before
		// open, because the dialog can only be configured before it is shown.
		dialog.setPageSize(600, 450);
		dialog.setHelpAvailable(false);
		dialog.open();		
	}
}
