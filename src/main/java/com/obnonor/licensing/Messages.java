/*
 * Looks up localized text in the messages resource bundle, which is loaded once at class
 * initialization, optionally filling MessageFormat placeholders such as {0}.
 */
package com.obnonor.licensing;

import java.text.MessageFormat;
import java.util.ResourceBundle;

public class Messages {

	private static final String BUNDLE_NAME = "com.obnonor.licensing.messages"; //$NON-NLS-1$

	private static final ResourceBundle BUNDLE_RESOURCE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	/**
	 * An absent key throws MissingResourceException rather than returning null.
	 */
	public static String getLocalString(String key) {
		return BUNDLE_RESOURCE.getString(key);
	}

	public static String getLocalString(String key, Object[] arguments) {
		String message = getLocalString(key);
		message = MessageFormat.format(message, arguments);
		return message;
	}

}
