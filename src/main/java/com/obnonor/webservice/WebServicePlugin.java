package com.obnonor.webservice;

import com.obnonor.webservice.resource.WebserviceProjectResourceListener;
import com.obnonor.webservice.utils.PreferenceStore;

import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The main plugin class to be used in the desktop. This plugin contains
 * the plugin initialization
 * 
 */
public class WebServicePlugin extends AbstractUIPlugin {
	/**
	 * the id of this plugin
	 */
	public static final String PLUGIN_ID = "com.obnonor.webservice";

	/** default instance */
	private static WebServicePlugin plugin;

	/**
	 * The constructor.
	 */
	public WebServicePlugin() {
		super();
		// The shared instance is set here because the platform creates exactly one instance per
		// activation; getDefault() returns null before construction and after stop.
		plugin = this;
	}

	/**
	 * init the preferences and the resource listener
	 */
	public void start(BundleContext context) throws Exception {
		// The superclass must start first so the bundle is ready before the preference store and
		// listener use it.
		super.start(context);

		// init the preference store
		PreferenceStore.init();
		// save changes on webservice project folder
		ResourcesPlugin.getWorkspace().addResourceChangeListener(
				new WebserviceProjectResourceListener(),
				IResourceChangeEvent.POST_CHANGE);

	}

	public void stop(BundleContext context) throws Exception {
		// Cleared before the superclass stops so getDefault() no longer hands out a stopping
		// plugin.
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance.
	 * 
	 * @return the default instance
	 */
	public static WebServicePlugin getDefault() {
		return plugin;
	}

	/**
	 * Returns an image descriptor for the image file at the given plug-in
	 * relative path.
	 * 
	 * @param path
	 *            the path
	 * @return the image descriptor
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		return AbstractUIPlugin
				.imageDescriptorFromPlugin(PLUGIN_ID, path);
	}

}
