/*
 * Returns localised strings for the actions package from one resource bundle loaded when the class
 * initialises.
 */
package com.obnonor.common.actions;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class CommonActionsBundle {
	private static final String BUNDLE_NAME = "com.obnonor.common.actions.CommonActionsBundle";

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private CommonActionsBundle() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// For a missing key foo this returns !foo!, so the absent text shows up in the UI.
			return '!' + key + '!';
		}
	}
}
