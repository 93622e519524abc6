/*
 * Window action that launches the active project's application, choosing run, run in browser or
 * debug from the action's id and passing no server. It inherits the pull-down menu built by
 * ObnonorClientAction but replaces the direct run with this id dispatch, and it stays enabled
 * whatever the selection.
 */
package com.obnonor.wtp.launch.actions;

import com.obnonor.common.utils.IDEHelper;
import com.obnonor.wtp.launch.configuration.ObnonorBrowserLaunchConfigurationType;
import com.obnonor.wtp.launch.configuration.ObnonorClientLaunchConfigurationType;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Runs, debugs or opens in a browser the application of the active project,
 * depending on the id of the action that was selected.
 */

public class RunNxApplication extends ObnonorClientAction {

	// Command Ids
	private static final String RUN_NX_CLIENT_ACTION_ID = "com.obnonor.wtp.action.RunNxClient"; //$NON-NLS-1$

	/**
	 * This id is written with "action", unlike the constant of the same name in RunApplication, so
	 * the two classes answer to different ids.
	 */
	private static final String RUN_IN_BROWSER_ACTION_ID = "com.obnonor.wtp.action.RunInBrowser";//$NON-NLS-1$

	private static final String DEBUG_NX_CLIENT_ACTION_ID = "com.obnonor.wtp.action.DebugNxClient";//$NON-NLS-1$

	public RunNxApplication() {
		super();
	}

	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		super.setActivePart(action, targetPart);
	}

	/**
	 * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
	 */
	public void run(IAction action) {
		// A null or unknown id does nothing here; it does not fall back to the inherited run in
		// default mode.
		String id = action.getId();
		if (id != null) {
			if (id.equals(RUN_NX_CLIENT_ACTION_ID)) {
				ObnonorClientLaunchConfigurationType
						.runObnonorClientApplication(false,
								IDEHelper.getActiveProject(), null);
			} else if (id.equals(RUN_IN_BROWSER_ACTION_ID)) {
				ObnonorBrowserLaunchConfigurationType
						.launchApplicationInBrowser(IDEHelper.getActiveProject(),
								null, null);
			} else if (id.equals(DEBUG_NX_CLIENT_ACTION_ID)) {
				ObnonorClientLaunchConfigurationType
						.runObnonorClientApplication(true, IDEHelper
								.getActiveProject(), null);
			}
		}
	}

	/**
	 * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction,
	 *      org.eclipse.jface.viewers.ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		// The superclass stores the selection, and then the action is enabled again on every
		// selection change.
		super.selectionChanged(action, selection);
		action.setEnabled(true);
	}
}
