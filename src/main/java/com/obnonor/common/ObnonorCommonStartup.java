package com.obnonor.common;

import org.eclipse.ui.IStartup;

/**
 * Registered with org.eclipse.ui.startup so that this plugin is activated when the workbench has
 * started; ObnonorCommonPlugin then runs its licence check once the bundle is STARTED.
 */
public class ObnonorCommonStartup implements IStartup {

	/**
	 * The workbench calls this on a background thread after start-up.
	 */
	public void earlyStartup() {
		// Loading this class activates the plugin; there is nothing more to do.
	}
}
