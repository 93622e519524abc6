/*
 * Looks up page-editor strings from the PageConfigInfo resource bundle, optionally filling
 * MessageFormat placeholders.
 */
package com.obnonor.editors.ref;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class PageConfigInfoBundle {
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle("com.obnonor.editors.ref.PageConfigInfo"); //$NON-NLS-1$

	private PageConfigInfoBundle() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key comes back wrapped, e.g. foo gives !foo!, instead of throwing.
			return '!' + key + '!';
		}
	}

	public static String getString(String key, Object[] params) {
		return (new MessageFormat(getString(key))).format(params);
	}
}
