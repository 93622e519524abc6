/*
 * Reads read-only settings from the "validator" resource bundle, which init loads once and
 * ValidatorPlugin.start calls.
 */
package com.obnonor.validator.utils;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class PreferenceStore {

	private static ResourceBundle _resourceBundle = null;
	
	public static void init() {
		try {
			 _resourceBundle = ResourceBundle.getBundle("validator");
		}
		catch(MissingResourceException exception) {
			_resourceBundle = null;
		}
	}
	
	/**
	 * Needs init to have found the bundle; a missing key throws MissingResourceException.
	 */
	public static String getReadOnlyPreferenceString(String key) {
		return _resourceBundle.getString(key);
	}
	public static boolean getReadOnlyPreferenceBoolean(String key) {
		String value = _resourceBundle.getString(key);

		// Only the exact lowercase "true" gives true; "TRUE" or "yes" give false.
		return Boolean.TRUE.toString().equals(value);
	}
	
	public static String getValidatorSuperClass() {
		return PreferenceStore.getReadOnlyPreferenceString("validator_super_class");
	}

}
