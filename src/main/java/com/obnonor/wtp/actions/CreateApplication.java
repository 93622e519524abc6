/*
 * Intro-page action that opens the Obnonor application wizard. It posts the work to the display
 * thread with asyncExec, so run returns at once. The wizard starts with an empty selection in a
 * dialog on the active window's shell, and errors are only printed.
 */
package com.obnonor.wtp.actions;

import com.obnonor.wtp.wizards.project.ObnonorApplicationWizard;

import java.util.Properties;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.intro.IIntroSite;
import org.eclipse.ui.intro.config.IIntroAction;

public class CreateApplication implements IIntroAction {


	public void run(IIntroSite site, Properties params) {
		Runnable runnable = new Runnable() {
			public void run(){
					ObnonorApplicationWizard wizard = new ObnonorApplicationWizard();
					try {
						wizard.init(PlatformUI.getWorkbench(),new StructuredSelection());
						WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
						// A non-blocking dialog lets open return without waiting for the wizard to
						// finish.
						dialog.setBlockOnOpen(false);
						dialog.create();
						dialog.open();
					} catch (Exception ce) {
						ce.printStackTrace();
					}
			}
		};
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell().getDisplay().asyncExec(runnable);
	}

}
