/*
 * Holds the layout wizard's localized strings as public static fields. Eclipse NLS fills each
 * field at class load from the properties bundle named by BUNDLE_NAME, matching it to the key of
 * the same name. Besides labels and messages, several fields serve as identifiers elsewhere:
 * layout names key the property panes, and attr_name, element_model and attr_name_hashMap are keys
 * for data stored on Text widgets.
 */
package com.obnonor.designer.wizards.layout;

import org.eclipse.osgi.util.NLS;

public class LayoutWizardMessages extends NLS {
    /**
     * Base name of the properties bundle; NLS resolves it as a package path, so it must follow the
     * bundle file's location.
     */
    private static final String BUNDLE_NAME = "com.obnonor.designer.wizards.layout.LayoutWizardMessages"; //$NON-NLS-1$

    /**
     * Wizard title, set in the LayoutWizard constructor.
     */
    public static String layout_wizard_title;

    public static String layout_wizard_page_title;
    public static String layout_wizard_page_desc;

    public static String configure_layout_wizard_page_title;
    public static String configure_layout_wizard_page_desc;

    public static String border_element_settings_page_warning_msg;
    public static String ajax_project_border_layout_default_msg;
    public static String unavailable_border_position_msg;

    /**
     * Fields from here on follow label/value pairs, where the value side often names an attribute
     * or pane; renaming a field also requires renaming its key in the bundle.
     */
    public static String pane;
    public static String border_pane;
    public static String border_position_lbl;
    public static String border_position;

    public static String north_position_lbl;

    public static String east_position_lbl;
    public static String south_position_lbl;
    public static String west_position_lbl;
    public static String center_position_lbl;
    public static String north_lbl;
    public static String east_lbl;
    public static String south_lbl;
    public static String west_lbl;
    public static String center_lbl;

    public static String elementModelLabel;
    public static String elementModelId;

    public static String card_name_lbl;
    public static String card_name;
    public static String x_position_lbl;
    public static String x;
    public static String y_position_lbl;
    public static String y;

    public static String column_span_lbl;
    public static String grid_column_span;
    public static String row_span_lbl;
    public static String grid_row_span;
    public static String grab_horizontal_space_lbl;
    public static String grid_horizontal_grab_space;
    public static String grab_vertical_space_lbl;
    public static String grid_vertical_grab_space;
    public static String horz_alignment_lbl;
    public static String grid_horizontal_alignment;
    public static String vert_alignment_lbl;
    public static String grid_vertical_alignment;
    public static String gridPane;

    public static String flex_lbl;
    public static String box_flex;

    /**
     * horizontal_gap, vertical_gap and columns are compared with attribute names in validateText
     * to choose the pattern appended to error messages.
     */
    public static String horizontal_gap_lbl;
    public static String horizontal_gap;
    public static String vertical_gap_lbl;
    public static String vertical_gap;

    public static String card_to_display_lbl;
    public static String show;

    public static String free_pane_layout_properties_msg;

    public static String columns_lbl;
    public static String columns;
    public static String space_columns_evenly_lbl;
    public static String evenly_space;
    public static String alignment_lbl;
    public static String alignment;
    public static String pack_lbl;
    public static String pack;

    public static String horizontal_box_pane;
    public static String horizontal_flow_pane;
    public static String vertical_box_pane;

    /**
     * Keys under which LayoutWizardHelper reads data from Text widgets; two equal values would
     * make one entry overwrite the other.
     */
    public static String attr_name;
    public static String element_model;
    public static String attr_name_hashMap;

    public static String component_properties_section;
    public static String component_properties_lbl;
    public static String layout_properties_section;
    public static String non_layout_component_default_lbl;
    public static String section_name;

    public static String apply_button_lbl;
    public static String apply_button;
    public static String reset_button_lbl;
    public static String reset_button;

    public static String message_lbl;
    public static String width_valid_integer_msg;
    public static String px_suffix;

    /**
     * Name and label of the tree's root node, the suffix that marks an nxml layout element, and
     * the name that keeps the layout page incomplete.
     */
    public static String layout_local_name;
    public static String layout_settings_lbl;

    /**
     * A validation message is built as value, space, msg1, attribute name, msg2, then the pattern.
     */
    public static String validation_error_msg1;
    public static String validation_error_msg2;

    public static String panel;
    public static String flex;
    public static String column_span;
    public static String row_span;
    public static String h_grab_space;
    public static String v_grab_space;
    public static String h_align;
    public static String v_align;
    public static String gap_horizontal;
    public static String gap_vertical;
    public static String orientation_lbl;
    public static String orientation;
    public static String align;
    /**
     * Keys under which the six layout-manager panes are registered; a LayoutUtil.LAYOUTS node
     * finds a pane only where its name equals one of these.
     */
    public static String border_layout;
    public static String box_layout;
    public static String card_layout;
    public static String flow_layout;
    public static String free_layout;
    public static String grid_layout;
    public static String free_layout_layout_properties_msg;
    public static String freePane;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, LayoutWizardMessages.class);
    }

    /**
     * Private constructor: the class is used only through its static fields.
     */
    private LayoutWizardMessages() {
    }
}
