/*
 * Holds localized wizard strings. At class initialization, NLS.initializeMessages loads the
 * properties bundle named by BUNDLE_NAME and assigns each public static String field the value of
 * the key with the same name, so renaming a field requires renaming its key.
 */
package com.obnonor.common.wizards;

import org.eclipse.osgi.util.NLS;

public class CommonWizardBundle extends NLS {

	private static final String BUNDLE_NAME = "com.obnonor.common.wizards.CommonWizardBundle"; //$NON-NLS-1$
	
	/**
	 * These fields must stay public, static and non-final so that NLS can assign them.
	 */
	public static String project_not_supported_version_error_message;
	public static String downgrading_warning;
	public static String platform_added_message1;
	public static String platform_added_message2;
	
	public static String psp_title;
	public static String psp_enable;
	public static String psp_plat_dir;
	public static String psp_dir;
	public static String psp_output_dir;
	public static String psp_browse;
	public static String psp_choose;
	public static String psp_specify_plat_dir;
	public static String psp_enter_valid_output_dir;
	public static String psp_enter_valid_src_dir;
	public static String psp_invalid_plat_dir;
	public static String psp_cannot_add_client_source;
	public static String psp_client_handler;
	public static String psp_specify_toolkit_plat_dir;
	public static String psp_select_ref;
	public static String psp_ref_path;
	
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, CommonWizardBundle.class);
	}

}
