/*
 * Gives access to two kinds of settings: read-only values from the webservice resource bundle, and
 * editable values in the plugin's Eclipse preference store. init must run before any read-only
 * getter, since those read the bundle it loads; each named getter wraps one fixed key. The
 * location pairs and the Services Explorer data pair read and write string preferences under fixed
 * keys, so after a setter runs, the matching getter returns its value.
 */
package com.obnonor.webservice.utils;

import com.obnonor.webservice.WebServicePlugin;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.jface.preference.IPreferenceStore;

public class PreferenceStore
{
	private static ResourceBundle _resourceBundle = null;

	public static void init()
	{
		try
		{
			_resourceBundle = ResourceBundle.getBundle("webservice");
		} catch (MissingResourceException x)
		{
			// A missing bundle leaves the field null instead of making init fail.
			_resourceBundle = null;
		}
	}
	
	public static IPreferenceStore getPreferenceStore()
	{
		return WebServicePlugin.getDefault().getPreferenceStore();
	}

	public static String getReadOnlyPreferenceString(String key)
	{
		// ResourceBundle.getString throws MissingResourceException when the key is absent.
		return _resourceBundle.getString(key);
	}

	public static boolean getReadOnlyPreferenceBoolean(String key)
	{
		String val = _resourceBundle.getString(key);
		// Only the exact text true gives true; True, yes or any other value gives false.
		return Boolean.TRUE.toString().equals(val) ? true : false;
	}
		
	public static String getObnonorWebServiceXmlTemplate()
	{
		return getReadOnlyPreferenceString("obnonor_webservice_xml_template");
	}
	
	public static String getObnonorWebServiceXmlFile()
	{
		return getReadOnlyPreferenceString("obnonor_webservice_xml_file");
	}
	
	public static String getObnonorWebServiceXmlLocation()
	{
		return getReadOnlyPreferenceString("obnonor_webservice_xml_location");
	}
	
	public static String getObnonorWebServicePluginName()
	{
		return getReadOnlyPreferenceString("obnonor_webservice_plugin_name");
	}

	public static String getHpLocation()
	{
		return getPreferenceStore().getString("HpLocation");
	}

	public static void setHpLocation(String location)
	{
		getPreferenceStore().setValue("HpLocation",
				location);
	}

	public static String getWsilLocation()
	{
		return getPreferenceStore().getString("WsilLocation");
	}

	public static void setWsilLocation(String location)
	{
		getPreferenceStore().setValue("WsilLocation",
				location);
	}
	
	public static String getUddiLocation()
	{
		return getPreferenceStore().getString("UddiLocation");
	}

	public static void setUddiLocation(String location)
	{
		getPreferenceStore().setValue("UddiLocation",
				location);
	}
		
	public static String getRestLocation()
	{
		return getPreferenceStore().getString("RestLocation");
	}

	public static void setRestLocation(String location)
	{
		getPreferenceStore().setValue("RestLocation",
				location);
	}
	
	public static String getServiceExplorerData()
	{
		// When neither a value nor a default has been set, the preference store returns an empty
		// string, which callers check for.
		return getPreferenceStore().getString(
				"ServiceExplorerData");
	}
	
	public static void setServiceExplorerData(String data)
	{
		getPreferenceStore().setValue("ServiceExplorerData",
				data);
	}
}
