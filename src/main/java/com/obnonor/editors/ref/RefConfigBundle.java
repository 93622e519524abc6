/*
 * Holds the reference configuration editor's page ids and titles as static strings that NLS fills
 * from the RefBundle properties when the class loads, each field taking the value of the key with
 * its exact name.
 */
package com.obnonor.editors.ref;

import org.eclipse.osgi.util.NLS;

/**
 * Messages for the Reference Configuration editor
 */
public class RefConfigBundle extends NLS {
	private static final String BUNDLE_NAME = "com.obnonor.editors.ref.RefBundle"; //$NON-NLS-1$
	
	public static String refEditor_general_id;
	public static String refEditor_page_id;
	public static String refEditor_general_title;
	public static String refEditor_page_title;
	public static String refEditor_split_id;
	public static String refEditor_split_title;
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, RefConfigBundle.class);
	}
	
	
}
