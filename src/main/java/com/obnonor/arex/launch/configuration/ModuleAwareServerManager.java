/*
 * Finds or picks a server for a project's module through one lazily created shared instance.
 * getServer first tries the module's default server. If there is none, it opens the run-on-server
 * wizard on the UI thread and keeps the chosen server and the wizard's module-added flag in shared
 * fields. It then discards a server that is incompatible with the launch mode, adds the module to
 * the server if the module is missing, and waits for server UI jobs. The flag stays set across
 * calls until clearMoiduleAdded resets it.
 */
package com.obnonor.arex.launch.configuration;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.wst.common.frameworks.internal.ui.ClosableWizardDialog;
import org.eclipse.wst.server.core.IModule;
import org.eclipse.wst.server.core.IServer;
import org.eclipse.wst.server.core.IServerWorkingCopy;
import org.eclipse.wst.server.core.ServerCore;
import org.eclipse.wst.server.core.ServerUtil;
import org.eclipse.wst.server.ui.internal.Messages;
import org.eclipse.wst.server.ui.internal.Trace;

public class ModuleAwareServerManager {

	/**
	 * One instance for the whole program, so server and isModuleAdded are shared by every caller
	 * of getInstance.
	 */
	private static ModuleAwareServerManager manager = null;

	/**
	 * A field rather than a local, because the anonymous Runnable below must assign it and Java
	 * lets inner classes assign only fields, not locals.
	 */
	private IServer server = null;
	
	/**
	 * Written only when the wizard is shown; a later call that uses a default server leaves the
	 * previous value in place.
	 */
	private boolean isModuleAdded = false;

	public static ModuleAwareServerManager getInstance() {
		if (manager == null)
			manager = new ModuleAwareServerManager();

		return manager;
	}
	
	private ModuleAwareServerManager() { }

	/**
	 * Returns null when the project has no module, when the wizard is cancelled or yields no
	 * server, or when the server cannot run in the given mode.
	 */
	public IServer getServer(IProject project, String label, final String mode, final IProgressMonitor monitor) throws CoreException {
		final IModule module = ServerUtil.getModule(project);
		if (module == null)
			return null;

		// use the module's default server, if one is set
		server = ServerCore.getDefaultServer(module);

		if (server == null) {
			// syncExec blocks this thread until the dialog closes on the UI thread, so server is
			// set before the checks below.
			Display.getDefault().syncExec(new Runnable(){
				public void run() {
					
					ModuleAwareRunOnServerWizard wizard = new ModuleAwareRunOnServerWizard(module, mode);
					WizardDialog dialog = new ClosableWizardDialog(getShell(), wizard);
					int returnCode = dialog.open();
					// On cancel, server stays null from the default lookup, so the method ends up
					// returning null.
					if (returnCode == WizardDialog.CANCEL) {
						monitor.setCanceled(true);
						return;
					}
	
					// wait for background jobs (creating server) to finish
					try {
						// The wizard may create the server in background jobs, so wait for them
						// before asking the wizard for its server.
						Job.getJobManager().join("org.eclipse.wst.server.ui.family", null);
					} catch (Exception ex) {
						Trace.trace("/warning", "Error waiting for job", ex);
					}
	
					// get the server selected or created by the wizard
					server = wizard.getServer();
					isModuleAdded = wizard.isModuleAdded();
					if (server != null) {
						// set this new server as the preferred server
						if (wizard.isPreferredServer()) {
							try {
								ServerCore.setDefaultServer(module, server, monitor);
							} catch (CoreException e) {
								String errorCouldNotSavePreference = Messages.errorCouldNotSavePreference;
								ErrorDialog.openError(getShell(), Messages.errorDialogTitle, errorCouldNotSavePreference, e.getStatus());
							}
						}
					}
				}
			});
		}
		
		// A server that is rejected here is not given the module.
		if (server != null && !isCompatibleWithLaunchMode(server, mode))
			server = null;
		
		// make sure that the module is added to the server
		if (server != null && !ServerUtil.containsModule(server, module, monitor)) {
			// Modules are changed on a working copy, and the change takes effect only once it is
			// saved.
			IServerWorkingCopy swc = server.createWorkingCopy();
			ServerUtil.modifyModules(swc, new IModule[] { module }, new IModule[0], monitor);
			swc.save(false, monitor);
		}

		try {
			// Waits again for jobs that the save may start; a failure while waiting is rethrown as
			// a CoreException.
			Job.getJobManager().join("org.eclipse.wst.server.ui.family", new NullProgressMonitor());
		} catch (Exception e) {
			throw new CoreException(new Status(IStatus.ERROR, "com.obnonor.wtp", 0, "Error waiting for job", e));
		}

		return server;
	}
	
	private Shell getShell() {
		// Falls back to the first workbench window when none is active.
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (window == null) {
			IWorkbenchWindow[] windows= PlatformUI.getWorkbench().getWorkbenchWindows();
			if (windows.length != 0)
				window= windows[0];
		}
		return window.getShell();
	}

	/**
	 * True if the server is already started in the requested mode, or if its type supports that
	 * mode at all; for example, a server started in "debug" matches "debug" without the type being
	 * checked.
	 */
	private boolean isCompatibleWithLaunchMode(IServer server, String launch) {
		if (server == null || launch == null)
			return false;

		int state = server.getServerState();

		if (state == IServer.STATE_STARTED && launch.equals(server.getMode()))
			return true;

		if (server.getServerType().supportsLaunchMode(launch))
			return true;
		
		return false;
	}

	public boolean isModuleAdded() {
		return isModuleAdded;
	}
	
	/**
	 * Resets the flag so that a later getServer call starts from false.
	 */
	public void clearMoiduleAdded() {
		isModuleAdded = false;
	}
}
