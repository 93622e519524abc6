/*
 * Exposes localized strings for the OGNL builder dialog as static fields that NLS fills from the
 * message bundle named by BUNDLE_NAME when the class first loads.
 */
package com.obnonor.designer.ognl;

import org.eclipse.osgi.util.NLS;

/**
 * Helper class to get NLSed message strings.
 */
public class OgnlMessages extends NLS
{

	private static final String	BUNDLE_NAME	=
												"com.obnonor.designer.ognl.OgnlMessages"; //$NON-NLS-1$

	/**
	 * Each field receives the bundle entry whose key equals the field name.
	 */
	public static String		OgnlBuilderDialog_browse;
	public static String		OgnlBuilderDialog_chooseType;
	public static String		OgnlBuilderDialog_contextClass;
	public static String		OgnlBuilderDialog_contextClassSelection;
	public static String		OgnlBuilderDialog_dialogDescription;
	public static String		OgnlBuilderDialog_dialogTitle;
	public static String		OgnlBuilderDialog_ognlExpression;
	public static String		OgnlBuilderDialog_shellTitle;
	public static String		OgnlBuilderDialog_errorMessages;

	static
	{
		// initialize resource bundle
		NLS.initializeMessages( BUNDLE_NAME, OgnlMessages.class );
	}

	/**
	 * Private, so the class serves only as a holder of static strings.
	 */
	private OgnlMessages()
	{
	}
}
