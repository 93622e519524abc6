/*
 * Sets up the formatter wizard's dialog with the help button turned off and a fixed 500 by 490
 * shell centered on the screen.
 */
package com.obnonor.data.wizards.formatter;

import com.obnonor.common.utils.SWTUtil;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;

public class FormatterWizardDialog extends WizardDialog {
	
	public FormatterWizardDialog(Shell parentShell, IWizard newWizard) {
		super(parentShell, newWizard);
		this.setHelpAvailable(false);
	}

	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setSize(500, 490);
		SWTUtil.centerShell(shell);
	}

}
