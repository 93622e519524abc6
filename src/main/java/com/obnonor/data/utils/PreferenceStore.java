package com.obnonor.data.utils;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Read-only settings of the data plug-in, loaded from the "data" resource bundle at the root of
 * the plug-in: the templates of the bind expressions written into component attributes.
 */
public class PreferenceStore
{
	/**
	 * Loaded on the first call and then kept. If getBundle throws, the field stays null and the
	 * next call tries again.
	 */
	private static ResourceBundle _resourceBundle = null;

	public static String getReadOnlyPreferenceString(String key)
	{
		if (_resourceBundle == null)
		{
			_resourceBundle = ResourceBundle.getBundle("data"); //$NON-NLS-1$
		}
		// Throws MissingResourceException for a key the bundle lacks, so it never returns null.
		return _resourceBundle.getString(key);
	}

	/**
	 * Bind by select statement alone, {0} the statement.
	 */
	public static MessageFormat getBindQueryOnly()
	{
		// Each call builds a new MessageFormat, so no caller shares a formatter with another.
		return new MessageFormat(getReadOnlyPreferenceString("bind_query_only")); //$NON-NLS-1$
	}

	/**
	 * Bind by data source and select statement, {0} the data source id, {1} the statement.
	 */
	public static MessageFormat getBindQueryAndDataSource()
	{
		return new MessageFormat(getReadOnlyPreferenceString("bind_query_and_data_source")); //$NON-NLS-1$
	}

	/**
	 * Bind by the id of a binding element, for projects whose tag delimiter is "://".
	 */
	public static MessageFormat getBindById()
	{
		return new MessageFormat(getReadOnlyPreferenceString("bind_by_id")); //$NON-NLS-1$
	}

	/**
	 * Bind by the id of a binding element, for the other projects.
	 */
	public static MessageFormat getNewBindById()
	{
		return new MessageFormat(getReadOnlyPreferenceString("new_bind_by_id")); //$NON-NLS-1$
	}

	/**
	 * The long bind form, {0} the data source id, {1} the select statement, {2} the binding type
	 * (ONE_WAY, ONE_TIME).
	 */
	public static MessageFormat getBindLongForm()
	{
		return new MessageFormat(getReadOnlyPreferenceString("bind_long_form")); //$NON-NLS-1$
	}
}
