package com.obnonor.data.request;

import com.obnonor.data.request.utils.PreferenceStore;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class RequestPlugin extends AbstractUIPlugin
{
    // The plug-in ID
    public static final String PLUGIN_ID = "com.obnonor.data.request";

    // The shared instance
    private static RequestPlugin plugin;
    
    /**
     * The constructor
     */
    public RequestPlugin() 
    {
        // The shared instance is set at construction, so getDefault returns this activator even
        // before start has run.
        plugin = this;
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
     */
    public void start(BundleContext context) throws Exception 
    {
        // The superclass must start first so the bundle and its preference store exist before
        // PreferenceStore.init reads them.
        super.start(context);
        
        // intialize the preference store values
        PreferenceStore.init();
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
     */
    public void stop(BundleContext context) throws Exception 
    {
       // Clearing the shared instance before the superclass stops means getDefault returns null
       // from here on during shutdown.
       plugin = null;
       super.stop(context);
    }

    /**
     * Returns the shared instance
     *
     * @return the shared instance
     */
    public static RequestPlugin getDefault() 
    {
        return plugin;
    }

    /**
     * Returns an image descriptor for the image file at the given
     * plug-in relative path
     *
     * @param path the path
     * @return the image descriptor
     */
    public static ImageDescriptor getImageDescriptor(String path) 
    {
        // The path is resolved relative to this bundle, identified by PLUGIN_ID.
        return AbstractUIPlugin.imageDescriptorFromPlugin(PLUGIN_ID, path);
    }
}
