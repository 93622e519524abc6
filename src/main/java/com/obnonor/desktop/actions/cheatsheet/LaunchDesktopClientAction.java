/*
 * Starts the client application for the active project, but only when its settings have the
 * desktop library jar added. Otherwise it shows an asynchronous error and reports a false result
 * to the action's listeners.
 */
package com.obnonor.desktop.actions.cheatsheet;

import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.utils.IDEHelper;
import com.obnonor.common.utils.SafeMessageDialog;
import com.obnonor.wtp.launch.configuration.ObnonorClientLaunchConfigurationType;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.Action;

/**
 * <code>LaunchDesktopClientAction</code> is an action used for launching the
 * desktop client via the cheatsheets.
 * 
 * 
 */
public class LaunchDesktopClientAction extends Action {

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
				// The project is looked up again here, not taken from the local variable.
				ObnonorClientLaunchConfigurationType
						.runObnonorClientApplication(false, IDEHelper
								.getActiveProject(), null);

			} else {
				String title = "Please add desktop client support to the project first";
				String msg = "Use the Desktop Client Support action above";
				SafeMessageDialog.asyncErrorMessage(title, msg);

				notifyResult(false);
				// The early return keeps the no-project branch from also reporting.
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
