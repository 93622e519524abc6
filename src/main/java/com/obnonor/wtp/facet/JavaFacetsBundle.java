/*
 * Looks up localized strings for the facet package from a bundle loaded once, when the class
 * initializes.
 */
package com.obnonor.wtp.facet;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class JavaFacetsBundle

{
	private static final String BUNDLE_NAME = "com.obnonor.wtp.facet.JavaFacetsBundle";

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	private JavaFacetsBundle()
	{
	}

	public static String getString(String key)
	{
		try
		{
			return RESOURCE_BUNDLE.getString(key);
		}
		catch (MissingResourceException e)
		{
			// A missing key comes back marked instead of throwing; for example "title" yields
			// "!title!".
			return '!' + key + '!';
		}
	}
}
