/*
 * Opens the Eclipse launch configuration dialog for the run launch group, with nothing
 * preselected. It only does this when the active project's settings say the desktop library jar is
 * added. Otherwise it shows an asynchronous error and reports a false result.
 */
package com.obnonor.desktop.actions.cheatsheet;

import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.utils.IDEHelper;
import com.obnonor.common.utils.SafeMessageDialog;

import org.eclipse.core.resources.IProject;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Display;

/**
 * <code>ConfigureDesktopLaunchersAction</code> is a cheat sheet action that
 * opens the run launch configuration dialog.
 * 
 * 
 */
public class ConfigureDesktopLaunchersAction extends Action {

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.action.Action#run()
	 */
	public void run() {
		boolean activeProjectFound = false;
		IProject project = IDEHelper.getActiveProject();

		if (project != null) {
			activeProjectFound = true;

			ObnonorProjectSettings appSettings = ObnonorProjectSettings
					.getInstance(project);
			if (appSettings.getAddDesktopLibJar()) {
				StructuredSelection selection = new StructuredSelection();
				// Display.getCurrent returns null off the UI thread, so this must run on the UI
				// thread to obtain a shell.
				DebugUITools
						.openLaunchConfigurationDialogOnGroup(Display
								.getCurrent().getActiveShell(), selection,
								"org.eclipse.debug.ui.launchGroup.run");

			} else {
				String title = "Please add desktop client support to the project first";
				String msg = "Use the Add data support action above.";
				SafeMessageDialog.asyncErrorMessage(title, msg);

				notifyResult(false);
				// Returning here keeps the no-project check below from firing a second error and
				// result.
				return;
			}

		}

		if (!activeProjectFound) {
			String title = "Please select a Obnonor Application first";
			String msg = "Open a file from the project to select and click the \"perform\" (or \"redo\") button.";
			SafeMessageDialog.asyncErrorMessage(title, msg);

			notifyResult(false);
		}
	}

}
