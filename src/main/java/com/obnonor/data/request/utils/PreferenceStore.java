/*
 * Serves read-only settings from the "request" resource bundle: XML templates and file locations
 * used by FileUtil and DataRequestUtils, the statement handler interface name, and descriptions
 * for service request attributes. init loads the bundle into a static field that every getter
 * reads, so init must run before any getter; a missing bundle leaves the field null.
 */
package com.obnonor.data.request.utils;

import com.obnonor.data.request.newImpl.wizards.ServiceRequestModel;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class PreferenceStore
{
	
	private static ResourceBundle _resourceBundle = null;
	
	public static void init() 
	{
		try 
		{
			_resourceBundle = ResourceBundle.getBundle("request"); //$NON-NLS-1$
		}
		catch(MissingResourceException e)
		{
			_resourceBundle = null;
		}
	}
	
	public static String getReadOnlyPreferenceString(String key)
	{
		return _resourceBundle.getString(key);
	}
	
	/**
	 * Only the exact string "true" yields true; "TRUE" or "yes" yield false.
	 */
	public static boolean getReadOnlyPreferenceBoolean(String key)
	{
		final String value = _resourceBundle.getString(key);
		if(Boolean.TRUE.toString().equals(value))
		{
			return true;
		}
		
		return false;
	}
	
	public static String getStatementHandlerInterface()
	{
		return getReadOnlyPreferenceString
			("statement_handler_interface"); //$NON-NLS-1$
	}
	
	public static String getObnonorSqlXmlTemplate()
	{
		return getReadOnlyPreferenceString("obnonor_sql_xml_template"); //$NON-NLS-1$
	}
	
	public static String getObnonorDataXmlTemplate()
	{
		return getReadOnlyPreferenceString("obnonor_data_xml_template"); //$NON-NLS-1$
	}
	
	public static String getObnonorSqlXmlLocation()
	{
		return getReadOnlyPreferenceString("obnonor_sql_xml_location"); //$NON-NLS-1$
	}
	
	public static String getObnonorDataXmlLocation()
	{
		return getReadOnlyPreferenceString("obnonor_data_xml_location"); //$NON-NLS-1$
	}
	
	public static String getObnonorSqlXmlFile()
	{
		return getReadOnlyPreferenceString("obnonor_sql_xml_file"); //$NON-NLS-1$
	}
	
	public static String getObnonorDataXmlFile()
	{
		return getReadOnlyPreferenceString("obnonor_data_xml_file"); //$NON-NLS-1$
	}
	
	/**
	 * Maps each of the five attribute types to its own description key; any other constant falls
	 * through the switch to the fixed "No Description" text.
	 */
	public static String getServiceDescriptionForAttribute(ServiceRequestModel.AttributeType att)
	{
		switch(att)
		{
			case ID_ATTR: return getReadOnlyPreferenceString
				("id_description"); //$NON-NLS-1$
			
			case ON_FAILURE_ATTR: return getReadOnlyPreferenceString
				("on_failure_description"); //$NON-NLS-1$
			
			case ON_SUCCESS_ATTR: return getReadOnlyPreferenceString
				("on_success_description"); //$NON-NLS-1$
			
			case TARGET_ATTR: return getReadOnlyPreferenceString
				("target_description"); //$NON-NLS-1$
			
			case DATA_REQUEST_ID_ATTR: return getReadOnlyPreferenceString
				("data_request_id_description"); //$NON-NLS-1$
			
		}
		
		return "No Description"; //$NON-NLS-1$
	}
	
	
}
