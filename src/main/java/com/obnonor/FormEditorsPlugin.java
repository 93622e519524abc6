package com.obnonor;

import com.obnonor.common.utils.ObnonorPreferences;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The main plugin class to be used in the desktop.
 */
public class FormEditorsPlugin extends AbstractUIPlugin  implements IStartup{

	/**
	 * The <code>PLUGIN_ID</code> constant for use within this project.
	 */
	public static final String PLUGIN_ID = "com.obnonor.form.editors";
	
	//The shared instance.
	private static FormEditorsPlugin plugin;	
	//Resource bundle.
	private ResourceBundle resourceBundle;
	
	/**
	 * The constructor.
	 */
	public FormEditorsPlugin() {
		super();
		// The shared instance is whichever instance was constructed last, and stays null until the
		// workbench constructs the plug-in.
		plugin = this;
		try {
			resourceBundle = ResourceBundle
					.getBundle("com.obnonor.TestPluginPluginResources");
		} catch (MissingResourceException x) {
			// A missing bundle is tolerated, and getResourceString then returns every key
			// unchanged.
			resourceBundle = null;
		}
	}

	/**
	 * This method is called upon plug-in activation
	 */
	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
	}

	/**
	 * This method is called when the plug-in is stopped
	 */
	@Override
	public void stop(BundleContext context) throws Exception {
		super.stop(context);
	}

	/**
	 * Returns the shared instance.
	 */
	public static FormEditorsPlugin getDefault() {
		return plugin;
	}

	/**
	 * Returns the string from the plugin's resource bundle,
	 * or 'key' if not found.
	 */
	public static String getResourceString(String key) {
		// Relies on the constructor having run, because getDefault() is null before then.
		ResourceBundle bundle = FormEditorsPlugin.getDefault().getResourceBundle();
		try {
			// The key itself comes back both when there is no bundle and when the key is absent,
			// so callers always get a string.
			return (bundle != null) ? bundle.getString(key) : key;
		} catch (MissingResourceException e) {
			return key;
		}
	}

	/**
	 * Returns an image descriptor for the image file at the given
	 * plug-in relative path.
	 *
	 * @param path the path
	 * @return the image descriptor
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		return imageDescriptorFromPlugin(PLUGIN_ID, path);
	}

	
	/**
	 * Nothing runs here, but implementing IStartup lets the workbench activate the plug-in at
	 * startup.
	 */
	public void earlyStartup() {
		// Empty.
	}

	/**
	 * Returns the plugin's resource bundle.
	 * 
	 * @return Resource Bundle.
	 */
	public ResourceBundle getResourceBundle() {
		return resourceBundle;
	}

	
	/**
	 * Returns the local id of the XML source editor.
	 * 
	 * @return Editor's id.
	 */
	public static String getXmlSourceEditorID() {
		return ObnonorPreferences.getXmlSourceEditorID();
	}

	/**
	 * Opens an error dialog box with the designated message from any thread.
	 * 
	 * @param titleFinal Title of the dialog.
	 * @param messageFinal Message to display.
	 */
	public static void errorMessage(final String titleFinal, final String messageFinal) {

		// Display message on the SWT-thread.
		Display.getDefault().syncExec(new Runnable() {
			// syncExec blocks the caller until this runs, and openError is modal, so errorMessage
			// returns only after the dialog is closed. Display.getCurrent() is non-null here
			// because run executes on the UI thread.
			public void run() {

				// Open dialog.
				MessageDialog.openError(Display.getCurrent().getActiveShell(),
						titleFinal, messageFinal);
			}
		});
	}
	
	
}
