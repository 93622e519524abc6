/*
 * Holds the localized texts of the preference pages; NLS fills each public static field from the
 * messages bundle entry of the same name when the class is first loaded.
 */
package com.obnonor.studio.log.preferences;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS
{
    private static final String BUNDLE_NAME = "com.obnonor.studio.log.preferences.messages"; //$NON-NLS-1$

    public static String ObnonorPreferencePage_description;
    public static String LogPreferencePage_description;
    public static String ConsumerFieldEditor_debug;
    public static String ConsumerFieldEditor_info;
    public static String ConsumerFieldEditor_error;
    public static String ConsumerFieldEditor_exception;

    static
    {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    private Messages()
    {
    }
}
