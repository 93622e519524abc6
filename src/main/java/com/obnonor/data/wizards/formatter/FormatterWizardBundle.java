/*
 * Returns localized strings for the formatter wizard from the FormatterWizard resource bundle,
 * which is loaded once when the class initializes, and can fill MessageFormat placeholders such as
 * {0} from an argument array.
 */
package com.obnonor.data.wizards.formatter;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class FormatterWizardBundle {

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle("com.obnonor.data.wizards.formatter.FormatterWizard");

	private FormatterWizardBundle() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key yields the key wrapped in exclamation marks, so "title" becomes
			// "!title!" instead of an exception.
			return '!' + key + '!';
		}
	}

	public static String getString(String key, Object[] s) {
		return new MessageFormat(getString(key)).format(s);
	}
}
