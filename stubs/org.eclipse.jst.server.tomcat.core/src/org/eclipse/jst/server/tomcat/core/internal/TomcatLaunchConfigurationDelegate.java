// Stand-in for org.eclipse.jst.server.tomcat.core (not served by any registry): the launch the
//  server core runs to start a Tomcat server.
package org.eclipse.jst.server.tomcat.core.internal;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.LaunchConfigurationDelegate;
import org.eclipse.wst.server.core.IServer;
import org.eclipse.wst.server.core.ServerUtil;

/**
 * Starts the host process of the server the configuration names. Run and debug start it alike:
 * the host runs no user code to debug.
 */
public class TomcatLaunchConfigurationDelegate extends LaunchConfigurationDelegate {

	public void launch(ILaunchConfiguration configuration, String mode, ILaunch launch, IProgressMonitor monitor) throws CoreException {
		IServer server = ServerUtil.getServer(configuration);
		if (server == null)
			throw new CoreException(new Status(IStatus.ERROR, "org.eclipse.jst.server.tomcat.core", "The launch names no server.")); //$NON-NLS-1$ //$NON-NLS-2$
		TomcatServerBehaviour behaviour = (TomcatServerBehaviour) server.loadAdapter(TomcatServerBehaviour.class, monitor);
		behaviour.start(launch, mode);
	}
}
