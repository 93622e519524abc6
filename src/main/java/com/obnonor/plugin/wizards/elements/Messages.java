/*
 * Holds the localized strings for the bridge-object wizards as public static fields, which Eclipse
 * NLS fills from a properties bundle when the class loads.
 */
package com.obnonor.plugin.wizards.elements;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    /**
     * Base name of the properties bundle. NLS assigns values by field name, so each key in the
     * bundle must match a field below exactly.
     */
    private static final String BUNDLE_NAME = "com.obnonor.plugin.wizards.elements.messages"; //$NON-NLS-1$

    public static String comp_plugin_new_file_desc;

    public static String comp_plugin_new_file_title;

    public static String composite_bridge_wiz_title;

    public static String container_bridge_wiz_title;

    public static String layout_bridge_wiz_title;

    public static String simple_bridge_wiz_title;

    public static String comp_bridge_get_def_file_method;

    public static String comp_bridge_create_ui_file_desc;

    public static String swing_bridge_wiz_title;

    public static String obnonorBridgeClassesBaseWizard_title;

    public static String obnonorBridgeClassesBaseWizard_desc;

    public static String obnonorBridgeClassesInitialWizardPage_bridge_classes_title;

    public static String composite_bridge_wiz_desc;
    public static String container_bridge_wiz_desc;
    public static String layout_bridge_wiz_desc;
    public static String simple_bridge_wiz_desc;
    public static String swing_bridge_wiz_desc;

    public static String bridgeClassesWizardNode_default_desc;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * Private, so the class is used only through its static fields.
     */
    private Messages() {
    }
}
