/*
 * Wizard dialog for the macro wizard with help turned off. configureShell fixes the shell at 610
 * by 800 pixels before SWTUtil centres it, so centring uses that final size.
 */
package com.obnonor.designer.wizards.macro;

import com.obnonor.common.utils.NoProgressWizardDialog;
import com.obnonor.common.utils.SWTUtil;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.swt.widgets.Shell;

public class MacroWizardDialog extends NoProgressWizardDialog {

	public MacroWizardDialog(Shell parentShell, IWizard newWizard) {
		super(parentShell, newWizard);
		this.setHelpAvailable(false);
	}

	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setSize(610, 800);
		SWTUtil.centerShell(newShell);
		
	}

}
