/*
 * Upgrades an existing project to a newly chosen platform, working synchronously on the UI thread.
 * upgradeObnonorSupport hands off to upgradeObnonorPlatform. That method stops the server and
 * running client launches, closes the project's editors, and shows ArexUpgradeWizard. On OK it
 * writes the platform directory and studio and platform versions into the project settings, then
 * runs platform support, a schema refresh and a clean build inside a progress dialog. The
 * protected success field carries the worker's result back to the caller.
 */
package com.obnonor.arex.actions;

import com.obnonor.arex.ObnonorArexPlugin;
import com.obnonor.arex.wizards.upgrade.ArexUpgradeWizard;
import com.obnonor.common.actions.UpgradeObnonorSupportAction;
import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.nexawebify.NexawebifyUtils;
import com.obnonor.common.schemas.SchemaManager;
import com.obnonor.common.utils.IDEHelper;
import com.obnonor.common.utils.PluginPreferenceStore;
import com.obnonor.common.utils.ProductUtil;
import com.obnonor.common.utils.SafeMessageDialog;
import com.obnonor.common.wtp.xml.WebToolsProjectInfoParser;
import com.obnonor.wtp.actions.AddObnonorSupportAction;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Upgrades an existing project to the selected Obnonor platform through a wizard, then rebuilds
 * it.
 */
public class ArexUpgradeAction extends AddObnonorSupportAction
{
	/** The upgrade success flag */
	protected boolean success = false;

	/**
	 * Perform the Obnonor Studio platform upgrade
	 * 
	 * @param project the selected project
	 */
	public boolean upgradeObnonorSupport(IProject project)
	{
		return upgradeObnonorPlatform(project);
	}

	/**
	 * Perform the Obnonor Studio platform upgrade
	 * 
	 * Note: The upgrade is synchronous
	 * 
	 * @return true if the upgrade succeeded, false otherwise
	 */
	public boolean upgradeObnonorPlatform(IProject project)
	{
		// Stop server if it is running
		stopServer(project);

		// Terminate all clients if they are running
		if (!stopAllClients()) {
			// If stopping clients is declined or fails, the upgrade ends here, before the wizard
			// opens or any setting changes.
			return false;
		}

		// close all open editors on an application file
		if (!IDEHelper.closeAllOpenEditors(project)) {
			// Open editors on application files must close first; if they cannot, nothing is
			// changed and false is returned.
			return false;
		}

		final ArexUpgradeWizard wizard = new ArexUpgradeWizard(project);

		Shell shell =
			ObnonorArexPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getShell();

		WizardDialog wizardDialog = new WizardDialog(shell, wizard);
		int returnCode = wizardDialog.open();
		// Reset before each run so an earlier upgrade's result never leaks into this one; a
		// cancelled wizard therefore returns false.
		success = false;
		// On cancel nothing is changed and false is returned.
		if (returnCode == Window.OK) {
			try {
				// Create/Set the project settings
				ObnonorProjectSettings projectSettings =
					ObnonorProjectSettings.getInstance(project);
				// The platform directory is stored before migrageOldStudioProject runs, and the
				// settings are then re-read with the true flag so the values after migration are
				// the ones used.
				String platformDirectory = wizard.getPlatformDirectory();
				projectSettings.setPlatformDirectory(project, platformDirectory);

				// Make any required upgrades to the old project structure
				UpgradeObnonorSupportAction.migrageOldStudioProject(project);

				// Get the project settings again
				projectSettings = ObnonorProjectSettings.getInstance(project, true);

				// The first matching nature wins: toolkit natures take the web folder from the
				// WebToolsProjectInfoParser, and platform natures take the stored support output
				// directory.
				String projectSupportSourceDirectoryString = null;
				if (project.hasNature("com.obnonor.arex.AjaxToolkitNature")) {
					WebToolsProjectInfoParser infoParser =
						new WebToolsProjectInfoParser(project);
					projectSupportSourceDirectoryString = infoParser.getWebFolderName();
				} else if (project.hasNature("com.obnonor.arex.ObnonorArexProject")) {
					projectSupportSourceDirectoryString =
						ObnonorProjectSettings.getInstance(project, true)
							.getSupportOutputDirectory();
				} else if (project.hasNature("com.obnonor.dojoe.DojoeToolkitNature")) {
					WebToolsProjectInfoParser infoParser =
						new WebToolsProjectInfoParser(project);
					projectSupportSourceDirectoryString = infoParser.getWebFolderName();
				} else if (project.hasNature("com.obnonor.dojoe.ObnonorDojoeProject")) {
					projectSupportSourceDirectoryString =
						ObnonorProjectSettings.getInstance(project, true)
							.getSupportOutputDirectory();
				}

				final IFolder outputFolder = project.getFolder(projectSupportSourceDirectoryString);

				projectSettings.setProjectStudioVersion(ProductUtil.getStudioVersion());
				projectSettings.setProjectStudioBuild(ProductUtil.getStudioBuildNumber());

				// The stored platform version is split at its last dot, so "4.5.0.1234" gives
				// version "4.5.0" and build "1234".
				String projectPlatformVersionAndBuild = projectSettings.getPlatformVersion();
				final String projectPlatformVersion =
					projectPlatformVersionAndBuild.substring(
						0,
						projectPlatformVersionAndBuild.lastIndexOf("."));
				final String projectPlatformBuild =
					projectPlatformVersionAndBuild.substring(projectPlatformVersionAndBuild
						.lastIndexOf(".")
						+ 1);
				projectSettings.setProjectPlatformVersion(projectPlatformVersion);
				projectSettings.setProjectPlatformBuild(projectPlatformBuild);

				String platformDirectoryBase = platformDirectory;
				// A separator is appended so the file name joins as a path, e.g. "C:\platform"
				// becomes "C:\platform/" before the platform file is added.
				if (!platformDirectoryBase.endsWith("/") && !platformDirectoryBase.endsWith("\\")) {
					platformDirectoryBase += "/";
				}

				// Retrieve the platform to use
				final String platformFile =
					PluginPreferenceStore.getPlatformFile(project, wizard.getPlatformDirectory());


				final String platformFilename = platformDirectoryBase + platformFile;

				// The worker sets the shared success field; only the Ajax toolkit and Arex project
				// natures call into NexawebifyUtils, so for the Dojoe natures success stays false.
				IRunnableWithProgress op = new IRunnableWithProgress()
				{
					public void run(IProgressMonitor monitor)
					{
						try {

							if (project.hasNature("com.obnonor.arex.AjaxToolkitNature")) {
								// Update the project to support the platform
								success =
									NexawebifyUtils.addAjaxToolkitSupport(outputFolder
										.getRawLocation(), project, monitor, platformFilename, false);
							} else if (project.hasNature("com.obnonor.arex.ObnonorArexProject")) {
								success =
									NexawebifyUtils.addAjaxPlatformSupport(outputFolder
										.getRawLocation(), project, monitor, platformFilename, false);
							}

							// Schemas are cleared and recopied, and the project is refreshed and
							// clean-built, only after platform support reports success.
							if (success) {
								// refresh the project's schemas
								SchemaManager.getSchemaRepository(project).clear();
								SchemaManager.copySchemasToProject(project);

								project.refreshLocal(IResource.DEPTH_INFINITE, monitor);
								project.build(IncrementalProjectBuilder.CLEAN_BUILD, monitor);
							}
						} catch (Exception e) {
							// Exceptions inside the worker are only printed; success keeps
							// whatever value it held when the exception occurred.
							e.printStackTrace();
						}
					}
				};

				ProgressMonitorDialog progressDialog = new ProgressMonitorDialog(shell);

				// Forked and not cancelable; run blocks until the worker finishes, so the success
				// value returned below reflects its outcome.
				progressDialog.run(true, false, op);

			} catch (Exception e) {
				e.printStackTrace();
				// Failures before or during the dialog are shown to the user with the exception's
				// message, and success remains false unless the worker had already set it.
				String message =
					"The Obnonor Application Project upgrade failed with "
						+ "the following error: " + e.getMessage();
				SafeMessageDialog.errorMessage("Obnonor Application Project - Obnonor Studio", message);
			}
		}

		// return the success status of the upgrade
		return success;
	}

	/**
	 * Terminate all running ObnonorArex clients if stopping clients was confirmed
	 * 
	 * @return the result of {@link AddObnonorSupportAction#stopClients()}
	 */
	protected boolean stopAllClients()
	{
		// This local variable hides the field; processes are terminated only when stopClients
		// returns true.
		boolean success = AddObnonorSupportAction.stopClients();

		if (success) {
			ILaunchManager launchManager = DebugPlugin.getDefault().getLaunchManager();
			IProcess[] processes = launchManager.getProcesses();

			for (int i = 0; i < processes.length; i++) {
				IProcess currentProcess = processes[i];
				ILaunch launch = currentProcess.getLaunch();
				ILaunchConfiguration launchConfig = launch.getLaunchConfiguration();
				ILaunchConfigurationType launchConfigType = null;
				// Processes whose launch has no configuration cannot be typed and are skipped.
				if (launchConfig == null)
					continue;

				try {
					launchConfigType = launchConfig.getType();

					String launchConfigTypeAsString = launchConfigType.getIdentifier();
					boolean isTerminated = currentProcess.isTerminated();

					// Only live processes launched with the Arex configuration type are stopped,
					// and terminate ends their whole launch.
					if ((launchConfigTypeAsString != null) && !isTerminated) {
						if (launchConfigTypeAsString
							.equals("com.obnonor.arex.launchConfigurationType")) {
							launch.terminate();
						}
					}

				} catch (CoreException e) {
					e.printStackTrace();
				}
			}
		}

		// The result of stopClients is returned even when a termination failed, since those
		// failures are only printed.
		return success;
	}

}
