/*
 * Holds localized strings for the client XML editor; NLS fills each public static String field
 * from the bundle named by BUNDLE_NAME, matching properties by field name.
 */
package com.obnonor.editors.clientxml;

import org.eclipse.osgi.util.NLS;

public class ClientXmlBundle extends NLS {
	private static final String BUNDLE_NAME = "com.obnonor.editors.clientxml.ClientXmlBundle";

	public static String clientxmleditor_session;

	public static String clientxmleditor_advanced;

	public static String clientxmleditor_general;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, ClientXmlBundle.class);
	}

	public static String clientxmleditor_save_res_title;

	public static String clientxmleditor_save_res_question;
}
