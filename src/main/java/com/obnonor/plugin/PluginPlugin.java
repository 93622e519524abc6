/*
 * Eclipse UI plug-in activator that holds the shared instance and prepares shared resources. The
 * constructor records the instance that getDefault returns, start initializes PluginDefaults,
 * PluginInfoManager and the two default image descriptors, and stop clears the instance again.
 * earlyStartup registers a workspace listener once the workbench is up. Static helpers load images
 * from this bundle, write error entries to the plug-in log, and lazily load one plugin manifest
 * schema, which is cached in a static field for the whole plug-in rather than per project.
 */
package com.obnonor.plugin;

import com.obnonor.common.natures.PluginProjectSettings;
import com.obnonor.common.utils.PluginPreferenceStore;
import com.obnonor.common.utils.SafeMessageDialog;
import com.obnonor.common.xml.SchemaParser;
import com.obnonor.plugin.listeners.PluginResourceListener;
import com.obnonor.plugin.plugininfo.PluginInfoManager;
import com.obnonor.plugin.utils.PluginDefaults;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The main plugin class to be used in the desktop.
 */
public class PluginPlugin extends AbstractUIPlugin implements IStartup {

	/**
	 * The constructor.
	 */
	public PluginPlugin() {
		// Set at construction so getDefault works even before start runs.
		_plugin = this;
	}
	
	/**
	 * The plug-in ID
	 */
	public static final String PLUGIN_ID = "com.obnonor.plugin";
		
	/**
	 * Cached schema shared by every caller of getPluginManifestSchema; null means it is not loaded
	 * or the last load failed, so the next call retries.
	 */
	private static SchemaParser _pluginManifestSchema = null;
	/**
	 * Once true it stays true, so the load-failure dialog appears at most once per session, while
	 * each failure is still logged.
	 */
	private static boolean _errorLoadingPluginManifestSchema = false;
		
	private static PluginPlugin _plugin;
	
	/**
	 * Static descriptors survive a stop and restart of the bundle, which is why start only fills
	 * them when they are null.
	 */
	public static ImageDescriptor _defaultPluginImageDescriptor = null;
	public static ImageDescriptor _defaultObnonorAppImageDescriptor = null;
	
	/**
	 * This method is called upon plug-in activation
	 */
	public void start(BundleContext context) throws Exception {
		
		super.start(context);
		
		PluginDefaults.init();
		PluginInfoManager.getInstance();
		
		// Both default descriptors are loaded from the same bundle image.
		if (_defaultPluginImageDescriptor == null) {
			_defaultPluginImageDescriptor = getImageDescriptor("images/plugins.gif");
		}
				
		if (_defaultObnonorAppImageDescriptor == null) {
			_defaultObnonorAppImageDescriptor = getImageDescriptor("images/plugins.gif");
		}
	}

	/**
	 * This method is called when the plug-in is stopped
	 */
	public void stop(BundleContext context) throws Exception {
		super.stop(context);
		
		_plugin = null;
	}

	/**
	 * Returns the shared instance.
	 */
	public static PluginPlugin getDefault() {
		return _plugin;
	}

	/**
	 * Returns an image descriptor for the image file at the given
	 * plug-in relative path
	 *
	 * @param path the path
	 * @return the image descriptor
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		// The bundle id literal is the same value as PLUGIN_ID; the result is null when the path
		// cannot be resolved.
		return AbstractUIPlugin.imageDescriptorFromPlugin("com.obnonor.plugin", path);
	}
	
	/**
	 * Each call allocates a new SWT Image on the default display, so the caller owns it and must
	 * dispose it; the result is null when the path does not resolve.
	 */
	public static Image getImage(String path) {
		ImageDescriptor imageDescriptor = AbstractUIPlugin.imageDescriptorFromPlugin(PluginPlugin.PLUGIN_ID, path);
		if (imageDescriptor != null) {
			return new Image(Display.getDefault(), imageDescriptor.getImageData());
		}
		return null;
	}
	
	/**
	 * The status text comes from the exception's localized message, or from toString() when that
	 * is null; e must be non-null and the plug-in must be started, because getDefault() is
	 * dereferenced.
	 */
	public static void logMessage(String message, Exception e) {
		ILog log = getDefault().getLog();
		
		if (log == null) {
			return;
		}
		
		log.log(new Status(IStatus.ERROR, PLUGIN_ID, IStatus.ERROR, e.getLocalizedMessage() == null ? e.toString() : e.getLocalizedMessage(), e));
	}
	
	/**
	 * Runs after workbench startup; each call adds one more listener, which is notified only after
	 * resource changes complete (POST_CHANGE).
	 */
	public void earlyStartup() {
		PluginInfoManager.getInstance();

		ResourcesPlugin.getWorkspace().addResourceChangeListener(new PluginResourceListener(), IResourceChangeEvent.POST_CHANGE);
	}

	/**
	 * Only the first successful load reads a file, so the project passed to later calls does not
	 * affect the result.
	 */
	public static SchemaParser getPluginManifestSchema(IProject project) {
		if (_pluginManifestSchema == null) {
			
			PluginProjectSettings projectSettings = PluginProjectSettings.getInstance(project); 
			String platformDir = projectSettings.getPlatformDirectory();
			
			// An empty or missing platform directory in the project settings falls back to the
			// directory stored in the preference store.
			if (platformDir == null || platformDir.length() == 0) {
				platformDir = PluginPreferenceStore.getPluginManifestSchemaLocation();
			}
			
			// The directory must end with a separator, because none is added before "schemas"; for
			// example "/opt/platform/" gives "/opt/platform/schemas/plugin.xsd".
			String file = platformDir+"schemas"+File.separator+"plugin.xsd";
			_pluginManifestSchema = new SchemaParser();

			try {
				_pluginManifestSchema.read(file);
				
			} catch (IOException ioe) {
				_pluginManifestSchema = null;
				
				schemaLoadError(ioe, file);
			}
		}
		
		// A file that was read but produced no schema is also dropped, so callers get null and the
		// load is attempted again next time.
		if (_pluginManifestSchema != null && _pluginManifestSchema.getSchema() == null) {
			_pluginManifestSchema = null;
		}
		
		
		return _pluginManifestSchema;
	}
	
	/**
	 * The stack trace is printed and logged on every failure, but the dialog is shown only on the
	 * first one.
	 */
	private static void schemaLoadError(IOException ioe, String fileName) {
		ioe.printStackTrace();
		
		logMessage("Obnonor Studio - Schema failed to load", ioe);
		
		if (!_errorLoadingPluginManifestSchema) {
			_errorLoadingPluginManifestSchema = true;
			SafeMessageDialog.errorMessage("Obnonor Studio - Schema failed to open", "The schema file \""+fileName+"\" failed to open");
		}
	}
}
