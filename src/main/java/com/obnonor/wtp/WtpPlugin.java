package com.obnonor.wtp;

import com.obnonor.arex.utils.ObnonorArexWorkbenchListener;
import com.obnonor.common.servers.ServerManager;
import com.obnonor.wtp.listeners.RestartServerListener;
import com.obnonor.wtp.utils.PreferenceStore;
import com.obnonor.wtp.utils.ValidationUtil;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.team.internal.ccvs.ui.CVSUIPlugin;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.internal.ide.IDEWorkbenchPlugin;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.wst.server.core.internal.ResourceManager;
import org.eclipse.wst.server.ui.internal.ServerUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The main plugin class to be used in the desktop.
 */
public class WtpPlugin extends AbstractUIPlugin
implements IStartup {
	public static final String ID = "com.obnonor.wtp";
	//The shared instance.
	private static WtpPlugin _plugin;

	//The constructor.
	public WtpPlugin() {
		// The shared instance is set here rather than in start(), so getDefault() works before
		// activation.
		super();
		_plugin = this;
		PreferenceStore.init();
	}

	/**
	 * This method is called upon plug-in activation
	 */
    public void start(BundleContext context) throws Exception
    {
        // Preferences are initialized again on activation, after the constructor's call.
        super.start( context );
        
		// initialize the preferences
		PreferenceStore.init();

		// load the servers
		ResourceManager.getInstance().getServers();
    }
    
    public void stop(BundleContext context) throws Exception
    {
        super.stop( context );
		// getDefault() returns null after the plug-in stops.
		_plugin = null;
    }
    
	/**
	 * Returns the shared instance.
	 */
	public static WtpPlugin getDefault() {
		return _plugin;
	}

	     // Returns the image descriptor with the given relative
	     // path.
	    public static ImageDescriptor getImageDescriptor( String path )
	    {
			     // Paths are resolved inside this plug-in's bundle, identified by ID.
			     return AbstractUIPlugin.imageDescriptorFromPlugin( ID, path );    
			    }
			            
	/* (non-Javadoc)
	 * @see org.eclipse.ui.IStartup#earlyStartup()
	 */
	public void earlyStartup() {
		/** 
		 * Disable JSLint validation.
		 */
		ValidationUtil.disableJSLintValidator();
        
		// add the restart event on server listener
		ServerManager.getInstance().addRestartServer(new RestartServerListener());

		// do not prune empty directories by default in CVS
		CVSUIPlugin.getPlugin().getPreferenceStore()
		.setDefault("pref_prune_empty_directories", false);
		
		// set the default server restart preference
		ServerUIPlugin.getInstance()
				.getPluginPreferences().setDefault(
						"restart", 1);

		// always switch perspective on project creation
		IDEWorkbenchPlugin.getDefault().getPreferenceStore()
			.setDefault("SWITCH_PERSPECTIVE_ON_PROJECT_CREATION", 
			"always");
		// Requires the workbench to be running, which holds when earlyStartup is invoked.
		getWorkbench().addWorkbenchListener(new ObnonorArexWorkbenchListener());
	}
	

}
