/*
 * Looks up localized editor strings in one resource bundle, loaded once when the class
 * initializes.
 */
package com.obnonor.arex.editors;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Manages resource bundle for the editors package.
 * 
 */
public class ArexEditorsBundle {
	
	private static final String BUNDLE_NAME = "com.obnonor.arex.editors.ArexEditorsBundle";
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);
	
	private ArexEditorsBundle() {
	}
	
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key returns the key wrapped in exclamation marks, so "a.b" shows as
			// "!a.b!" instead of throwing.
			return ('!' + key + '!');
		}
	}
}
