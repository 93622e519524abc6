package com.obnonor.wtp.launch.util;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.jst.j2ee.internal.project.J2EEProjectUtilities;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.wst.common.frameworks.internal.ui.ClosableWizardDialog;
import org.eclipse.wst.server.core.IModule;
import org.eclipse.wst.server.core.IServer;
import org.eclipse.wst.server.core.IServerWorkingCopy;
import org.eclipse.wst.server.core.ServerCore;
import org.eclipse.wst.server.core.ServerPort;
import org.eclipse.wst.server.core.ServerUtil;
import org.eclipse.wst.server.core.internal.PublishServerJob;
import org.eclipse.wst.server.core.internal.RestartServerJob;
import org.eclipse.wst.server.core.internal.ServerType;
import org.eclipse.wst.server.core.internal.StartServerJob;
import org.eclipse.wst.server.ui.internal.Messages;
import org.eclipse.wst.server.ui.internal.Trace;
import org.eclipse.wst.server.ui.internal.wizard.RunOnServerWizard;

/**
 * This is a singleton class that takes care of starting servers and finding
 * the server for a project.
 */
public class ServerManager {
	/** State flag, currently not used, and should be ignored */
	public static final int WAITING_FOR_START = 1;
	/** State flag, currently not used, and should be ignored */
	public static final int STARTED = 2;
	/** State flag, currently not used, and should be ignored */
	public static final int WAITING_FOR_STOP = 3;
	/** State flag, currently not used, and should be ignored */
	public static final int WAITING_FOR_RESTART = 4;
	/** State flag, currently not used, and should be ignored */
	public static final int WAITING_FOR_PUBLISH = 5;
	/** State flag, currently not used, and should be ignored */
	public static final int CANCELLED = 6;

	private static ServerManager manager = null;
	/**
	 * Written both by getServer and by the wizard runnable inside it. An anonymous class cannot
	 * assign a local, so the field carries the result out. Calls to getServer therefore share and
	 * overwrite this value.
	 */
	private IServer server = null;

	/**
	 * Returns the instance of the ServerManager class
	 * 
	 * @return the instance of the ServerManager class
	 */
	public static ServerManager getInstance() {
		// The instance is created on the first call and returned on every later call.
		if (manager == null)
			manager = new ServerManager();

		return manager;
	}

	// Private constructor
	private ServerManager() {
		// Not used
	}

	/**
	 * Starts the specified server as a job, publishes it, and schedules
	 * launchAfterPublish once the server is ready. If the server is already
	 * running in run mode and debug is requested, the user is asked whether
	 * to restart it.
	 */

	public void startServer(IServer server, String launchMode, Job launchAfterPublish, Shell shell) {
		int state = server.getServerState();
		String serverMode = server.getMode();
		boolean publish = true;
		boolean restartServer = false;

		PublishServerJob publishJob = null;

		if (state == IServer.STATE_STARTED) {
			if ("debug".equals(launchMode) && !"debug".equals(serverMode)) {
				int answer = this.openWarningDialog(shell, Messages.dialogModeWarningDebug);

				// Answers follow the button order in openWarningDialog: 0 is restart, 1 is
				// continue in the server's current mode. Any other value, including cancel or
				// closing the dialog, returns without scheduling anything.
				if (answer == 1)
					launchMode = serverMode;
				else if (answer == 0)
					restartServer = true;
				else
					return;
			}

			if (publish)
				publishJob = new PublishServerJob(server, IServer.PUBLISH_INCREMENTAL, false);

			if (restartServer) {
				// On restart, the publish job becomes the next job after the restart.
				// launchAfterPublish is chained directly only when there is no publish job.
				RestartServerJob restartServerJob = new RestartServerJob(server, launchMode);
				if (publishJob != null) {
					restartServerJob.setNextJob(publishJob);
					scheduleWhenDone(publishJob, launchAfterPublish);
				}
				else
					restartServerJob.setNextJob(launchAfterPublish);

				restartServerJob.schedule();
			}
			else {
				if (publishJob != null) {
					// wait until all publishes are done
					IJobChangeListener jobChangeListener = new IJobChangeListener() {
						public void sleeping(IJobChangeEvent event) {
							// Not used
						}

						public void awake(IJobChangeEvent event) {
							// Not used
						}

						public void aboutToRun(IJobChangeEvent event) {
							// Not used
						}

						public void scheduled(IJobChangeEvent event) {
							// Not used
						}

						public void running(IJobChangeEvent event) {
							// Not used
						}

						public void done(IJobChangeEvent event) {
							// The launch runs after the publish ends, whatever the publish result
							// was.
							launchAfterPublish.schedule();
						}
					};
					publishJob.addJobChangeListener(jobChangeListener);
					publishJob.schedule();
				}
				else
					launchAfterPublish.schedule();
			}
		}
		else if (state != IServer.STATE_STOPPING && state != IServer.STATE_STARTING) {
			if (publish) {
				publishJob = new PublishServerJob(server, IServer.PUBLISH_INCREMENTAL, true);
			}

			StartServerJob serverJob = new StartServerJob(server, launchMode);
			// The server type decides the order. When true, the start runs before the publish;
			// otherwise the publish runs first and the start follows when it is done.
			boolean startBefore = ((ServerType) server.getServerType()).startBeforePublish();
			if (startBefore) {
				if (publishJob != null) {
					// A final copy is needed so the anonymous listener can reference the publish
					// job.
					final PublishServerJob finalPublishJob = publishJob;
					IJobChangeListener publishJobListener = new IJobChangeListener() {
						public void sleeping(IJobChangeEvent event) {
							// Not used
						}

						public void awake(IJobChangeEvent event) {
							// Not used
						}

						public void aboutToRun(IJobChangeEvent event) {
							// Not used
						}

						public void scheduled(IJobChangeEvent event) {
							// Not used
						}

						public void running(IJobChangeEvent event) {
							// Not used
						}

						public void done(IJobChangeEvent event) {
							// The publish is scheduled once the start job is done, so publishing
							// happens against a started server.
							finalPublishJob.schedule();
						}
					};
					serverJob.addJobChangeListener(publishJobListener);
					scheduleWhenDone(publishJob, launchAfterPublish);
				}
				else {
					IJobChangeListener jobListener = new IJobChangeListener() {
						public void sleeping(IJobChangeEvent event) {
							// Not used
						}

						public void awake(IJobChangeEvent event) {
							// Not used
						}

						public void aboutToRun(IJobChangeEvent event) {
							// Not used
						}

						public void scheduled(IJobChangeEvent event) {
							// Not used
						}

						public void running(IJobChangeEvent event) {
							// Not used
						}

						public void done(IJobChangeEvent event) {
							launchAfterPublish.schedule();
						}
					};
					// With no publish job, the launch follows the start directly.
					serverJob.addJobChangeListener(jobListener);
				}
				serverJob.schedule();
			}
			else {
				if (publishJob != null) {
					final StartServerJob finalServerJob = serverJob;
					// In this order, publish finishes first, then start, then the launch through
					// jobListener.
					IJobChangeListener publishJobListener = new IJobChangeListener() {
						public void sleeping(IJobChangeEvent event) {
							// Not used
						}

						public void awake(IJobChangeEvent event) {
							// Not used
						}

						public void aboutToRun(IJobChangeEvent event) {
							// Not used
						}

						public void scheduled(IJobChangeEvent event) {
							// Not used
						}

						public void running(IJobChangeEvent event) {
							// Not used
						}

						public void done(IJobChangeEvent event) {
							finalServerJob.schedule();
						}
					};
					publishJob.addJobChangeListener(publishJobListener);
				}
				IJobChangeListener jobListener = new IJobChangeListener() {
					public void sleeping(IJobChangeEvent event) {
						// Not used
					}

					public void awake(IJobChangeEvent event) {
						// Not used
					}

					public void aboutToRun(IJobChangeEvent event) {
						// Not used
					}

					public void scheduled(IJobChangeEvent event) {
						// Not used
					}

					public void running(IJobChangeEvent event) {
						// Not used
					}

					public void done(IJobChangeEvent event) {
						launchAfterPublish.schedule();
					}
				};
				serverJob.addJobChangeListener(jobListener);
				// Only the head of the chain is scheduled. The listeners schedule the rest.
				if (publishJob != null) {
					publishJob.schedule();
				}
				else {
					serverJob.schedule();
				}
			}
		}
	}

	/**
	 * Starts the specified server as a job with the given listening port. This
	 * method should be used instead of startServer(IServer server, String launchMode,
	 * Job launchAfterPublish, Shell shell) if you are specifying the HTTP port
	 * expected. A running server whose HTTP port differs from the given one is
	 * restarted.
	 */

	public void startServer(IServer server, String launchMode, Job launchAfterPublish, Shell shell, String port) {
		int state = server.getServerState();
		String serverMode = server.getMode();
		boolean publish = true;
		boolean restartServer = false;

		PublishServerJob publishJob = null;

		if (state == IServer.STATE_STARTED) {
			if ("debug".equals(launchMode) && !"debug".equals(serverMode)) {
				int answer = this.openWarningDialog(shell, Messages.dialogModeWarningDebug);

				if (answer == 1)
					launchMode = serverMode;
				else if (answer == 0)
					restartServer = true;
				else
					return;
			}

			// check if the current port is the same as expected
			String currentPort = "";
			// The HTTP port is matched by protocol name, ignoring case, and the first match wins.
			// If there is none, currentPort stays empty, so any non-null port triggers a restart.
			ServerPort[] ports = server.getServerPorts(new NullProgressMonitor());
			for (int i = 0; i < ports.length; i++) {
				if ("http".compareToIgnoreCase(ports[i].getProtocol()) == 0) {
					currentPort = String.valueOf(ports[i].getPort());
					break;
				}
			}
			// A null port skips the port check. Ports are compared as decimal text, so "8080"
			// matches only a server port of 8080.
			if (port != null && !currentPort.equals(port)) {
				restartServer = true;
			}

			if (publish)
				publishJob = new PublishServerJob(server, IServer.PUBLISH_INCREMENTAL, false);

			if (restartServer) {
				RestartServerJob restartServerJob = new RestartServerJob(server, launchMode);
				// In this variant, a restart goes straight to the launch. The publish job is
				// created but not chained after the restart.
				restartServerJob.setNextJob(launchAfterPublish);
				restartServerJob.schedule();
			}
			else {
				if (publishJob != null) {
					// Without a restart, the launch is scheduled when the incremental publish
					// completes.
					IJobChangeListener jobChangeListener = new IJobChangeListener() {
						public void sleeping(IJobChangeEvent event) {
							// Not used
						}

						public void awake(IJobChangeEvent event) {
							// Not used
						}

						public void aboutToRun(IJobChangeEvent event) {
							// Not used
						}

						public void scheduled(IJobChangeEvent event) {
							// Not used
						}

						public void running(IJobChangeEvent event) {
							// Not used
						}

						public void done(IJobChangeEvent event) {
							launchAfterPublish.schedule();
						}
					};
					publishJob.addJobChangeListener(jobChangeListener);
					publishJob.schedule();
				}
				else
					launchAfterPublish.schedule();
			}
		}
		else if (state != IServer.STATE_STOPPING && state != IServer.STATE_STARTING) {
			if (publish) {
				publishJob = new PublishServerJob(server, IServer.PUBLISH_INCREMENTAL, true);
			}

			StartServerJob serverJob = new StartServerJob(server, launchMode);
			boolean startBefore = ((ServerType) server.getServerType()).startBeforePublish();
			if (startBefore) {
				if (publishJob != null) {
					final PublishServerJob finalPublishJob = publishJob;
					IJobChangeListener publishJobListener = new IJobChangeListener() {
						public void sleeping(IJobChangeEvent event) {
							// Not used
						}

						public void awake(IJobChangeEvent event) {
							// Not used
						}

						public void aboutToRun(IJobChangeEvent event) {
							// Not used
						}

						public void scheduled(IJobChangeEvent event) {
							// Not used
						}

						public void running(IJobChangeEvent event) {
							// Not used
						}

						public void done(IJobChangeEvent event) {
							finalPublishJob.schedule();
						}
					};
					serverJob.addJobChangeListener(publishJobListener);
					scheduleWhenDone(publishJob, launchAfterPublish);
				}
				else {
					IJobChangeListener jobListener = new IJobChangeListener() {
						public void sleeping(IJobChangeEvent event) {
							// Not used
						}

						public void awake(IJobChangeEvent event) {
							// Not used
						}

						public void aboutToRun(IJobChangeEvent event) {
							// Not used
						}

						public void scheduled(IJobChangeEvent event) {
							// Not used
						}

						public void running(IJobChangeEvent event) {
							// Not used
						}

						public void done(IJobChangeEvent event) {
							launchAfterPublish.schedule();
						}
					};
					serverJob.addJobChangeListener(jobListener);
				}
				serverJob.schedule();
			}
			else {
				if (publishJob != null) {
					final StartServerJob finalServerJob = serverJob;
					IJobChangeListener publishJobListener = new IJobChangeListener() {
						public void sleeping(IJobChangeEvent event) {
							// Not used
						}

						public void awake(IJobChangeEvent event) {
							// Not used
						}

						public void aboutToRun(IJobChangeEvent event) {
							// Not used
						}

						public void scheduled(IJobChangeEvent event) {
							// Not used
						}

						public void running(IJobChangeEvent event) {
							// Not used
						}

						public void done(IJobChangeEvent event) {
							finalServerJob.schedule();
						}
					};
					publishJob.addJobChangeListener(publishJobListener);
				}
				IJobChangeListener jobListener = new IJobChangeListener() {
					public void sleeping(IJobChangeEvent event) {
						// Not used
					}

					public void awake(IJobChangeEvent event) {
						// Not used
					}

					public void aboutToRun(IJobChangeEvent event) {
						// Not used
					}

					public void scheduled(IJobChangeEvent event) {
						// Not used
					}

					public void running(IJobChangeEvent event) {
						// Not used
					}

					public void done(IJobChangeEvent event) {
						launchAfterPublish.schedule();
					}
				};
				serverJob.addJobChangeListener(jobListener);
				if (publishJob != null) {
					publishJob.schedule();
				}
				else {
					serverJob.schedule();
				}
			}
		}
	}

	// Helper function to open the warning dialog for switching launch mode when
	// the server is running
	protected int openWarningDialog(Shell shell, String msg) {
		// The button order defines the return values: 0 restart, 1 continue, 2 cancel. Restart is
		// the default button.
		MessageDialog dialog = new MessageDialog(shell, Messages.errorDialogTitle, null, msg, MessageDialog.WARNING, new String[] { Messages.dialogModeWarningRestart, Messages.dialogModeWarningContinue, IDialogConstants.CANCEL_LABEL }, 0);

		return dialog.open();
	}

	/** Schedules next when job is done, whatever its result. */
	private static void scheduleWhenDone(Job job, final Job next) {
		job.addJobChangeListener(new JobChangeAdapter() {
			public void done(IJobChangeEvent event) {
				next.schedule();
			}
		});
	}

	/**
	 * Returns the module for the given project.
	 * 
	 * @param project the project
	 * @return a module
	 */
	public static IModule getModule(IProject project) {
		IModule module = null;
		// No project (a custom URL launch) has no module.
		if (project == null)
			return null;
		// Modules are looked up by the project's J2EE type.
		String type = J2EEProjectUtilities.getJ2EEProjectType(project);
		IModule[] modules = ServerUtil.getModules(type);

		if (modules != null) {
			int size = modules.length;
			for (int i = 0; i < size; i++) {
				// There is no break, so when several modules share the project, the last one in
				// the array is returned. Null entries are skipped.
				if (modules[i] != null && project.equals(modules[i].getProject()))
					module = modules[i];
			}
		}
		return module;
	}

	/**
	 * Returns a new or existing server for the given configuration.
	 * 
	 * @param project
	 *          the existing or created server launch in this project
	 * @param launchMode
	 *          launch mode: run or debug
	 * @param monitor
	 *          the progress monitor
	 * @return a server
	 * @throws CoreException
	 *           if an error occurs or cancellation is requested
	 */
	public IServer getServer(final IProject project, final String launchMode, final IProgressMonitor monitor) throws CoreException {
		// Without a module for the project, no server is looked up and null is returned.
		final IModule module = getModule(project);
		if (module == null)
			return null;

		Object configuration = null;
		IWorkbenchWindow workbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();

		// When no window is active, the first open window is used. With no windows at all, the
		// wizard cannot be shown.
		if (workbenchWindow == null) {
			IWorkbenchWindow windows[] = PlatformUI.getWorkbench().getWorkbenchWindows();
			if (windows.length != 0)
				workbenchWindow = windows[0];
		}

		// Get/create a server
		server = ServerCore.getDefaultServer(module);

		// The wizard is opened only when no default server exists and a window is available.
		// Otherwise server stays null here.
		if (server == null && workbenchWindow != null) {
			final IWorkbenchWindow finalWorkbenchWindow = workbenchWindow;
			// Can't auto-create - open the wizard to do it
			Runnable r = new Runnable() {
				public void run() {
					// configuration is always null at this point.
					RunOnServerWizard wiz = new RunOnServerWizard(module, launchMode, configuration);
					ClosableWizardDialog wd = new ClosableWizardDialog(finalWorkbenchWindow.getShell(), wiz);
					if (wd.open() == Window.CANCEL) {
						// Cancelling the wizard marks the caller's monitor as cancelled, and
						// server is left null.
						monitor.setCanceled(true);
						return;
					}
					// wait for server creation job to finish
					try {
						// The wizard creates the server through jobs in this family. Joining waits
						// for them, so wiz.getServer sees the result. A failure here is only
						// traced.
						Job.getJobManager().join("org.eclipse.wst.server.ui.family", null);
					}
					catch (Exception exception) {
						Trace.trace("/warning", "Error waiting for job", exception); //$NON-NLS-1$
					}

					server = wiz.getServer();
					boolean preferred = wiz.isPreferredServer();
					// The new server becomes the module's default only when the user marked it as
					// preferred. A save failure is shown to the user, not thrown.
					if (server != null && preferred) {
						try {
							ServerCore.setDefaultServer(module, server, monitor);
						}
						catch (CoreException ce) {
							String message = Messages.errorCouldNotSavePreference;
							ErrorDialog.openError(finalWorkbenchWindow.getShell(), Messages.errorDialogTitle, message, ce.getStatus());
						}
					}
				}
			};
			// syncExec runs the wizard on the UI thread and blocks the caller until it closes.
			Display.getDefault().syncExec(r);
		}

		// A server that cannot run in the requested mode is dropped, so the method returns null.
		if (server != null && !isCompatibleWithLaunchMode(server, launchMode))
			server = null;

		// The module is added to the server through a working copy that is saved, so a returned
		// server always contains the module.
		if (server != null && !ServerUtil.containsModule(server, module, monitor)) {
			IServerWorkingCopy wc = server.createWorkingCopy();
			ServerUtil.modifyModules(wc, new IModule[] { module }, new IModule[0], monitor);
			wc.save(false, monitor);
		}

		try {
			// This waits again for pending server jobs before returning. Any failure is wrapped in
			// a CoreException.
			Job.getJobManager().join("org.eclipse.wst.server.ui.family", new NullProgressMonitor());
		}
		catch (Exception e) {
			throw new CoreException(new Status(IStatus.ERROR, "com.obnonor.designer", 0, "Error waiting for job", e));
		}

		return server;
	}

	private boolean isCompatibleWithLaunchMode(IServer server, String launchMode) {
		// A null server or a null mode is never compatible.
		if (server == null || launchMode == null)
			return false;
		// a running server already in the requested mode can be reused as is
		else if (server.getServerState() == IServer.STATE_STARTED && launchMode.equals(server.getMode()))
			return true;
		else if (server.getServerType().supportsLaunchMode(launchMode))
			return true;
		else
			return false;
	}

	/**
	 * Returns an existing server the given project is deployed on.
	 * 
	 * @param project
	 *          a project deployed on to the server
	 * @return the only server, else the first starting or started one, or null
	 *         if none is found
	 */
	public IServer getDeployedServer(IProject project) {
		if (project == null) {
			return null;
		}

		IModule module = ServerUtil.getModule(project);
		if (module == null) {
			return null;
		}

		// A single server is returned whatever its state.
		IServer[] servers = ServerUtil.getServersByModule(module, null);
		if (servers == null || servers.length == 0) {
			return null;
		}
		else if (servers.length == 1) {
			return servers[0];
		}
		else {
			int length = servers.length;
			// With several servers, the first one in array order that is started or starting wins.
			// If all are stopped, the result is null.
			for (int i = 0; i < length; i++) {
				int state = servers[i].getServerState();
				if (state == IServer.STATE_STARTED || state == IServer.STATE_STARTING) {
					return servers[i];
				}
			}
		}

		return null;
	}
}
