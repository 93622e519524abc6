/*
 * Holds localized strings for the XML editor, which NLS fills from the named resource bundle when
 * the class loads.
 */
package com.obnonor.designer.editors;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Base name of the properties bundle; each public static String field below is set from the
	 * key with the same name.
	 */
	private static final String BUNDLE_NAME = "com.obnonor.designer.editors.messages"; //$NON-NLS-1$

	private Messages() {
		// Do not instantiate
	}

	public static String ObnonorXmlEditor_CHANGE_PERSPECTIVE_FAILED;
	public static String ObnonorXmlEditor_CREATE_SRC_EDITOR_ERROR;
	public static String ObnonorXmlEditor_OPEN_PERSPECTIVE_QUESTION;
	public static String ObnonorXmlEditor_SOURCE_EDITOR;
	public static String ObnonorXmlEditor_VISUAL_EDITOR;
	public static String ObnonorXmlEditor_CREATE_SRC_EDITOR_ERROR1;
	public static String ObnonorXmlEditor_CREATE_SRC_EDITOR_ERROR2;
	public static String ObnonorXmlEditor_CREATE_SRC_EDITOR_ERROR3;
	public static String ObnonorXmlEditor_CREATE_SRC_EDITOR_ERROR4;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
}
