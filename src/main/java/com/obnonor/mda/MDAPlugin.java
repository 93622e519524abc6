package com.obnonor.mda;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator of the MDA code generation plug-in; its image registry holds the images of
 * MDAPluginImages.
 */
public class MDAPlugin extends AbstractUIPlugin {

	// The plug-in ID
	public static final String PLUGIN_ID = "com.obnonor.mda";

	// The shared instance
	private static MDAPlugin plugin;

	public MDAPlugin() {
		plugin = this;
	}

	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 */
	public static MDAPlugin getDefault() {
		return plugin;
	}
}
