// Stand-in for org.eclipse.wst.server.ui (not served by any registry):
//  a plain Run on Server launch shortcut over the served wst.server.core.
package org.eclipse.wst.server.ui.internal.actions;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.ui.ILaunchShortcut;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.wst.server.core.IModule;
import org.eclipse.wst.server.core.IModuleArtifact;
import org.eclipse.wst.server.core.IServer;
import org.eclipse.wst.server.core.IServerWorkingCopy;
import org.eclipse.wst.server.core.ServerCore;
import org.eclipse.wst.server.core.ServerUtil;
import org.eclipse.wst.server.core.internal.IClient;
import org.eclipse.wst.server.core.internal.ILaunchableAdapter;
import org.eclipse.wst.server.core.internal.Server;
import org.eclipse.wst.server.core.internal.ServerPlugin;
import org.eclipse.wst.server.ui.internal.Messages;
import org.eclipse.wst.server.ui.internal.wizard.RunOnServerWizard;

/**
 * Run As > Run on Server and Debug As > Debug on Server on a project or a file: the module artifact
 * of the selection (the server core's module artifact adapters), the module's default server or
 * else the one the Run On Server wizard picks (kept as the default with "Always use this server"),
 * the module added to the server when it lacks it, a stopped server started, a publish, then the
 * launchable (the launchable adapters) launched by the first client that supports it.
 */
public class RunOnServerLaunchShortcut implements ILaunchShortcut {

	public void launch(ISelection selection, String mode) {
		if (selection instanceof IStructuredSelection)
			run(((IStructuredSelection) selection).getFirstElement(), mode);
	}

	public void launch(IEditorPart editor, String mode) {
		run(editor.getEditorInput().getAdapter(IFile.class), mode);
	}

	private void run(Object selected, String mode) {
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		// a Java project or compilation unit runs as its project or file
		IResource resource = Adapters.adapt(selected, IResource.class);
		// null when no module artifact adapter has one
		IModuleArtifact[] artifacts = ServerPlugin.getModuleArtifacts(resource != null ? resource : selected);
		IModuleArtifact artifact = null;
		for (IModuleArtifact candidate : artifacts == null ? new IModuleArtifact[0] : artifacts) {
			if (candidate.getModule() != null) {
				artifact = candidate;
				break;
			}
		}
		if (artifact == null) {
			MessageDialog.openInformation(shell, Messages.wizRunOnServerTitle, Messages.errorNoModules);
			return;
		}
		IModule module = artifact.getModule();
		IServer server = ServerCore.getDefaultServer(module);
		if (server == null) {
			RunOnServerWizard wizard = new RunOnServerWizard(module, mode, artifact);
			if (new WizardDialog(shell, wizard).open() == Window.CANCEL || wizard.getServer() == null)
				return;
			server = wizard.getServer();
			if (wizard.isPreferredServer()) {
				try {
					ServerCore.setDefaultServer(module, server, null);
				} catch (CoreException e) {
					ErrorDialog.openError(shell, Messages.errorDialogTitle, Messages.errorCouldNotSavePreference, e.getStatus());
				}
			}
		}
		IServer target = server;
		IModuleArtifact moduleArtifact = artifact;
		Job job = Job.create(Messages.wizRunOnServerTitle, monitor -> {
			if (!ServerUtil.containsModule(target, module, monitor)) {
				IServerWorkingCopy wc = target.createWorkingCopy();
				ServerUtil.modifyModules(wc, new IModule[] { module }, new IModule[0], monitor);
				wc.save(false, monitor);
			}
			// Only a stopped server is started here, and one running in another mode is used as it
			// is; the real action offers to restart it in debug mode.
			if (target.getServerState() == IServer.STATE_STOPPED)
				target.synchronousStart(mode, monitor);
			IStatus published = target.publish(IServer.PUBLISH_INCREMENTAL, monitor);
			if (published.getSeverity() == IStatus.ERROR)
				throw new CoreException(published);
			Object launchable = getLaunchable(target, moduleArtifact);
			IClient client = launchable == null ? null : getClient(target, launchable, mode);
			Display.getDefault().asyncExec(() -> {
				if (client == null)
					MessageDialog.openInformation(shell, Messages.wizRunOnServerTitle, Messages.errorNoClient);
				else
					client.launch(target, launchable, mode, ((Server) target).getExistingLaunch());
			});
		});
		job.setUser(true);
		job.schedule();
	}

	/** The launchable of the first launchable adapter that has one for the artifact on the server. */
	private static Object getLaunchable(IServer server, IModuleArtifact artifact) throws CoreException {
		for (ILaunchableAdapter adapter : ServerPlugin.getLaunchableAdapters()) {
			Object launchable = adapter.getLaunchable(server, artifact);
			if (launchable != null)
				return launchable;
		}
		return null;
	}

	/** The first client that supports the server, launchable and mode. */
	private static IClient getClient(IServer server, Object launchable, String mode) {
		for (IClient client : ServerPlugin.getClients()) {
			// The first client that fits is taken here; the real action lets the user pick when
			// several fit.
			if (client.supports(server, launchable, mode))
				return client;
		}
		return null;
	}
}
