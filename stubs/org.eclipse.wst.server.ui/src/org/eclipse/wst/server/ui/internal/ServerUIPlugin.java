// Stand-in for org.eclipse.wst.server.ui (not served by any registry):
//  only the members this project calls, written from its callers, over the served wst.server.core.
package org.eclipse.wst.server.ui.internal;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * Activator of the server tools UI; its preferences hold the UI's server settings.
 */
public class ServerUIPlugin extends AbstractUIPlugin {

	private static ServerUIPlugin instance;

	public void start(BundleContext context) throws Exception {
		super.start(context);
		instance = this;
	}

	public void stop(BundleContext context) throws Exception {
		instance = null;
		super.stop(context);
	}

	public static ServerUIPlugin getInstance() {
		return instance;
	}
}
