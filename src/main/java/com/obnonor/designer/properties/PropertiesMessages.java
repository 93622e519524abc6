/*
 * Holds the localized strings for the properties UI as public static fields that Eclipse NLS fills
 * from a resource bundle when the class is first loaded.
 */
package com.obnonor.designer.properties;

import org.eclipse.osgi.util.NLS;

public class PropertiesMessages extends NLS {
	/**
	 * Base name of the properties bundle. NLS matches each key in it to the public static String
	 * field of the same name.
	 */
	private static final String BUNDLE_NAME = "com.obnonor.designer.properties.PropertiesMessages"; //$NON-NLS-1$
	/**
	 * The class is only a holder of static fields, so no instance is ever needed.
	 */
	private PropertiesMessages() {
		// Do not instantiate
	}
        
        /**
         * These fields are not final because NLS assigns them by reflection. A field with no
         * matching key gets a missing-message text rather than null.
         */
        public static String choice_property_type;    
        public static String text_property_type;
        public static String file_property_type;
        public static String event_property_type;
        public static String color_property_type;
        public static String rich_text_property_type;
        public static String select_attribute_type;
        public static String data_source;
        public static String basic_filter_flag_false_value;
        public static String event_name_prefix;
        public static String source;
        public static String id;
        public static String basic_category;
        public static String properties_category;
        public static String button_cell_editor_validation_error_msg;
        public static String gif_file_filter;
        public static String jpg_file_filter;
        public static String png_file_filter;
        public static String jpeg_file_filter;
        public static String tif_file_filter;
        public static String display_attribute_names;
        public static String display_attributes_with_values;
        public static String display_event_attributes;
        public static String data_binding_menus;
        public static String display_attributes_with_data_bound_values;
        public static String data_binding_menu_end;
        public static String filter_id;
        public static String property_tab_all;
        /**
         * The property sheet page compares currentCategory with this field by reference, so code
         * that sets the category has to assign this same field.
         */
        public static String property_tab_customize_attributes_category;
        public static String duplicate_attribute_name_error_msg;
        public static String property_name;
        public static String property_value;
        public static String remove_attribute_action_id;
        public static String remove_attribute_action_tooltip;
        public static String remove_attribute_action_icon;
        public static String remove_attribute_action_disabled_icon;
        public static String add_attribute_action_id;
        public static String add_attribute_action_tooltip;
        public static String add_attribute_action_icon;
        public static String add_attribute_action_disabled_icon;
        public static String xmlns;
        public static String balloonWindow_bottom_message;
        public static String balloonWindow_property_value_title;
        public static String balloonWindow_property_name_title;
        public static String balloonWondow_content_formatter;
        public static String customize_attribute_name_empty_msg;
        public static String customize_attribute_name_error_msg;
        

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, PropertiesMessages.class);
	}
}
