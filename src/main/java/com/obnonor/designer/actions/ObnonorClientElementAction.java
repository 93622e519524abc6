package com.obnonor.designer.actions;

import com.obnonor.designer.wizards.project.NewMCOWizard;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.PlatformUI;

/**
 * The client-side elements of the element group actions: a new managed client object.
 */
public class ObnonorClientElementAction
{
	/**
	 * Opens the MCO wizard on the selection, which may be null.
	 */
	public static void newManagedClientObject(IStructuredSelection selection)
	{
		NewMCOWizard mcoWizard = new NewMCOWizard();
		mcoWizard.init(PlatformUI.getWorkbench(), selection);
		// This needs an active workbench window, which exists only on the UI thread.
		WizardDialog mcoDialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), mcoWizard);
		// open blocks until the wizard closes; its result is not used.
		mcoDialog.open();
	}
}
