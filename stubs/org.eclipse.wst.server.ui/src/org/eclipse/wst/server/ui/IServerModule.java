// Stand-in for org.eclipse.wst.server.ui (not served by any registry):
//  only the members this project calls, written from its callers, over the served wst.server.core.
package org.eclipse.wst.server.ui;

import org.eclipse.wst.server.core.IModule;
import org.eclipse.wst.server.core.IServer;

/**
 * A module as deployed on a server: the server and the module path (parent modules first).
 */
public interface IServerModule {

	IServer getServer();

	IModule[] getModule();
}
