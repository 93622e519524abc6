/*
 * Serves localized strings from one resource bundle loaded once, when the class is initialized.
 */
package com.obnonor.arex.actions;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class ArexActionsBundle {
	
	private static final String BUNDLE_NAME = "com.obnonor.arex.actions.ArexActionsBundle"; //$NON-NLS-1$
	
	private static final ResourceBundle RESOURCE_BUNDLE = 
		ResourceBundle.getBundle(BUNDLE_NAME);
	
	private ArexActionsBundle() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key comes back as "!key!", so absent entries show up visibly instead of
			// throwing.
			return '!' + key + '!';
		}
	}
}
