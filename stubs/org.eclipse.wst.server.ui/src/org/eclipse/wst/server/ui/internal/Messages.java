// Stand-in for org.eclipse.wst.server.ui (not served by any registry):
//  only the members this project calls, written from its callers, over the served wst.server.core.
package org.eclipse.wst.server.ui.internal;

/**
 * Strings of the server tools UI.
 */
public class Messages {

	/**
	 * Fixed English texts here; the real class loads translated ones through NLS.
	 */
	public static String errorDialogTitle = "Server Error"; //$NON-NLS-1$

	public static String errorCouldNotSavePreference = "Could not save the server preference."; //$NON-NLS-1$

	public static String dialogModeWarningDebug = "The server is not running in debug mode. You can restart it in debug mode, continue without debugging, or cancel."; //$NON-NLS-1$

	public static String dialogModeWarningRestart = "Restart"; //$NON-NLS-1$

	public static String dialogModeWarningContinue = "Continue"; //$NON-NLS-1$

	public static String wizRunOnServerTitle = "Run On Server"; //$NON-NLS-1$

	public static String wizRunOnServerDescription = "Select the server to run the module on, or define a new one."; //$NON-NLS-1$

	public static String wizRunOnServerPreferred = "Always use this server when running this project"; //$NON-NLS-1$

	public static String errorNoModules = "The selection has no module that can run on a server."; //$NON-NLS-1$

	public static String errorNoClient = "No client can run the selection on this server."; //$NON-NLS-1$
}
