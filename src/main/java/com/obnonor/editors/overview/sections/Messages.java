/*
 * Holds the localized strings of the overview sections. The static block has NLS fill every public
 * static String field from the properties bundle named by BUNDLE_NAME, matching each field name to
 * a key of the same name. Sections read the fields directly, for example Messages.browse_button.
 */
package com.obnonor.editors.overview.sections;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Bundle base name; the matching properties file sits in this package, and its keys must equal
	 * the field names below.
	 */
	private static final String BUNDLE_NAME = "com.obnonor.editors.overview.sections.messages";

	public static String configurationSection_client_config;

	public static String configurationSection_create_nx_config_file;

	public static String upgradeProjectSection_reference_framework_config;

	public static String upgradeProjectSection_reference_framework_config_file;

	public static String configurationSection_server_config;

	public static String default_ui_page_label;

	public static String elementCreationSection_empty_ui_file;

	public static String elementCreationSection_ui_stylesheet;

	public static String elementCreationSection_window_ui_file;

	public static String general_section_description;

	public static String browse_button;

	public static String edit_default_ui_page_label;
	
	public static String ui_syntax_applied;

	public static String err_not_valid_file;

	public static String businessElementSection_client_object; 

	public static String businessElementSection_jsp;

	public static String businessElementSection_servlet_object;

	public static String platformInformationSection_title;

	public static String applicationName;

	public static String projectType;

	public static String version;

	public static String build;

	public static String location;

	public static String pathSeparator1;

	public static String pathSeparator2;

	public static String javaPlatform;

	public static String javaToolkit;

	public static String ajaxPlatform;

	public static String ajaxToolkit;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private constructor, since the class only holds static fields.
	 */
	private Messages() {
	}
}
