/*
 * Holds localized labels; the NLS static block fills each public static String field from the
 * messages bundle entry with the same key.
 */
package com.obnonor.designer.actions;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.obnonor.designer.actions.messages"; //$NON-NLS-1$

	public static String SingletonInsertAction_label;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
