// Stand-in for org.eclipse.team.cvs.ui: the served 3.5.0 needs CVS core and JSch bundles the host
//  lacks, so only the members this project calls, written from its callers.
package org.eclipse.team.internal.ccvs.ui;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The CVS UI plug-in: its preference store (node org.eclipse.team.cvs.ui) holds the CVS settings
 * that other plug-ins give defaults to.
 */
public class CVSUIPlugin extends AbstractUIPlugin {

	private static CVSUIPlugin plugin;

	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	public static CVSUIPlugin getPlugin() {
		return plugin;
	}
}
