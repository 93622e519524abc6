// Stand-in for org.eclipse.jst.server.tomcat.core (not served by any registry): the server the
//  server core makes of the Tomcat server type; it takes web modules and has one HTTP port.
package org.eclipse.jst.server.tomcat.core.internal;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.wst.server.core.IModule;
import org.eclipse.wst.server.core.ServerPort;
import org.eclipse.wst.server.core.model.ServerDelegate;

/**
 * A Tomcat server: web modules only, each a root module, served on the HTTP port (attribute
 * "port", 8080 unless set).
 */
public class TomcatServer extends ServerDelegate {

	public static final String PORT = "port"; //$NON-NLS-1$

	private static final String WEB = "jst.web"; //$NON-NLS-1$

	public int getPort() {
		return getAttribute(PORT, 8080);
	}

	public void setDefaults(IProgressMonitor monitor) {
		setAttribute(PORT, 8080);
	}

	/**
	 * Only the module type is checked; the real Tomcat server also rejects web module versions
	 * beyond what its Tomcat version can run.
	 */
	public IStatus canModifyModules(IModule[] add, IModule[] remove) {
		if (add != null) {
			for (IModule module : add) {
				if (!WEB.equals(module.getModuleType().getId()))
					return new Status(IStatus.ERROR, "org.eclipse.jst.server.tomcat.core", module.getName() + " is not a web module."); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		return Status.OK_STATUS;
	}

	public IModule[] getChildModules(IModule[] module) {
		return new IModule[0];
	}

	public IModule[] getRootModules(IModule module) throws CoreException {
		IStatus status = canModifyModules(new IModule[] { module }, null);
		if (!status.isOK())
			throw new CoreException(status);
		return new IModule[] { module };
	}

	public void modifyModules(IModule[] add, IModule[] remove, IProgressMonitor monitor) throws CoreException {
		// the server core keeps the server's module list
	}

	public ServerPort[] getServerPorts() {
		return new ServerPort[] { new ServerPort("http", "HTTP", getPort(), "http") }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
