/*
 * Looks up UI strings in a resource bundle that is loaded once, when the class initialises.
 */
package com.obnonor.common.wizards.projects;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class ObnonorApplicationBundle {

	private static final String BUNDLE_NAME = "com.obnonor.common.wizards.projects.ObnonorApplicationBundle"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private ObnonorApplicationBundle() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key comes back wrapped in exclamation marks, so "title" gives "!title!"
			// and the gap shows on screen instead of throwing.
			return '!' + key + '!';
		}
	}
}
