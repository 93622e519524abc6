// Stand-in for org.eclipse.jst.jsp.ui (not served by any registry):
//  only the members this project calls, written from its callers.
package org.eclipse.jst.jsp.ui.internal;

/**
 * Strings of the JSP UI.
 */
public class JSPUIMessages {

	/**
	 * Fixed here, while WTP loads it from a message bundle.
	 */
	public static String _UI_WIZARD_NEW_TITLE = "New JSP File"; //$NON-NLS-1$
}
