/*
 * Opens the desktop server configuration file of the active project in the deployment editor. The
 * file is found by joining the project's web directory and PreferenceStore's server template name.
 * It acts only when the project's settings have the desktop library jar added. Otherwise, or when
 * no project is active, it shows an asynchronous error and reports a false result.
 */
package com.obnonor.desktop.actions.cheatsheet;

import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.utils.IDEHelper;
import com.obnonor.common.utils.SafeMessageDialog;
import com.obnonor.desktop.utils.PreferenceStore;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.Action;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.FileEditorInput;

/**
 * <code>ShowOfflineDeploymentConfigurationEditorAction</code> is a cheat
 * sheet action that opens the desktop server configuration file of the active
 * project in the deployment editor.
 * 
 * 
 */
public class ShowOfflineDeploymentConfigurationEditorAction extends Action {

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.action.Action#run()
	 */
	public void run() {
		boolean activeProjectFound = false;
		IProject project = IDEHelper.getActiveProject();
		if (project != null) {
			ObnonorProjectSettings appSettings = ObnonorProjectSettings
					.getInstance(project);
			if (appSettings.getAddDesktopLibJar()) {
				// Marks success before any editor work, so the final check only catches a missing
				// project.
				activeProjectFound = true;
				IWorkbenchPage page = IDEHelper.getActivePage();

				String webInfDir = ObnonorProjectSettings.getInstance(project)
						.getWebInfDirectory();

				String configFilePath = PreferenceStore
						.getDesktopServerTemplate();
				// A project-relative path, for example "WEB-INF" and "server.xml" give
				// "WEB-INF/server.xml".
				IFile configFile = project.getFile(webInfDir + "/"
						+ configFilePath);
				FileEditorInput input = new FileEditorInput(configFile);

				try {
					page.openEditor(input,
							"com.obnonor.desktop.editors.deployment.DeploymentEditor",
							true);
				} catch (PartInitException e) {
					// An editor that fails to open is only logged to the console; the user sees no
					// message.
					e.printStackTrace();
				}
			} else {
				String title = "Please add desktop client support to the project first";
				String msg = "Use the Add data support action above.";
				SafeMessageDialog.asyncErrorMessage(title, msg);

				notifyResult(false);
				// The early return prevents the no-project error from also showing.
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
