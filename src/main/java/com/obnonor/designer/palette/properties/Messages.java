/*
 * NLS message holder for the entry pages' labels, tooltips and error texts. The static initializer
 * fills each public static String field from the key of the same name in the properties bundle
 * named by BUNDLE_NAME. The private constructor keeps the class from being instantiated.
 */
package com.obnonor.designer.palette.properties;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.obnonor.designer.palette.properties.messages"; //$NON-NLS-1$

	private Messages() {
	}

	public static String ajax_comp_entry_page_ui_comp;
	public static String ajax_comp_entry_page_vs_delegate;
	public static String comp_entry_page_comp_txt;
	public static String comp_entry_page_error_comp_txt_empty;
	public static String comp_entry_page_error_comp_txt_not_valid_xml;
	public static String comp_entry_page_error_label_empty;
	public static String comp_entry_page_error_label_duplicate;
	public static String comp_entry_page_lg_ico_tooltip;
	public static String comp_entry_page_sml_ico_tooltip;
	public static String comp_entry_page_change_ico_tooltip;
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
}
