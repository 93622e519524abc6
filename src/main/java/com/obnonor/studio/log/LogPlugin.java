package com.obnonor.studio.log;

import com.obnonor.studio.log.console.LogConsole;

import java.io.File;
import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The main plugin class to be used in the desktop.
 */
public class LogPlugin extends AbstractUIPlugin {
	//The shared instance.
	private static LogPlugin plugin;
	private LogConsole console;

	public static final String PLUGIN_ID = "com.obnonor.log";
	public static final String ICON_PATH = "$nl$/icons/full/";

	/**
	 * The constructor.
	 */
	public LogPlugin() {
		super();
		// Set on construction, not in start(), so getDefault() works before activation; stop()
		// clears it again.
		plugin = this;
	}

	/**
	 * This method is called upon plug-in activation
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
		console = new LogConsole();
		// Consumers are read from the extension registry here, so nothing reaches a consumer until
		// the plugin has started.
		Logger.loadConfiguration();
	}

	/**
	 * This method is called when the plug-in is stopped
	 */
	public void stop(BundleContext context) throws Exception {
		super.stop(context);
		// Logger.shutdown() blocks until the queue thread has destroyed every consumer, so the
		// console is shut down only afterwards.
		Logger.shutdown();
		if( console != null ) {
			console.shutdown();
		}
		plugin = null;
	}

	/**
	 * Returns the shared instance.
	 */
	public static LogPlugin getDefault() {
		return plugin ;
	}
	
	private static URL getImageUrl(String imageName) {
		return FileLocator.find(
				Platform.getBundle(PLUGIN_ID), 
				new Path(ICON_PATH + imageName),null);
	}
	
	public static ImageDescriptor getImageDescriptor(String imageName) {
		return ImageDescriptor.createFromURL(getImageUrl(imageName));	
	}
	
	public LogConsole getConsole() {
		return console;
	}
	
	/**
	 * Returns the active workbench window
	 * 
	 * @return the active workbench window
	 */
	public static IWorkbenchWindow getActiveWorkbenchWindow() {
		// Throws if called after stop(), since getDefault() is then null.
		return getDefault().getWorkbench().getActiveWorkbenchWindow();
	}
	
	  /**
	   * Returns the active shell.
	   * 
	   * @return the active shell or <code>null</code> if there is no
	   * active workbench window
	   */
	  public static Shell getShell() {
	    // Looked up twice; the second call may see a different window than the one tested.
	    if (getActiveWorkbenchWindow() != null) {
	      return getActiveWorkbenchWindow().getShell();
	    }
	    return null;
	  }
	  
	  public static String getPluginDirectory() {
			 String result = "";
			 
			 try {
				 // Resolves the bundle root to a local file path; a trailing separator is added so
				 // callers can append names directly.
				 result = FileLocator.resolve(plugin.getBundle().getEntry("/")).getFile();
			     if (result != null && !result.endsWith(File.separator) && !result.endsWith("/")) {
			    	   result += File.separator;
			     }
			 }
			 catch (Exception ex) {
				 // On failure the empty string is returned rather than an exception.
				 ex.printStackTrace();
			  }
			 
			 return result;
		 }
}
