package com.obnonor.desktop;

import com.obnonor.desktop.utils.PreferenceStore;

import java.io.File;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * This plugin class provides the plumbing and entry points for the Obnonor
 * desktop client support.
 */
public class DesktopPlugin extends AbstractUIPlugin {

	/** This plugin's ID */
	public static final String ID = "com.obnonor.desktop";

	/**
	 * Set by the constructor and cleared in stop, so it is null before the framework creates the
	 * plugin and after it stops; callers of the static helpers depend on that window.
	 */
	private static DesktopPlugin _plugin;

	/**
	 * Creates a new DesktopPlugin instance
	 */
	public DesktopPlugin() {
		_plugin = this;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Runs after super.start so the bundle is fully started before the preference store is set
		// up.
		PreferenceStore.init();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		super.stop(context);
		// Cleared after super.stop so later static calls see null rather than a stopped instance.
		_plugin = null;
	}

	/**
	 * Returns the shared instance.
	 */
	public static DesktopPlugin getDefault() {
		return _plugin;
	}

	/**
	 * Returns an image descriptor for the image file at the given plug-in
	 * relative path
	 * 
	 * @param path
	 *            the path
	 * @return the image descriptor
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		return imageDescriptorFromPlugin(ID, path);
	}

	/**
	 * @return path to the plugin's install directory
	 */
	public static String getPluginDirectory() {
		String path = "";
		try {
			// Resolves the bundle root to a local file path; throws if the plugin is not started,
			// in which case the empty string is returned.
			path = FileLocator.resolve(_plugin.getBundle().getEntry("/"))
					.getFile();
			// ensure "/" or "\"
			if (path != null && !path.endsWith(File.separator)
					&& !path.endsWith("/"))
				path = path + File.separator;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returns either "" or a path ending in a separator, so callers can append a file name
		// directly.
		return path;
	}
}
