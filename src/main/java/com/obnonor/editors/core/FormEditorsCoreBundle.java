/*
 * Looks up localized strings from a resource bundle loaded once when the class initializes. A
 * missing key comes back wrapped in exclamation marks, so "title" yields "!title!".
 */
package com.obnonor.editors.core;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class FormEditorsCoreBundle {

	private static final String BUNDLE_NAME = "com.obnonor.editors.core.FormEditorsCoreBundle"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private FormEditorsCoreBundle() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}
