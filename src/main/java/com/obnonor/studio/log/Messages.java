package com.obnonor.studio.log;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Helper class to get NLSed messages.
 *  
 */
@SuppressWarnings("nls")
public class Messages 
{
	private static final String BUNDLE_NAME = "com.obnonor.studio.log.messages";
	
	/**
	 * Loaded when the class is first used; a missing bundle makes that load fail.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);
	
	private Messages() {
		// Do not instantiate the Messages class.
	}
	
	/**
	 * Get the message with the given key.
	 * 
	 * @param key The key to look for.
	 */
	public static String getString(String key) 
	{
		try 
		{
			return RESOURCE_BUNDLE.getString(key);
		}
		catch (MissingResourceException e)
		{
			// A missing key comes back wrapped in '!' marks, for example "!title!", instead of
			// throwing.
			return '!' + key + '!';
		}
	}
}
