package com.obnonor.designer;

import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.utils.IDEHelper;
import com.obnonor.common.utils.ObnonorPreferences;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * Plugin class for Obnonor Studio
 */
public class ObnonorDesignerPlugin extends AbstractUIPlugin
{
	static public final String PROPERTIES_DISPLAY_ATTRIBUTE_NAMES= "obnonor_properties_display_name";
	static public final String WSAD_DYNAMIC_WEB_NATURE= "com.ibm.etools.j2ee.WebNature";
	static public final String SHOW_EVENTS= "nexawebcontentoutline.showevents";
	static public final String SHOW_SOURCED_COMPONENTS= "nexawebcontentoutline.showsourcedcomponents";
	static public final String RUN_THROUGH_TUNNEL= "run_through_tunnel";

	static public final String UI_TEST_APPLICATION_ID="org.eclipse.test.uitestapplication";
	
			public	static final String			PLUGIN_ID = "com.obnonor.designer";
	private static 			ObnonorDesignerPlugin		_plugin = null;
	private	ResourceBundle		_resourceBundle 	= null;
	private	ResourceBundle		_pluginResourceBundle 	= null;
	public	static HashMap<IProject, String>
								_projectContextHash = new HashMap<IProject, String>();
    private PreferenceStore 	_readOnlyPreferenceStore = null;
    private static boolean	_bIsObnonorStudio = false;
	/**
	 * The constructor.
	 */
	public ObnonorDesignerPlugin()
	{
		super();
		// The singleton is set in the constructor, so getDefault() returns null until the
		// framework has built this instance.
		_plugin = this;
		try 
		{
			// A missing bundle leaves the field null rather than failing plugin construction;
			// readers check for null.
			_resourceBundle = ResourceBundle.getBundle("resources");
		}
		catch (MissingResourceException x) 
		{
			_resourceBundle = null;
		}
		try 
		{
			_pluginResourceBundle = ResourceBundle.getBundle("plugin");
		}
		catch (MissingResourceException x) 
		{
			_pluginResourceBundle = null;
		}
	}

	public static ObnonorDesignerPlugin getDefault()
	{
		return _plugin;
	}


	/**
	 * Gets the org.eclipse.core.resources.IWorkspace associated with this plug-in
	 */
	public static IWorkspace getWorkspace() 
	{
		return ResourcesPlugin.getWorkspace();
	}

	/**
	 * Called when the plugin is started
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
	}

	/**
	 * Called to determine if this is Obnonor Studio or just the Obnonor Plugin
	 */
	public static boolean isObnonorStudio() 
	{
			return _bIsObnonorStudio;
	}

	/**
	 * Returns the string for the given key from the plugin's resource bundle
	 */
	public static String getResourceString(String key) 
	{
		// The bundle is looked up again on every call, so a null here means "resources" could not
		// be found at all.
		ResourceBundle	bundle = ObnonorDesignerPlugin.getDefault().getResourceBundle();
		try 
		{
			if (bundle == null) 
			{
				System.out.println("ObnonorDesignerPlugin.getResourceString() -- bundle is NULL!");
				// A missing bundle yields an empty string, while a missing key yields the key
				// itself, so the two cases can be told apart.
				return "";
			} 
			else 
				return bundle.getString(key);
		} 
		catch (MissingResourceException e) 
		{
			System.out.println("ObnonorDesignerPlugin.getResourceString() -- MissingResourceException!"+"\n"+e.getMessage());
			return key;
		}
	}
	/**
	 * Returns the string for the given key from the plugin.properties bundle
	 */
	public static String getPluginResourceString(String key) 
	{
		ResourceBundle	bundle = ObnonorDesignerPlugin.getDefault().getPluginResourceBundle();
		try 
		{
			// Same null and missing-key rules as getResourceString, but without console output.
			if (bundle == null) 
				return "";
			else 
				return bundle.getString(key);
		} 
		catch (MissingResourceException e) 
		{
			return key;
		}
	}
	/**
	 * Loads the "resources" bundle again and returns it
	 */
	public ResourceBundle getResourceBundle() 
	{
		try 
		{
			// Each call repeats the lookup and overwrites the field, so the value cached in the
			// constructor is never the one returned.
			_resourceBundle = PropertyResourceBundle.getBundle("resources");
		}
		catch (MissingResourceException x) 
		{
			_resourceBundle = null;
		}
		return _resourceBundle;
	}

	/**
	 * Return the value for a read only key from the pref_store.ini file
	 */
	public String getReadOnlyPreferenceString(String key)
	{
		return getReadOnlyPreference().getString(key);
	}
	
	/**
	 * Return the value for a read only key from the pref_store.ini file
	 */
	public boolean getReadOnlyPreferenceBoolean(String key)
	{
		return getReadOnlyPreference().getBoolean(key);
	}
	private PreferenceStore getReadOnlyPreference()
	{
		// The store is created and loaded once; if loading fails, the empty store is kept and
		// later reads return the store's defaults.
		if (_readOnlyPreferenceStore == null)
		{
			// getPluginDirectory() ends with a separator, or is empty on failure, so this path is
			// either inside the plugin folder or relative to the working directory.
			_readOnlyPreferenceStore = new PreferenceStore(getPluginDirectory()+ "pref_store.ini");
			try 
			{
				_readOnlyPreferenceStore.load();
			}
			catch (Exception ex) 
			{
				ex.printStackTrace();
			}
		}
		
		return _readOnlyPreferenceStore;
	}
	/**
	 * Loads the "plugin" bundle again and returns it
	 */
	public ResourceBundle getPluginResourceBundle() 
	{
		try 
		{
			_pluginResourceBundle = PropertyResourceBundle.getBundle("plugin");
		}
		catch (MissingResourceException x) 
		{
			_pluginResourceBundle = null;
		}
		return _pluginResourceBundle;
	}
	/**
	 * Returns an image descriptor for the image file at the given
	 * plug-in relative icon path.
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		try
		{
			Bundle bundle = ObnonorDesignerPlugin.getDefault().getBundle();
			URL locateUrl = bundle.getEntry("/"); 
			// The path is resolved against the bundle root; a leading "/" in path still resolves
			// from that root.
			URL imagePath = new URL(locateUrl, path); 
			return ImageDescriptor.createFromURL(imagePath);
		}
		catch (MalformedURLException e) 
		{
			return ImageDescriptor.getMissingImageDescriptor();
		}
	}

	public static String  getHelpRootDirectory()
	{
		String directory = ObnonorDesignerPlugin.getDefault().getReadOnlyPreferenceString("help_root_directory");
		// The marker "%install_root%" means the platform directory of the active project, falling
		// back to the global preference when there is no project or its setting is blank.
		if ("%install_root%".equals(directory))
        {
        	//install root
        	IProject project = IDEHelper.getActiveProject();
			if (project != null)
	        {
	        	directory = ObnonorProjectSettings.getInstance(project).getPlatformDirectory();
	        	//default in case the project setting is a blank string
	        	if (directory.trim().equals(""))
	        	{
	        		directory = ObnonorPreferences.getPlatformDirectory();
	        	}
			}
			else
			{
				//default in cases where a project is not selected
				directory = ObnonorPreferences.getPlatformDirectory();
			}
        }
		return directory;
	}
	
	public static String getHelpFileLocation(String helpFileKey)
	{
		String rootDirectory = ObnonorDesignerPlugin.getHelpRootDirectory();
		String linkDirectory = ObnonorDesignerPlugin.getDefault().getReadOnlyPreferenceString(helpFileKey);
		// A null or blank root gives null, even when the link is a full http(s) URL.
		if (rootDirectory != null && rootDirectory.trim().length() != 0)
		{
			return getDocDirectoryURL(rootDirectory, linkDirectory);
		}
		else
			return null;
	}
	/**
	 * 
	 * @param rootDirectory
	 * @param linkDirectory
	 * @return linkDirectory if it is an http or https URL
	 *         [Otherwise] "file://" + rootDirectory + linkDirectory
	 */
	public static String getDocDirectoryURL(String rootDirectory, String linkDirectory)
	{
		if (linkDirectory != null && 
				(linkDirectory.startsWith("http://") ||
						linkDirectory.startsWith("https://")))
			return linkDirectory;
		else
			return "file://" + rootDirectory + linkDirectory;
	}
	
	/**
	 * Return the port number stored in the preference store
	 */
	public static String getObnonorPortNumber()
	{
		return ObnonorDesignerPlugin.getDefault().getPreferenceStore().getString("portnumber");
	}
	
	/**
	 * Return the tunneling port if the run through tunnel flag is set, otherwise the port passed in
	 */
	public static String getObnonorStartPort(String portNumber)
	{
		String returnPortNumber = portNumber;
        // Only the exact string "true" turns on tunneling; any other value, including an empty
        // one, keeps the given port.
        if(ObnonorDesignerPlugin.getRunThroughTunnel().equals("true"))
        {
            // get the tunneling port from user installed preferences.
        	returnPortNumber = ObnonorPreferences.getTunnelingPortNumber();
        }
        return returnPortNumber;
	}
	
	/**
	 * Return the run through tunnel preference value
	 */
	public static String getRunThroughTunnel()
	{
		return ObnonorDesignerPlugin.getDefault().getPreferenceStore().getString(RUN_THROUGH_TUNNEL);
	}
	
	/**
	 * Set the run through tunnel preference value
	 */
	public static void setRunThroughTunnel(String value)
	{
		ObnonorDesignerPlugin.getDefault().getPreferenceStore().setValue(RUN_THROUGH_TUNNEL, value);
	}
	/**
	 * return the plugin directory "path/to/plugin directory/" including the trailing separator
	 */
	public static String getPluginDirectory()
	{
		String directoryName = "";
		try 
		{
			Bundle bundle =_plugin.getBundle();
			URL locateUrl = bundle.getEntry("/"); 
			// resolve turns the bundle entry into a local URL so getFile() yields a filesystem
			// path; any failure yields "".
			URL imagePath = FileLocator.resolve(locateUrl); 
			directoryName= imagePath.getFile();
			// A separator is added only when neither the platform separator nor "/" already ends
			// the path, so callers can append file names directly.
			if (directoryName != null && (!directoryName.endsWith(File.separator) && !directoryName.endsWith("/")))
				directoryName += File.separator;
		} 
		catch (Exception x) 
		{
			directoryName = "";
		}
		return directoryName;
	}
	public static boolean isShowEvents()
	{
		return ObnonorDesignerPlugin.getDefault().getPreferenceStore().getBoolean(SHOW_EVENTS);
	}

	public static boolean isShowSourcedComponents()
	{
		return ObnonorDesignerPlugin.getDefault().getPreferenceStore().getBoolean(SHOW_SOURCED_COMPONENTS);
	}
	
	public static void setShowEvents(boolean set)
	{
		setPerferenceStoreValue(SHOW_EVENTS, set ? "true" : "false");
	}

	public static void setShowSourcedComponents(boolean set)
	{
		setPerferenceStoreValue(SHOW_SOURCED_COMPONENTS, set ? "true" : "false");
	}
	
	public static String getWebApplicationFolderName()
	{
		return ObnonorDesignerPlugin.getDefault().getPreferenceStore().getString("web_application_folder_name");
	}
	
	/**
	 * Set the value into the preference store and fire a property change event
	 * @param name
	 * @param newValue
	 */
	public static void setPerferenceStoreValue(String name, String newValue)
	{
		String oldValue = ObnonorDesignerPlugin.getDefault().getPreferenceStore().getString(name);
		ObnonorDesignerPlugin.getDefault().getPreferenceStore().setValue(name, newValue);
		// The event is fired in the usual (name, old, new) order.
		ObnonorDesignerPlugin.getDefault().getPreferenceStore().firePropertyChangeEvent(name, oldValue, newValue);
	}
	
	/**
	 * set the context name for the project
	 */
	public static void setProjectContextName(IProject project, String context)
	{
		// The map is static and unsynchronized and entries are never removed here; a later call
		// for the same project replaces the earlier context.
		ObnonorDesignerPlugin._projectContextHash.put(project, context);
	}
	
	/**
     * Method which returns the active editor
     *
     * @return Returns the active editor if any
     */
    public static IEditorPart getActiveEditor() 
    {
        IWorkbench workbench = PlatformUI.getWorkbench();
        if (workbench == null)
            return null;
        IWorkbenchWindow IWW = workbench.getActiveWorkbenchWindow();
        if (IWW == null)
            return null;
        IWorkbenchPage IWP = IWW.getActivePage();
        if (IWP == null)
            return null;

        // Lastly, obtain the active editor
        return IWP.getActiveEditor();
    }

    /**
     * Method which returns the standardDisplay
     *
     * @return Returns the standardDisplay
     */
    public static Display getStandardDisplay() 
    {
        // Off the UI thread getCurrent() is null, so the default display is used instead.
        Display display = Display.getCurrent();
        if (display == null)
            display = Display.getDefault();
        return display;
    }
}
