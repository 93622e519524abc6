// Stand-in for org.eclipse.jst.server.tomcat.core (not served by any registry):
//  only the members this project calls, written from its callers.
package org.eclipse.jst.server.tomcat.core.internal;

import org.eclipse.core.runtime.IPath;
import org.eclipse.wst.server.core.model.ServerBehaviourDelegate;

/**
 * Behaviour of a Tomcat server: the part the project reads is the server's working directory.
 * No Tomcat server type is defined by the stand-in, so the class is only a type to adapt to.
 */
public abstract class TomcatServerBehaviour extends ServerBehaviourDelegate {

	/** The server's working directory in the workspace metadata. */
	public IPath getTempDirectory() {
		return super.getTempDirectory();
	}
}
