/*
 * Eclipse UI plugin activator that keeps the running instance in a static field between start and
 * stop, so static helpers can reach the bundle.
 */
package com.obnonor.licensing;

import java.io.File;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class LicensingPlugin extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "com.obnonor.licensing";
	private static LicensingPlugin plugin;

	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	public static String getPluginDirectory() {
		String directory = "";
		try {
			// Any failure while resolving the bundle root, including a call before start while
			// plugin is still null, is swallowed and returns the empty string.
			directory = FileLocator.resolve(plugin.getBundle()
					.getEntry("/")).getFile();
			// Both separators are accepted because a resolved URL path uses "/" while
			// File.separator may be "\"; callers append file names directly.
			if (directory != null && !directory.endsWith(File.separator)
					&& !directory.endsWith("/")) {
				directory += File.separator;
			}
		} catch (Exception e) {
			// do nothing
		}
		return directory;
	}

	public static LicensingPlugin getDefault() {
		return plugin;
	}
}
