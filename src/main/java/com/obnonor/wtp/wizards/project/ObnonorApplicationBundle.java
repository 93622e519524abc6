/*
 * Looks up localized wizard text in a resource bundle loaded once when the class initializes,
 * falling back to the marked key when an entry is missing.
 */
package com.obnonor.wtp.wizards.project;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class ObnonorApplicationBundle {

	private static final String BUNDLE_NAME = "com.obnonor.wtp.wizards.project.ObnonorApplicationBundle"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	private ObnonorApplicationBundle() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key such as "ObnonorApplicationWizard.title" returns
			// "!ObnonorApplicationWizard.title!" instead of throwing, so the gap shows in the UI.
			return '!' + key + '!';
		}
	}
}
