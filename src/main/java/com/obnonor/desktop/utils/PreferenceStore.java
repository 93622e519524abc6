package com.obnonor.desktop.utils;

import com.obnonor.desktop.DesktopPlugin;

import java.io.File;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * preference store for the desktop plug-in
 */

public class PreferenceStore {

	//read-only variables - desktop client install locations
	public static final String DESKTOP_CLIENT_INSTALL_LOCATION = "install_desktop_client_location"; //$NON-NLS-1$
	/**
	 * These names match the literal keys passed in the install getters below, so both must change
	 * together.
	 */
	public static final String DESKTOP_LAUNCHER_INSTALL_LOCATION = "install_desktop_launcher_location"; //$NON-NLS-1$
	
	public static final String DESKTOP_CLIENT_INSTALL_NAME = "install_desktop_client_name"; //$NON-NLS-1$
	public static final String DESKTOP_LAUNCHER_INSTALL_NAME = "install_desktop_launcher_name"; //$NON-NLS-1$

	//resource bundle
	private static ResourceBundle _resourceBundle = null;
	
	/**
	 * init the resource bundle
	 */
	public static void init(){
		
		//try to load
		try{
			
			//load
			_resourceBundle = ResourceBundle.getBundle("desktop"); //$NON-NLS-1$
		}
		catch(MissingResourceException mre){
			
			//resource is not available
			_resourceBundle = null;
		}	
	}
	
	/**
	 * get a read only string preference from the desktop.properties file
	 * @param 	strPreference
	 * @return	String
	 */
	public static String getReadOnlyPreferenceString(String strPreference){
		// init must run first; until then, or if the desktop bundle was missing, the bundle is
		// null and this call throws NullPointerException. A key absent from a loaded bundle throws
		// MissingResourceException.
		return _resourceBundle.getString(strPreference);
	}
	
	/**
	 * get a read only boolean preference from the desktop.properties file
	 * @param 	strPreference
	 * @return	boolean
	 */
	public static boolean getReadOnlyPreferenceBoolean(String strPreference){
		
		//get the preference value
		String std = _resourceBundle.getString(strPreference);

		// Only the exact text "true" gives true; "TRUE" or " true" give false.
		return Boolean.TRUE.toString().equals(std);
	}
	
	/**
	 * get the deployment template folder
	 * @return	String
	 */
	public static String getTemplateDirectory(){
		
		//get the template folder
		String strStdTemplateFolder = DesktopPlugin.getPluginDirectory() +
					getReadOnlyPreferenceString("plugin_template_directory"); //$NON-NLS-1$
		
		//add trailing path separator
		if(!strStdTemplateFolder.endsWith(File.separator)){
			// The separator is added only when missing, so "templates" becomes "templates" plus
			// File.separator, and a value already ending in one is not doubled.
			strStdTemplateFolder += File.separator;
		}
		
		//return
		return strStdTemplateFolder;
		
	}
	
	/**
	 * get desktop server template 
	 * @return	String
	 */
	public static String getDesktopServerTemplate(){
		// Every getter below reads a fixed key from the desktop bundle and shares the failure
		// rules of getReadOnlyPreferenceString.
		return getReadOnlyPreferenceString("desktop_client_server_config"); //$NON-NLS-1$
	}
	
	/**
	 * get desktop client template
	 * @return	String
	 */
	public static String getDesktopClientTemplate(){
		return getReadOnlyPreferenceString("desktop_client_config_template"); //$NON-NLS-1$
	}
	
	/**
	 * get desktop client configuration name
	 * @return	String
	 */
	public static String getDesktopClientName(){
		return getReadOnlyPreferenceString("desktop_client_config_name"); //$NON-NLS-1$
	}
	
	/**
	 * get WEB-INF desktop client location
	 * @return	String
	 */
	public static String getWebInfDesktopClientLocation(){
		
		//get the desktop client location
		return getReadOnlyPreferenceString("web_inf_desktop_client_location"); //$NON-NLS-1$
	}
	
	/**
	 * get install desktop client location
	 * @return	String
	 */
	public static String getDesktopClientInstallLocation(){
		
		//get the desktop client location
		return getReadOnlyPreferenceString("install_desktop_client_location"); //$NON-NLS-1$
	}
	
	/**
	 * get install desktop launcher location
	 * @return	String
	 */
	public static String getDesktopClientLauncherLocation(){
		
		//get the desktop launcher location
		return getReadOnlyPreferenceString("install_desktop_launcher_location"); //$NON-NLS-1$
	}
	
	/**
	 * get install desktop client name
	 * @return	String
	 */
	public static String getDesktopClientInstallName(){
		return getReadOnlyPreferenceString("install_desktop_client_name"); //$NON-NLS-1$
	}
	
	/**
	 * get install desktop launcher name
	 * @return	String
	 */
	public static String getDesktopClientLauncherName(){
		return getReadOnlyPreferenceString("install_desktop_launcher_name"); //$NON-NLS-1$
	}
	
	/**
	 * get install desktop client main class name
	 * @return	String
	 */
	public static String getObnonorDesktopClientMainClass(){
		return getReadOnlyPreferenceString("install_desktop_client_main_class"); //$NON-NLS-1$
	}
	
	/**
	 * get project desktop folder
	 * @return	String
	 */
	public static String getProjectDesktopFolder(){
		return getReadOnlyPreferenceString("project_desktop_folder"); //$NON-NLS-1$
	}
}
