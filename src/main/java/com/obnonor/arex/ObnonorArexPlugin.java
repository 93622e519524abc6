package com.obnonor.arex;

import com.obnonor.arex.resource.ObnonorProjectResourceListener;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * Activator of the Ajax (Arex) plugin.
 */
public class ObnonorArexPlugin extends AbstractUIPlugin {

	/** This plugin's ID */
	public static final String PLUGIN_ID = "com.obnonor.arex"; //$NON-NLS-1$

	//The shared instance.
	private static ObnonorArexPlugin _plugin;

	public ObnonorArexPlugin() {
		super();
		// The constructor publishes the shared instance, so getDefault() answers from the moment
		// the bundle is created, even before start() runs.
		_plugin = this;
	}

	/** Keeps the projects' client documents and plugin libraries in step with the workspace. */
	private final ObnonorProjectResourceListener _resourceListener = new ObnonorProjectResourceListener();

	public void start(BundleContext context) throws Exception {
		super.start(context);
		// The listener is added only after super.start(), so the plugin is fully started when the
		// first resource change arrives.
		ResourcesPlugin.getWorkspace().addResourceChangeListener(_resourceListener);
	}

	public void stop(BundleContext context) throws Exception {
		// The listener is removed before the instance is cleared, so no resource event reaches a
		// plugin whose getDefault() already returns null.
		ResourcesPlugin.getWorkspace().removeResourceChangeListener(_resourceListener);
		_plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance.
	 */
	public static ObnonorArexPlugin getDefault() {
		return _plugin;
	}

	/**
	 * Returns an image descriptor for the image file at the given plug-in relative path.
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		return imageDescriptorFromPlugin(PLUGIN_ID, path);
	}
}
