/*
 * Loads the package's message bundle once, when the class initializes, and looks up strings by
 * key. A key absent from the bundle comes back as "!key!" rather than causing an exception.
 */
package com.obnonor.data.request.dataview;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {

	private static final String BUNDLE_NAME =
		"com.obnonor.data.request.dataview.messages";
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	private Messages() {}

	public static String getString(final String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (final MissingResourceException e) {
			return new StringBuilder().append('!').append(key).append('!').toString();
		}
	}
}
