/*
 * Holds this package's localized strings. The static block fills each public static String field
 * from the bundle named by BUNDLE_NAME, matching each field to the key of the same name.
 */
package com.obnonor.designer.xpath.w3c;

import org.eclipse.osgi.util.NLS;

public class XPathMessages extends NLS {
	private static final String BUNDLE_NAME = "com.obnonor.designer.xpath.w3c.XPathMessages";//$NON-NLS-1$

	public static String XPathBuilderDialog_columnName;
	public static String XPathBuilderDialog_columnValue;
	public static String XPathBuilderDialog_dialogMessage;
	public static String XPathBuilderDialog_dialogTitle;
	public static String XPathBuilderDialog_labelXPath;
	public static String XPathBuilderDialog_selectElement;
	public static String XPathBuilderDialog_shellText;
	public static String XPathHelper_unkownError;


	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, XPathMessages.class);
	}
	
	/**
	 * Only the static fields are used, so no instance is ever made.
	 */
	private XPathMessages() {
	}
}
