package com.obnonor.plugin.actions.cheatsheet;

import com.obnonor.plugin.wizards.project.NewPluginProjectWizard;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;

/**
 * Action class for creating a new plugin project.
 */
public class ShowNewPluginProjectWizardAction extends Action
{
	/**
	 * Creates an action from its main attributes.
	 */
	public ShowNewPluginProjectWizardAction()
	{
	}
	
	public void run ()
	{
		NewPluginProjectWizard newWizard = new NewPluginProjectWizard();
		// Display.getCurrent() is only non-null on the SWT UI thread, so run must be called there.
		WizardDialog dialog = new WizardDialog(Display.getCurrent().getActiveShell(), newWizard);
		dialog.open();
	}	
}
