package com.obnonor.validator;

import com.obnonor.validator.utils.PreferenceStore;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The main plugin class to be used in the desktop.
 */

public class ValidatorPlugin extends AbstractUIPlugin {
	public static final String PLUGIN_ID = "com.obnonor.validator";

	//The shared instance.
	private static ValidatorPlugin plugin;

	public ValidatorPlugin() {
			super();
		// The platform creates this class once per bundle, so the last constructed instance
		// becomes the shared one returned by getDefault().
		plugin = this;
	}

	/**
	 * This method is called upon plug-in activation
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);

		// Loads the read-only resource bundle after the superclass has set up the bundle, so the
		// PreferenceStore getters work once the plugin is active.
		PreferenceStore.init();
	}

	/**
	 * This method is called when the plug-in is stopped
	 */
	public void stop(BundleContext context) throws Exception {
		// Cleared before the superclass stops, so getDefault() returns null from this point on.
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance.
	 */
	public static ValidatorPlugin getDefault() {
		return plugin;
	}

	/**
	 * Returns an image descriptor for the image file at the given plug-in relative path
	 *
	 * @param path the path
	 * @return the image descriptor
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		return imageDescriptorFromPlugin(PLUGIN_ID, path);
	}
}
