/*
 * Looks up localized facet strings and returns the key wrapped in exclamation marks when it is
 * missing.
 */
package com.obnonor.arex.facets;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class ArexFacetsBundle
{
	private static final String BUNDLE_NAME = "com.obnonor.arex.facets.ArexFacetsBundle"; //$NON-NLS-1$
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);
	private ArexFacetsBundle() {
	}
	public static String getString(String key)
	{
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			e.printStackTrace();			
			// A missing key yields "!key!" instead of an exception, so callers always get text.
			return '!' + key + '!';
		}
	}
}
