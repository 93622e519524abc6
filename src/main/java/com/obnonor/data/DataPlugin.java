package com.obnonor.data;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator of the data binding plug-in (Data view, data sources, bindings, formatters and
 * iterators).
 */
public class DataPlugin extends AbstractUIPlugin
{
	// The plug-in ID
	public static final String PLUGIN_ID = "com.obnonor.data";

	// The shared instance
	private static DataPlugin plugin;

	public DataPlugin()
	{
		// The constructor sets the shared instance, so getDefault() works before start() runs.
		// After stop() it returns null until a new instance is constructed.
		plugin = this;
	}

	public void start(BundleContext context) throws Exception
	{
		super.start(context);
	}

	public void stop(BundleContext context) throws Exception
	{
		// Cleared before the superclass stops, so no caller gets this instance once it is shutting
		// down.
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 */
	public static DataPlugin getDefault()
	{
		return plugin;
	}

	/**
	 * Returns an image descriptor for the image file at the given plug-in relative path
	 */
	public static ImageDescriptor getImageDescriptor(String path)
	{
		return AbstractUIPlugin.imageDescriptorFromPlugin(PLUGIN_ID, path);
	}
}
