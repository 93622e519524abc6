/*
 * Looks up localized strings in the CommonEditorsBundle resource bundle, which is loaded once when
 * the class initializes. A missing key returns the key wrapped in exclamation marks, so "title"
 * becomes "!title!".
 */
package com.obnonor.common.ui.editors;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class CommonEditorsBundle {

	private static final String BUNDLE_NAME = "com.obnonor.common.ui.editors.CommonEditorsBundle"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private CommonEditorsBundle() {}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}
