/*
 * Serves read-only defaults, such as the plugin icon and the templates for new plugin.xml, schema
 * and lifecycle class files, from the "defaults" resource bundle. init must run before any getter,
 * because each getter reads the bundle it loads.
 */
package com.obnonor.plugin.utils;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Returns defaults.
 * 
 */
public class PluginDefaults {

    private static ResourceBundle _resourceBundle = null;

    public static void init() {
        try {
            _resourceBundle = ResourceBundle.getBundle("defaults");
        } catch (MissingResourceException x) {
            // A missing bundle leaves the field null rather than failing here.
            _resourceBundle = null;
        }
    }

    public static String getReadOnlyPreferenceString(String name) {
        return _resourceBundle.getString(name);
    }

    /**
     * Returns true only for the exact lowercase string "true", so "TRUE" or "yes" give false.
     */
    public static boolean getReadOnlyPreferenceBoolean(String name) {
        String s = _resourceBundle.getString(name);
        return Boolean.TRUE.toString().equals(s);
    }

    public static String getDefaultPluginIcon() {
        return getReadOnlyPreferenceString("pluginDefaultIcon");
    }

    /**
     * Each template getter builds a new MessageFormat from its stored pattern, so callers may
     * apply their own arguments without sharing state.
     */
    public static MessageFormat getDefualPluginXmlWithOutLifecycleClass() {
        return new MessageFormat(getReadOnlyPreferenceString("default_plugin_file_wo_lifecycle_class"));
    }

    public static MessageFormat getDefualPluginXmlWithLifecycleClass() {
        return new MessageFormat(getReadOnlyPreferenceString("default_plugin_file_with_lifecycle_class"));
    }

    public static MessageFormat getDefaultSchemaWithNamespace() {
        return new MessageFormat(getReadOnlyPreferenceString("default_schema_with_namespace"));
    }

    public static MessageFormat getDefaultSchemaWithOutNamespace() {
        return new MessageFormat(getReadOnlyPreferenceString("default_schema_wo_namespace"));
    }

    public static MessageFormat getDefaultLifecycleClass() {
        return new MessageFormat(getReadOnlyPreferenceString("default_lifecycle_class"));
    }

    public static MessageFormat getDefaultLifecycleClassWoPackage() {
        return new MessageFormat(getReadOnlyPreferenceString("default_lifecycle_class_wo_package"));
    }

}
