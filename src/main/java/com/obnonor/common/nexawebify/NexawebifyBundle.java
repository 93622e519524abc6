/*
 * Binds localized message strings for the setup, facet-install and platform-update steps. When the
 * class loads, NLS fills each public static String field from the entry of the same name in the
 * properties bundle named by BUNDLE_NAME, so renaming a field needs the matching key renamed too.
 */
package com.obnonor.common.nexawebify;

import org.eclipse.osgi.util.NLS;

public class NexawebifyBundle extends NLS
{
    /**
     * Base name of the properties bundle, written as a fully qualified name; NLS resolves the
     * message files from it.
     */
    private static final String BUNDLE_NAME = "com.obnonor.common.nexawebify.NexawebifyBundle"; //$NON-NLS-1$

    public static String nx_utils_cancel_msg;
    public static String nx_utils_install_facet_task;
    public static String nx_utils_install_framework_task;
    public static String nx_utils_dialog_cancel;
    public static String nx_utils_dialog_no;
    public static String nx_utils_dialog_no_to_all;
    public static String nx_utils_dialog_yes;
    public static String nx_utils_dialog_yes_to_all;
    public static String nx_utils_supp_err;
    public static String nx_utils_studio_dialog_title;

    public static String nx_utils_plat_supp_err_dialog_title;
    public static String nx_utils_refresh_project_task;
    public static String platform_update_title;
    public static String platform_update_message;
    public static String nexawebifyutils_err_arc_cannot_found;
    public static String nexawebifyutils_extr_arc;
    public static String ObnonorPlatformFacetInstallDelegate_installing_facet;
    public static String ObnonorPlatformFacetInstallDelegate_creating_dirs;
    public static String ObnonorPlatformFacetInstallDelegate_configuring_classpath;
    public static String ObnonorPlatformFacetInstallDelegate_configuring_builders;
    public static String ObnonorToolkitFacetInstallDelegate_installing_facet;
    
    /**
     * Runs once, when the class is first loaded, so the fields are filled before any code reads
     * them.
     */
    static
    {
        // initialize resource bundle
        NLS.initializeMessages( BUNDLE_NAME, NexawebifyBundle.class );
    }
}
