package com.obnonor.wtp.utils;

import com.obnonor.studio.log.LogFactory;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * PreferenceStore
 * 
 * This class is a wrapper for the Resource Bundle that contains all the static
 * prefenerce settings. This is used solely
 * for reading the read only preferences (i.e. not user settable preferences.)
 */
public class PreferenceStore {
	/**
	 * Stays null if init was not called or the bundle is missing.
	 */
	private static ResourceBundle _resourceBundle = null;
	
	/**
	 * Loads the wtp resource bundle.
	 */
	public static void init() {
		// A missing bundle is only logged, so later lookups will fail instead of init.
		try {
			_resourceBundle = ResourceBundle.getBundle("wtp");
		} catch (MissingResourceException err) {
			LogFactory.getLog(PreferenceStore.class.getName()).error("Cannot find resource bundle for wtp.", err);
		}
	}
	
	/**
	 * getReadOnlyPreferenceString
	 * 
	 * Retrieve a read only preference string given a key
	 * @param key the preference key
	 * @return the vale of the key
	 */
	public static String getReadOnlyPreferenceString(String key) {
		// Requires init to have loaded the bundle; an unknown key throws MissingResourceException.
		return _resourceBundle.getString(key);
	}
	
	/**
	 * getReadOnlyPreferenceBoolean
	 * 
	 * Retrieve a read only boolean value given a key.
	 * @param key the preference key
	 * @return if the value is true
	 */
	public static boolean getReadOnlyPreferenceBoolean(String key) {
		String value = _resourceBundle.getString(key);
		// Only the exact lowercase text "true" counts as true; "TRUE" or "yes" give false.
		return Boolean.TRUE.toString().equals(value);
	}
	
	/**
	 * getClientSource
	 * @return the client source directory.
	 */
	public static String getClientSource() {
		return getReadOnlyPreferenceString("client_source_location");		
	}

	/**
	 * getSharedSource
	 * @return the shared source directory.
	 */
	public static String getSharedSource() {
		return getReadOnlyPreferenceString("shared_source_location");		
	}

	/**
	 * getClientSourceOutput
	 * @return client source output location.
	 */
	public static String getClientSourceOutput() {
		return getReadOnlyPreferenceString("default_client_source_output_location");
	}
	
	/**
	 * getServerSourceOutput
	 * @return server source output location.
	 */
	public static String getServerSourceOutput() {
		return getReadOnlyPreferenceString("default_server_source_output_location");
	}
	
	/**
	 * getSharedSourceOutput
	 * @return shared source output location.
	 */
	public static String getSharedSourceOutput() {
		return getReadOnlyPreferenceString("default_shared_source_output_location");
	}
	
	/**
	 * getOutputDirectory
	 * @return deploy directory.
	 */
	public static String getOutputDirectory() {
		return getReadOnlyPreferenceString("default_output_location");
	}
	
	/**
	 * getStartingWebXml
	 * @return starting point for web.xml file.
	 */
	public static String getStartingWebXml() {
		return getReadOnlyPreferenceString("starting_web_xml_file");
	}							
}
