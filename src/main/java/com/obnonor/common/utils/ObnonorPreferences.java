package com.obnonor.common.utils;

import com.obnonor.common.ObnonorCommonPlugin;

import java.io.File;

import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Utility class used to access the plugin preferences.
 *
 */
public class ObnonorPreferences {
    /**
     * Accessor for the preference store.
     * @return The preference store accessor.
     */
    public static IPreferenceStore getPreferenceStore() {
        // Every accessor below goes through this store, so the defaults set by
        // ObnonorPreferenceInitializer apply when the user has set no value.
        return ObnonorCommonPlugin.getDefault().getPreferenceStore();
    }
    

    /**
     * @return String tunneling port number.
     */
    public static String getTunnelingPortNumber(){
        IPreferenceStore store = getPreferenceStore();
        // Reads the "tunningport" key with that spelling, the same key the initializer sets; its
        // default is "4444".
        String portNumber = store.getString("tunningport");
        return portNumber;
    }
    /**
     * @return Obnonor server address.
     */
    public static String getObnonorServerAddress(){
        IPreferenceStore store = getPreferenceStore();
        return store.getString("serveraddress");
    }    
    
    /**
     * @return A String representing the user choice regarding the Run through tunnel flag.
     */
    public static String getRunThroughTunnel(){
        IPreferenceStore store = getPreferenceStore();
        // No default is set for this key in the initializer, so until a value is stored this
        // returns the store's empty default.
        return store.getString("run_through_tunnel");
    }
    /**
     * Sets the Run through tunnel flag.
     * @param string The new value for this flag.
     */
    public static void setRunThroughTunnel(String string){
        IPreferenceStore store = getPreferenceStore();
        store.setValue("run_through_tunnel", string);        
    }

    /**
     * @return The currently selected source editor ID.
     */
    public static String getXmlSourceEditorID(){
        IPreferenceStore store = getPreferenceStore();
        return store.getString("xml_source_editor_id");
    }

    /**
     *  @return True if auto pretty print is enabled.
     */
    public static boolean isAutoPrettyPrintEnabled(){
        IPreferenceStore store = getPreferenceStore();
        return store.getBoolean("auto_pretty_print");
    }

    /**
     *  @return true if we have to attach the xml source editor menus the the designer multi page menu bar.
     */
    public static boolean getSourceEditorSourceMenus() {
        IPreferenceStore store = getPreferenceStore();
        return store.getBoolean("display_source_editor_menus");
    }

    /**
     *  @return true if we have to display attributes names.
     */
    public static boolean isDisplayAttributeNames() {
        IPreferenceStore store = getPreferenceStore();
        // The display_* properties keys have no defaults in the initializer, so they read false
        // until a value is set.
        return store.getBoolean("obnonor_properties_display_name");
    }

    /**
     * Sets the display attributes names flag.
     */
    public static void setDisplayAttributeNames(boolean displayNameFlag){
        IPreferenceStore store = getPreferenceStore();
        store.setValue("obnonor_properties_display_name", displayNameFlag);        
    }
    /**
     *  @return true if we have to display attributes with their values.
     */
    public static boolean isDisplayAttributeWithValues()
    {
        IPreferenceStore store = getPreferenceStore();
        return store.getBoolean("obnonor_properties_display_with_values");
    }

    /**
     * Sets the display events attributes flag.
     */
    public static void setDisplayEventAttributes(boolean boolFlag){
        IPreferenceStore store = getPreferenceStore();
        store.setValue("obnonor_properties_display_event_attributes", boolFlag);        
    }    
    /**
     * @return true if we have to display the attributes for events.
     */
    public static boolean isDisplayEventAttributes() {
        IPreferenceStore store = getPreferenceStore();
        return store.getBoolean("obnonor_properties_display_event_attributes");
    }    
    
    /**
     * Sets the display attributes with values flag.
     */
    public static void setDisplayAttributeWithValues(boolean boolFlag){
        IPreferenceStore store = getPreferenceStore();
        store.setValue("obnonor_properties_display_with_values", boolFlag);        
    }
    
    /**
     * Indicate if attributes with bound values must be displayed.
     * @return true if we have to display attributes with bound values.
     */
    public static boolean isDisplayAttributeWithBoundValues()
    {
        IPreferenceStore store = getPreferenceStore();
        return store.getBoolean("obnonor_properties_display_with_bound_values");
    }

    /**
     * Sets the display attributes with bound values flag.
     */
    public static void setDisplayAttributeWithBoundValues(boolean boolFlag){
        IPreferenceStore store = getPreferenceStore();
        store.setValue("obnonor_properties_display_with_bound_values", boolFlag);        
    }
    
    /**
     * @return Obnonor preview port number.
     */
    public static String getObnonorPortNumber(){
        IPreferenceStore store = getPreferenceStore();
        return store.getString("portnumber");
    }
    

    /**
     * @return True if the validation against the xml namespace must be done.
     */
    public static boolean isValidateDropAgainstSchema(){
        IPreferenceStore store = getPreferenceStore();
        return store.getBoolean("nexawebdraganddrop.validateagainstschema");
    }
    /**
     * Sets the xml source editor to use.
     * @param xmlEditorID The editor ID.
     */
    public static void setXmlSourceEditor(String xmlEditorID) {
        IPreferenceStore store = getPreferenceStore();
        store.setValue("xml_source_editor_id", xmlEditorID);        
    }    


    /**
     * @param namespace
     * @return The prefix associated with the given namespace
     */
    public static String getPrefixForNamespace(String namespace) {
        int idx = namespace.lastIndexOf("/");
        // With no "/" the argument itself is used as the full key, without the suffix; a null
        // namespace throws a NullPointerException.
        if(idx != -1){
            namespace = namespace.substring(idx + 1);
            namespace += "_namespace_prefix";
        }
        IPreferenceStore store = getPreferenceStore();
        return store.getString(namespace);
    }

    /**
     * @return The platform directory.
     */
    public static String getPlatformDirectory() {
        IPreferenceStore store = getPreferenceStore();
        String res = store.getString("obnonor_root_directory");
        // A separator is appended only to a non-blank path, so an unset directory stays empty
        // instead of becoming a bare separator.
        if (!res.endsWith(File.separator) && res.trim().length() != 0) {
            res += File.separator;
        }
        return res;
    }

    /**
     * Sets the Platform directory.
     */
    public static void setPlatformDirectory(String platformDirectory) {
        IPreferenceStore store = getPreferenceStore();
        store.setValue("obnonor_root_directory", platformDirectory);
    }

    /**
     * Returns the path of the reference framework project
     */
    public static String getFrameworkPath() {
        IPreferenceStore store = getPreferenceStore();
        return store.getString("reference_framework_project_path");
    }

    /**
     * Set the path of the framework project
     * @param frameworkPath
     */
    public static void setFrameworkPath(String frameworkPath) {
        IPreferenceStore store = getPreferenceStore();
        store.setValue("reference_framework_project_path",frameworkPath);
    }

    /**
     * @return if Obnonor errors must be displayed in a dialog
     */
    public static boolean displayErrorDialog() {
        IPreferenceStore store = getPreferenceStore();
        // No default is set for this key, so it reads false until a value is stored.
        return store.getBoolean("visual_editor_display_error_dialog");
    }

    /**
     * @return True if the user want to be able to open nxml project.
     */
    public static boolean allowCreateNxmlProject() {
        IPreferenceStore store = getPreferenceStore();
        return store.getBoolean("allow_create_nxml_project");
    }

    /**
     * @return True if the user want to be able to create XAL HTML project.
     */
    public static boolean allowCreateXalHtmlProject() {
        IPreferenceStore store = getPreferenceStore();
        return store.getBoolean("allow_create_xal_html_project");
    }

}
