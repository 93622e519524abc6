package com.obnonor.common;

import com.obnonor.common.utils.ObnonorImages;
import com.obnonor.common.utils.PluginPreferenceStore;
import com.obnonor.licensing.Messages;
import com.obnonor.licensing.dialogs.EnterLicenseDialog;
import com.obnonor.licensing.utils.LicenseManager;

import java.io.File;
import java.net.URL;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.update.configurator.ConfiguratorUtils;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleEvent;
import org.osgi.framework.BundleListener;

/**
 * Activator for the common plugin. The constructor publishes the shared instance and prepares the
 * preference store, resource bundle and images before start() runs, so the static helpers below
 * can be used early.
 */
public class ObnonorCommonPlugin extends AbstractUIPlugin {

	/**Plugin Id*/
	public static final String PLUGIN_ID = "com.obnonor.common"; //$NON-NLS-1$

	/**Eclipse WebTools project nature id*/																		    //$NON-NLS-1$
	public static final String WEB_TOOLS_PROJECT_NATURE_ID = "org.eclipse.wst.common.modulecore.ModuleCoreNature";

	/**Eclipse WebTools Project Plugin id*/																	    //$NON-NLS-1$
	public static final String WEB_TOOL_PROJECT_PLUGIN_ID = "org.eclipse.wst";

	/**Eclipse JavaEMFNature id*/																				    //$NON-NLS-1$
	public static final String JAVA_EMF_NATURE_ID = "org.eclipse.jem.workbench.JavaEMFNature";

	/**Project type key*/
	public static final String PROJECT_TYPE_KEY = "projectType"; //$NON-NLS-1$
	
	/**Project type creating*/
	public static final String PROJECT_TYPE_CREATING = "creating"; //$NON-NLS-1$
	
	/**Project type created*/
	public static final String PROJECT_TYPE_CREATED = "created"; //$NON-NLS-1$

	//The shared instance.
	private static ObnonorCommonPlugin _plugin;

	//Resource bundle.
	private ResourceBundle _resourceBundle;
	private ResourceBundle _pluginResourceBundle = null;
	
	private static boolean _bIsObnonorStudio = false;	
    
	//The flag if the workbench is opened
	public static boolean _bWorkbenchOpened = false;
	
	//Bundle listener to listen for bundle start event
	private BundleListener bundleListener;

	/**
	 * The constructor.
	 */
	public ObnonorCommonPlugin() {
		
		super();
		
		// Every static helper reads _plugin, so it must be assigned before anything else in the
		// constructor can call back into this class.
		_plugin = this;

		//Create Obnonor Define preference store, at this time, the plugin is not created.
		PluginPreferenceStore.init(ConfiguratorUtils.getCurrentPlatformConfiguration()
					.getPrimaryFeatureIdentifier());
		try {
		
			// If "resources" cannot be found, the field stays null and getResourceString returns
			// "" for every key instead of throwing.
			_resourceBundle = ResourceBundle.getBundle("resources");
			
		} catch (MissingResourceException x) {
			
			_resourceBundle = null;
			
		}
		
		//Initialize obnonor image registry.
		ObnonorImages.init();
		
	}

	public void start(final BundleContext context) throws Exception {
		
		super.start(context);
		// The license check waits until the framework reports this bundle as STARTED rather than
		// running inside start(). The listener then removes itself, so the check runs once per
		// activation.
		bundleListener = new BundleListener() {
			
			public void bundleChanged(BundleEvent event) {
				
				// Events for other bundles, or other event types for this bundle, are ignored.
				if (event.getBundle() == getBundle() && event.getType() == BundleEvent.STARTED) {
					checkStudioLicense();
					context.removeBundleListener(this);
				}
				
			}
			
		};
		
		context.addBundleListener(bundleListener);

	}
	
	/**
	 * Checks run in a fixed order: a missing license first, then an invalid one, then an expired
	 * one; invalid and expired show the same message. Only a valid, unexpired license with 0 to 60
	 * days left gets a reminder. For example, 30 days left shows limitedLicenseMsg plus
	 * expiringTips with 30, while 61 days shows nothing.
	 */
	private void checkStudioLicense() {
		
		LicenseManager manager = LicenseManager.getInstance();
		boolean licenseExist = manager.isLicenseFound();
		boolean valid = manager.isValid();
		if (!licenseExist) {
			
			showLicenseDialog(Messages.getLocalString("licenseNotFoundMsg"));
			
		} else if (!valid) {
			
			showLicenseDialog(Messages.getLocalString("licenseExpMsg"));
			
		} else {
			
			boolean expired = manager.isExpired();
			int expiringDays = manager.getExpiredDays();
			if (expired) {
				
				showLicenseDialog(Messages.getLocalString("licenseExpMsg"));
				
			} else if (expiringDays >= 0 && expiringDays <= 60) {
				
				showLicenseDialog(Messages.getLocalString("limitedLicenseMsg") + "\n" + 
						Messages.getLocalString("expiringTips", new Object[] {expiringDays}));
				
			}
			
		}
		
	}
	
	/**
	 * syncExec runs the dialog on the UI thread and blocks the caller until it closes, because
	 * bundle events may arrive on another thread. If no shell is active, a temporary one is
	 * created and disposed afterwards.
	 */
	private void showLicenseDialog(final String message) {
		
		Display display = Display.getDefault();
		display.syncExec(new Runnable() {

			public void run() {

				Shell defaultShell = getStandardDisplay().getActiveShell();
				boolean created = false;
				if (defaultShell == null) {
					
					created = true;
					defaultShell = new Shell();
					
				}
				
				if (defaultShell != null) {
					
					EnterLicenseDialog dialog = new EnterLicenseDialog(defaultShell, message);
					dialog.open();
					
				}
				
				if (created) {
					defaultShell.dispose();
				}
				
			}
			
		});
		
	}
	
	public void stop(BundleContext context) throws Exception {

		try {
			
			// The listener may already have removed itself. In OSGi, removing a listener that is
			// not registered has no effect.
			if (bundleListener != null) {
				context.removeBundleListener(bundleListener);
			}
			
		} finally {
		
			// Kept in finally so plugin shutdown still completes if removing the listener throws.
			super.stop(context);
			
		}

	}

	/**
	 * Returns the shared instance.
	 */
	public static ObnonorCommonPlugin getDefault() {
		
		return _plugin;
		
	}

	/**
	 * Returns the plugin's resource bundle,
	 */
	public ResourceBundle getResourceBundle() {
		
		return _resourceBundle;
		
	}
	
	/**
	 * Get the plugin directory to locate more things
	 *
	 * @return String
	 */
	public static String getPluginDirectory() {

		// Returns "" when the lookup fails. Otherwise the path always ends with a separator, e.g.
		// "/opt/eclipse/plugins/com.obnonor.common/".
		String sPluginDirectory = ""; //$NON-NLS-1$
		
		try {
			
			URL url = _plugin.getBundle().getEntry("/");
			url = FileLocator.resolve(url);

			sPluginDirectory = url.getFile();
			// Both separators are checked because URL paths use '/' even where File.separator is
			// '\'.
			if (sPluginDirectory != null && !sPluginDirectory.endsWith(File.separator)
					&& !sPluginDirectory.endsWith("/")) {
				sPluginDirectory += File.separator;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return sPluginDirectory;
	}
	
	/**
	 * Get the plugin version 
	 *
	 * @return String
	 */
	public static String getPluginVersion(){
		// Stays "" on failure; the header lookup yields null when the manifest has no
		// Bundle-Version.
		String sPluginVersion = ""; //$NON-NLS-1$
		
		try {
			
			sPluginVersion = _plugin.getBundle().getHeaders().get("Bundle-Version");

		} catch (Exception e) {
			e.printStackTrace();
		}
		return sPluginVersion;
	}

	/**
	 * Gets the resource string associated with the specified key. This method returns the formatted string a resource
	 * bundle.
	 */
	public static String getResourceString(String key) {

		ResourceBundle bundle = com.obnonor.common.ObnonorCommonPlugin.getDefault().getResourceBundle();

		try {
			// A missing bundle gives "" and a missing key gives the key itself, so callers never
			// get an exception.
			return (bundle == null) ? "" : bundle.getString(key);
		} catch (MissingResourceException x) {
			return key;
		}

	}

	/**
	 * Returns the plugin.properties resource bundle.	 
	 */
	public ResourceBundle getPluginResourceBundle() {
		try {
		
			// Loaded once and cached. A failed lookup leaves the field null, so it is retried on
			// the next call.
			if (_pluginResourceBundle == null){ 
				_pluginResourceBundle = PropertyResourceBundle.getBundle("plugin");
			}
		} catch (MissingResourceException x) {
			
			_pluginResourceBundle = null;
			
		}
		
		return _pluginResourceBundle;
	}

	/**
	 * Gets the resource string associated with the specified key. This method returns the formatted string found in
	 * properties file associated with plugin.
	 */
	public static String getPluginResourceString(String key) {
		
		ResourceBundle bundle = com.obnonor.common.ObnonorCommonPlugin.getDefault().getPluginResourceBundle();

		try {
			return (bundle == null) ? "" : bundle.getString(key);
		} catch (MissingResourceException x) {
			return key;
		}

	}
	
	/**
	 * Returns an image descriptor for the image file at the given plug-in relative path.
	 * 
	 * @param path Path of image file associated with this plugin
	 * @return an image descriptor
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		
		URL entry = Platform.getBundle(PLUGIN_ID).getEntry(path);
		if (entry != null) {
	        return ImageDescriptor.createFromURL(entry);
		}
		// Null when the path is not an entry of this bundle.
		return null;
		
	}
	
	/**
	 * Returns a url for the given plug-in relative path.
	 * 
	 * @param path Path associated with this plugin
	 * @return a URL
	 */
	public static URL getEntry(String path){
		return Platform.getBundle(PLUGIN_ID).getEntry(path);
	}

	/**
	 * Returns if this is Obnonor Studio product
	 * 
	 * @return if this is Obnonor Studio product
	 */
	public static boolean isObnonorStudio() {
		
		return _bIsObnonorStudio;
		
	}

	/**
	 * Gets a preference String property for the given property key. used by classes outside this package.
	 */
	public static String getPreferencesPropertyString(String propertyKey) {

		return getDefault().getPreferenceStore().getString(propertyKey);

	}

	/**
	 * Gets a preference int property for the given property key.
	 */
	public static int getPreferencesPropertyInt(String propertyKey) {

		// The int is read as a long and narrowed, matching setPreferencesPropertyInt, which stores
		// it widened. Values outside the int range wrap.
		return (int) getDefault().getPreferenceStore().getLong(propertyKey);

	}

	/**
	 * Gets a preference boolean property for the given property key.
	 */
	public static boolean getPreferencesPropertyBoolean(String propertyKey) {

		return getDefault().getPreferenceStore().getBoolean(propertyKey);

	}

	/**
	 * Sets a String preference property for the given property key.used by classes outside this package.
	 */
	public static void setPreferencesPropertyString(String propertyKey, String state) {

		// This writes the key's default, not its current value. A value already set explicitly in
		// the store is still what the getters return.
		getDefault().getPreferenceStore().setDefault(propertyKey, state);

	}

	/**
	 * Sets a int preference property for the given property key.
	 */
	public static void setPreferencesPropertyInt(String propertyKey, int state) {

		getDefault().getPreferenceStore().setDefault(propertyKey, (long) state);

	}

/**
	 * Convenience method to return whether the Eclipse WebTools Project Plugin (org.eclipse.wst) is present or not.
	 *
	 * @return
	 */
	public static boolean isWebToolProjectPluginPresent() {
		
		// This is only a presence check: getBundle returns null when no bundle with that symbolic
		// name is installed.
		Bundle bundle = Platform.getBundle(WEB_TOOL_PROJECT_PLUGIN_ID);
		
		return (bundle != null);
		
	}
	

	/**
	 * Convenience method to return the active workbench window.
	 *
	 * @return
	 */
	public static IWorkbenchWindow getActiveWorkbenchWindow() {
		
		//Return the active workbench window
		return getDefault().getWorkbench().getActiveWorkbenchWindow();

	}

	/**
	 * Convenience method to return the active workbench shell.
	 *
	 * @return
	 */
	public static Shell getShell() {
		
		if (getActiveWorkbenchWindow() != null) {
			
			return getActiveWorkbenchWindow().getShell();
			
		}
		
		return null;
		
	}

	/**
	 * Convenience method to return the active workbench display.
	 *
	 * @return
	 */
	public static Display getDisplay(){
		
		if(getShell() != null){
			return getShell().getDisplay();
		}else{
			// With no active workbench window, this falls back to the default display.
			return Display.getDefault();
		}
	}

	/**
	 * Return the shell of the active workbench window, or null if there is no active workbench window.
	 *
	 */
	public static Shell getActiveWorkbenchShell(){
		
		IWorkbenchWindow window = getActiveWorkbenchWindow();
		
		if(window != null){
			return window.getShell();
		}
		
		return null;
		
	}

	/**
	 * Create a status instance with error status type and the given message.
	 *
	 * @param message
	 * @return
	 */
	public static IStatus createErrorStatus(String message){
		return createErrorStatus(message, null);
	}

	/**
	 * Create a status instance with error status type and the given message and exception.
	 *
	 * @param message
	 * @param exception
	 * @return
	 */
	public static IStatus createErrorStatus(String message, Exception exception){
		// Code 0 is used for every error status built here.
		return new Status(Status.ERROR, PLUGIN_ID, 0, message, exception);
	}
	
  
	  /**
	   * Gets the standard display to be used for the workbench.
	   * 
	   * @return the display
	   */
	 
	public static Display getStandardDisplay() {
		
		 Display display;
		 
		 // getCurrent is null when called off a UI thread, hence the fallback to the default
		 // display.
		 display = Display.getCurrent();
		 if (display == null)
			display = Display.getDefault();
		 
		 return display;
		 
	}
	
}
