// Stand-in for org.eclipse.jst.server.tomcat.core (not served by any registry):
//  only the members this project calls, written from its callers, and what the server core
//  needs to start, publish to and stop the host (TomcatHost, a plain HTTP process).
package org.eclipse.jst.server.tomcat.core.internal;

import java.io.File;
import java.io.IOException;
import java.net.Socket;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IDebugEventSetListener;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.wst.common.componentcore.ComponentCore;
import org.eclipse.wst.common.componentcore.resources.IVirtualComponent;
import org.eclipse.wst.server.core.IModule;
import org.eclipse.wst.server.core.IServer;
import org.eclipse.wst.server.core.model.IModuleResourceDelta;
import org.eclipse.wst.server.core.model.ServerBehaviourDelegate;
import org.eclipse.wst.server.core.util.PublishUtil;
import org.osgi.framework.FrameworkUtil;

/**
 * Behaviour of a Tomcat server: the server's working directory holds webapps/&lt;context root&gt;,
 * one folder a published module, which the host process serves on the server's HTTP port.
 */
public class TomcatServerBehaviour extends ServerBehaviourDelegate {

	private static final String PLUGIN_ID = "org.eclipse.jst.server.tomcat.core"; //$NON-NLS-1$

	private IProcess process;

	/** The server's working directory in the workspace metadata. */
	public IPath getTempDirectory() {
		return super.getTempDirectory();
	}

	/** The folder the host serves: one sub-folder a module, named after its context root. */
	public IPath getWebappsDirectory() {
		return getTempDirectory().append("webapps"); //$NON-NLS-1$
	}

	/** Starts the host process on the server's port; the server is started once the port answers. */
	void start(ILaunch launch, String mode) throws CoreException {
		setServerRestartState(false);
		setServerState(IServer.STATE_STARTING);
		setMode(mode);
		final int port = ((TomcatServer) getServer().loadAdapter(TomcatServer.class, null)).getPort();
		File webapps = getWebappsDirectory().toFile();
		webapps.mkdirs();
		String java = new File(System.getProperty("java.home"), "bin/java").getAbsolutePath(); //$NON-NLS-1$ //$NON-NLS-2$
		String classpath;
		try {
			classpath = FileLocator.getBundleFileLocation(FrameworkUtil.getBundle(getClass())).get().getAbsolutePath();
		} catch (RuntimeException e) {
			setServerState(IServer.STATE_STOPPED);
			throw new CoreException(new Status(IStatus.ERROR, PLUGIN_ID, "The host's classes cannot be found.", e)); //$NON-NLS-1$
		}
		String[] command = { java, "-cp", classpath, "org.eclipse.jst.server.tomcat.core.internal.TomcatHost", String.valueOf(port), webapps.getAbsolutePath() }; //$NON-NLS-1$ //$NON-NLS-2$
		Process p = DebugPlugin.exec(command, webapps);
		final IProcess started = DebugPlugin.newProcess(launch, p, getServer().getName());
		process = started;
		DebugPlugin.getDefault().addDebugEventListener(new IDebugEventSetListener() {
			public void handleDebugEvents(DebugEvent[] events) {
				for (DebugEvent event : events) {
					if (event.getSource() == started && event.getKind() == DebugEvent.TERMINATE) {
						DebugPlugin.getDefault().removeDebugEventListener(this);
						if (process == started)
							process = null;
						setServerState(IServer.STATE_STOPPED);
					}
				}
			}
		});
		Thread ping = new Thread("Waiting for " + getServer().getName()) { //$NON-NLS-1$
			public void run() {
				while (!started.isTerminated()) {
					try (Socket socket = new Socket("localhost", port)) { //$NON-NLS-1$
						setServerState(IServer.STATE_STARTED);
						return;
					} catch (IOException e) {
						try {
							Thread.sleep(200);
						} catch (InterruptedException ie) {
							return;
						}
					}
				}
			}
		};
		ping.setDaemon(true);
		ping.start();
	}

	/**
	 * The force flag is ignored and the process is always killed, unlike the real Tomcat
	 * behaviour, which kills only when forced and otherwise runs Tomcat's shutdown command.
	 */
	public void stop(boolean force) {
		IProcess running = process;
		if (running == null || running.isTerminated()) {
			setServerState(IServer.STATE_STOPPED);
			return;
		}
		setServerState(IServer.STATE_STOPPING);
		try {
			running.terminate();
		} catch (CoreException e) {
			setServerState(IServer.STATE_STOPPED);
		}
	}

	/** Copies the module's files to webapps/&lt;context root&gt;, or removes them with the module. */
	protected void publishModule(int kind, int deltaKind, IModule[] module, IProgressMonitor monitor) throws CoreException {
		IModule web = module[module.length - 1];
		IPath dir = getWebappsDirectory().append(getContextRoot(web));
		IStatus[] result;
		if (deltaKind == REMOVED)
			result = PublishUtil.deleteDirectory(dir.toFile(), monitor);
		else
			result = PublishUtil.publishSmart(getResources(module), dir, monitor);
		if (result != null && result.length > 0)
			throw new CoreException(new MultiStatus(PLUGIN_ID, 0, result, "Publishing " + web.getName() + " failed.", null)); //$NON-NLS-1$ //$NON-NLS-2$
		setModulePublishState(module, IServer.PUBLISH_STATE_NONE);
		// the container reads WEB-INF (web.xml, classes, lib) only when it starts: a change there wants a restart
		if (deltaKind == CHANGED && getServer().getServerState() == IServer.STATE_STARTED)
			for (IModuleResourceDelta delta : getPublishedResourceDelta(module))
				if ("WEB-INF".equals(delta.getModuleResource().getName())) //$NON-NLS-1$
					setServerRestartState(true);
	}

	/** The module's context root, or its name when its project sets none. */
	static String getContextRoot(IModule module) {
		IVirtualComponent component = module.getProject() == null ? null : ComponentCore.createComponent(module.getProject());
		String root = component == null ? null : component.getMetaProperties().getProperty("context-root"); //$NON-NLS-1$
		return root == null || root.length() == 0 ? module.getName() : root;
	}
}
