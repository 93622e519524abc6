/*
 * Declares public string constants grouped by server, browser, start page, project and console
 * options, ending with one dotted type identifier; the class holds no state or behavior, so every
 * member is a fixed value read by other code.
 */
package com.obnonor.common.launch.utils;

public class NxLaunchConfigurationConstants {
	public static final String SERVER="deployed_server";
	public static final String SERVER_ADDRESS="server_address";
	public static final String PORT_NUMBER="port_number";
	public static final String OVERRIDE_SERVER_SETTING="override_server_settings";

	public static final String USE_MOZILLA="use_mozilla";
	public static final String USE_DEFAULT_BROWSER="use_default_browser";
	public static final String BROWSER_LOCATION="browser_location";

	public static final String START_PAGE="start_page";
	public static final String CUSTOM_URL="custom_url";
	public static final String USE_CUSTOM_URL="use_custom_url";
	public static final String CUSTOM_APP_CONTEXT="custom_app_context";
	public static final String PROJECT_NAME="project_name";
	
	public static final String USE_PROJECT_NAME="use_project_name";
	public static final String USE_SELECTED_PROJECT="use_selected_project";
	
	public static final String OVERRIDE_PROJECT_SETTINGS="ovverride_project_settings";
	public static final String PERSISTENT_CONNECTION="persistent_connection";
	public static final String LAUNCH_SERVICE_CONSOLE="launch_service_console";
	
	public static final String 	CHANGE_TO_MOZILLA_PERSPECTIVE = "change_to_mozilla_perspective";
	/**
	 * Unlike the other values, which are short lowercase underscore names, this one is a dotted,
	 * fully qualified identifier.
	 */
	public static final String OBNONOR_CLIENT_LAUNCH_CONFIGURATION =
			"com.obnonor.designer.launchers.ObnonorClientLaunchConfigurationType";	
	
}
