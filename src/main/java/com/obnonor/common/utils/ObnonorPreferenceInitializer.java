/*
 * Registers default values for the plugin's preferences. initializeDefaultPreferences fetches the
 * shared store once and hands it to five private helpers, each covering one group of keys. The
 * helpers only call setDefault, so a value the user has stored still wins, and the defaults only
 * fill keys with no stored value. Key strings here must match the literals used by the
 * ObnonorPreferences accessors.
 */
package com.obnonor.common.utils;

import com.obnonor.common.ObnonorCommonPlugin;
import com.obnonor.common.constants.Constants;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Initialize the preference store with the default value for each one of the parameters.
 *
 */
public class ObnonorPreferenceInitializer extends AbstractPreferenceInitializer  {

    /**
     * Constructor for ObnonorPreferenceInitializer.
     */
    public ObnonorPreferenceInitializer() {
    }

    /**
     * @see org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer#initializeDefaultPreferences()
     */
    public void initializeDefaultPreferences() {
        // All defaults go into the plugin's shared preference store, the same store that
        // ObnonorPreferences reads from.
        IPreferenceStore store = ObnonorCommonPlugin.getDefault().getPreferenceStore();
        // The five groups write disjoint keys, so their order does not change the result.
        initNamespacePrefix(store);
        initObnonorServerPage(store);
        initObnonorProjectsPage(store);
        initSourceEditorsPage(store);
        initVisualEditorPage(store);
    }

    private void initNamespacePrefix(IPreferenceStore store) {
        // ObnonorPreferences.getPrefixForNamespace builds these keys from the text after the last
        // slash of a namespace plus _namespace_prefix. A namespace ending in /xu maps to
        // xu_namespace_prefix and yields xu; a namespace with no slash is used whole as the key.
        store.setDefault("macro_namespace_prefix", "macro");
        store.setDefault("mco_namespace_prefix", "mco");
        store.setDefault("xinclude_namespace_prefix", "xi");
        store.setDefault("xupdate_namespace_prefix", "xu");
        // The xal_ variants are separate keys, reached only when the namespace's last segment
        // itself starts with xal_, for example xal_mco giving xal_mco_namespace_prefix.
        store.setDefault("xal_macro_namespace_prefix", "macro");
        store.setDefault("xal_mco_namespace_prefix", "mco");
        store.setDefault("xal_xinclude_namespace_prefix", "xi");
        store.setDefault("xal_xmodify_namespace_prefix", "xm");
    }

    private void initObnonorServerPage(IPreferenceStore store) {
        // Port and address are stored as strings and read back with getString by
        // getObnonorPortNumber and getObnonorServerAddress.
        store.setDefault("portnumber", "8080");
        store.setDefault("serveraddress", "http://localhost");
        // The key is spelled "tunningport"; ObnonorPreferences reads the same spelling, so both
        // places must be renamed together.
        store.setDefault("tunningport", "4444");
        store.setDefault("restart_before_launch", "always");
    }

    private void initObnonorProjectsPage(IPreferenceStore store) {
        // These two use real boolean defaults; allowCreateNxmlProject and
        // allowCreateXalHtmlProject read them back with getBoolean, so both options start off.
        store.setDefault("allow_create_nxml_project", false);
        store.setDefault("allow_create_xal_html_project", false);
    }

    private void initSourceEditorsPage(IPreferenceStore store) {
        // Set the default source editor depending on the presence of the com.oxygenxml.obnonor.editor. 
        if (Platform.getBundle("com.oxygenxml.obnonor.editor") != null) {
            store.setDefault("xml_source_editor_id", "com.oxygenxml.editor.editors.xml.XMLTextEditor");
        } else {
            store.setDefault("xml_source_editor_id", "org.eclipse.wst.xml.ui.internal.tabletree.XMLMultiPageEditorPart");
        }
    
        // Boolean defaults given as the string "true" are what the getBoolean accessors in
        // ObnonorPreferences read back.
        store.setDefault("auto_pretty_print", "true");
        store.setDefault("display_source_editor_menus", "true");
    }

    private void initVisualEditorPage(IPreferenceStore store) {
        store.setDefault("auto_start_server", "false");
        store.setDefault("visual_editor_undos", Constants.DEFAULT_UNDO_COUNT);
        store.setDefault("nexawebdraganddrop.validateagainstschema", "true");
        store.setDefault("snap_to_pixel_enabled", "true");
        store.setDefault("snap_to_pixel_show_grid", "true");
        // The x and y snap steps start equal, both at 10.
        store.setDefault("x_snap_to_pixel", 10);
        store.setDefault("y_snap_to_pixel", 10);
        store.setDefault("start_server_interval", "1000");
        // The maximum width and height default to 1024 and 768.
        store.setDefault("visual_editor_max_width", 1024);
        store.setDefault("visual_editor_max_height", 768);
        store.setDefault("change_to_mozilla_perspective", "never");
        store.setDefault("switch_perspective_on_ui_file_open", "always");
    
        // Selection and group borders each take a first-item color, a color, a style and a width,
        // all from Constants.
        store.setDefault("first_selection_color", Constants.DEFAULT_FIRST_SELECTED_BORDER_COLOR);
        store.setDefault("selection_color", Constants.DEFAULT_SELECTED_BORDER_COLOR);
        store.setDefault("selection_style", Constants.DEFAULT_SELECTED_BORDER_STYLE);
        store.setDefault("selection_width", Constants.DEFAULT_SELECTED_BORDER_WIDTH);
        
        store.setDefault("first_group_color", Constants.DEFAULT_FIRST_GROUP_BORDER_COLOR);
        store.setDefault("group_color", Constants.DEFAULT_GROUP_BORDER_COLOR);
        store.setDefault("group_style", Constants.DEFAULT_GROUP_BORDER_STYLE);
        store.setDefault("group_width", Constants.DEFAULT_GROUP_BORDER_WIDTH);    
     }

}
