/*
 * Holds, as constants on an interface, the label, tooltip and icon values used for wizards, action
 * sets, wizard pages, editors and the designer, so any class can refer to them by name. Each value
 * except two prefixes is fetched from ObnonorCommonPlugin through one of two lookups,
 * getPluginResourceString or getResourceString, each given a dotted key. These initializers are
 * method calls, so they run once, in field order, when the interface is first initialized.
 * Whatever the lookups return at that moment stays fixed for the rest of the run.
 */
package com.obnonor.common.utils;

import com.obnonor.common.ObnonorCommonPlugin;

/**
 * Possible resource ids for the plugin 
 *
 */

public interface ObnonorPluginResources 

{

    /**
     * The key is passed exactly as written, so a renamed key must be changed here as well. If any
     * lookup throws while the interface initializes, initialization fails and every later access
     * to these looked-up fields throws NoClassDefFoundError.
     */
    public static final String PLUGIN_NAME =                     ObnonorCommonPlugin.getPluginResourceString("pluginName");
    public static final String PLUGIN_ID =                       ObnonorCommonPlugin.getPluginResourceString("pluginID");

    /**
     * Most wizard constants come in pairs, a label key and the same key with an Icon suffix, as
     * with wizard.newServlet and wizard.newServletIcon.
     */
    public static final String WIZARD_NEW_OBNONOR_APPLICATION =   ObnonorCommonPlugin.getPluginResourceString("wizard.newObnonorApplication");
    public static final String WIZARD_NEW_OBNONOR_APPLICATION_ICON =   ObnonorCommonPlugin.getPluginResourceString("wizard.newObnonorApplicationIcon");

    public static final String WIZARD_NEW_MCO =   ObnonorCommonPlugin.getPluginResourceString("wizard.newMCO");
    public static final String WIZARD_NEW_MCO_ICON =   ObnonorCommonPlugin.getPluginResourceString("wizard.newMCOIcon");

    public static final String WIZARD_NEW_SERVLET =                 ObnonorCommonPlugin.getPluginResourceString("wizard.newServlet");
    public static final String WIZARD_NEW_SERVLET_ICON =                 ObnonorCommonPlugin.getPluginResourceString("wizard.newServletIcon");
    
    public static final String WIZARD_NEW_XUL_FILE =                  ObnonorCommonPlugin.getPluginResourceString("wizard.newEmptyXulFile");
    public static final String WIZARD_NEW_XUL_FILE_ICON =             ObnonorCommonPlugin.getPluginResourceString("wizard.newEmptyXulFileIcon");

    public static final String WIZARD_NEW_FROM_TEMPLATE =             ObnonorCommonPlugin.getPluginResourceString("wizard.newFromTemplate");
    public static final String WIZARD_NEW_FROM_TEMPLATE_ICON =        ObnonorCommonPlugin.getPluginResourceString("wizardpage.newFromTemplateIcon");
    /**
     * WIZARD_NEW_FROM_XU_ICON has no label partner here and reads a wizardpage. key.
     */
    public static final String WIZARD_NEW_FROM_XU_ICON =             ObnonorCommonPlugin.getPluginResourceString("wizardpage.newXuFileIcon");
    
    public static final String WIZARD_NEW_XUL_PANEL_FILE =            ObnonorCommonPlugin.getPluginResourceString("wizard.newPanel");
    public static final String WIZARD_NEW_XUL_PANEL_FILE_ICON =       ObnonorCommonPlugin.getPluginResourceString("wizard.newPanelIcon");

    public static final String WIZARD_NEW_XUL_WINDOW_FILE =           ObnonorCommonPlugin.getPluginResourceString("wizard.newWindow");
    public static final String WIZARD_NEW_XUL_WINDOW_FILE_ICON =      ObnonorCommonPlugin.getPluginResourceString("wizard.newWindowIcon");

    public static final String WIZARD_NEW_XUL_DIALOG_FILE =           ObnonorCommonPlugin.getPluginResourceString("wizard.newDialog");
    public static final String WIZARD_NEW_XUL_DIALOG_FILE_ICON =      ObnonorCommonPlugin.getPluginResourceString("wizard.newDialogIcon");

    
    public static final String WIZARD_NEW_STYLESHEET_FILE =           ObnonorCommonPlugin.getPluginResourceString("wizard.newXmlStylesheet");
    public static final String WIZARD_NEW_STYLESHEET_FILE_ICON =      ObnonorCommonPlugin.getPluginResourceString("wizard.newXmlStylesheetIcon");

    public static final String WIZARD_NEW_JSP_PAGE =                  ObnonorCommonPlugin.getPluginResourceString("wizard.newJspPage");
    public static final String WIZARD_NEW_JSP_PAGE_ICON =             ObnonorCommonPlugin.getPluginResourceString("wizard.newJspPageIcon");
    
    /**
     * Action set keys sit under actionSets.; most entries have a label, a key with a Tooltip
     * suffix and a key with an Icon suffix.
     */
    public static final String ACTIONSET_NEW_XUL_FILE =               ObnonorCommonPlugin.getPluginResourceString("actionSets.obnonorEmptyXulFile");
    public static final String ACTIONSET_NEW_XUL_FILE_TOOLTIP =       ObnonorCommonPlugin.getPluginResourceString("actionSets.obnonorEmptyXulFileTooltip");
    public static final String ACTIONSET_NEW_XUL_FILE_ICON =          ObnonorCommonPlugin.getPluginResourceString("actionSets.obnonorEmptyXulFileIcon");

    public static final String ACTIONSET_NEW_XUL_WINDOW_FILE =        ObnonorCommonPlugin.getPluginResourceString("actionSets.obnonorWindowXulFile");
    public static final String ACTIONSET_NEW_XUL_WINDOW_FILE_TOOLTIP =ObnonorCommonPlugin.getPluginResourceString("actionSets.obnonorWindowXulFileTooltip");

    public static final String ACTIONSET_NEW_FROM_TEMPLATE =          ObnonorCommonPlugin.getPluginResourceString("actionSets.obnonorNewFromTemplate");
    public static final String ACTIONSET_NEW_FROM_TEMPLATE_TOOLTIP =  ObnonorCommonPlugin.getPluginResourceString("actionSets.obnonorNewFromTemplateTooltip");
    public static final String ACTIONSET_NEW_FROM_TEMPLATE_ICON =     ObnonorCommonPlugin.getPluginResourceString("actionSets.obnonorNewFromTemplateIcon");
    
    /**
     * Goes with ACTIONSET_NEW_XUL_WINDOW_FILE and its tooltip above; only its place in the file
     * differs.
     */
    public static final String ACTIONSET_NEW_XUL_WINDOW_FILE_ICON =   ObnonorCommonPlugin.getPluginResourceString("actionSets.obnonorWindowXulFileIcon");

    public static final String ACTIONSET_NEW_XUL_DIALOG_FILE =        ObnonorCommonPlugin.getPluginResourceString("actionSets.obnonorDialogXulFile");
    public static final String ACTIONSET_NEW_XUL_DIALOG_FILE_TOOLTIP= ObnonorCommonPlugin.getPluginResourceString("actionSets.obnonorDialogXulFile"); 
    public static final String ACTIONSET_NEW_XUL_DIALOG_FILE_ICON =   ObnonorCommonPlugin.getPluginResourceString("actionSets.obnonorDialogXulFileIcon");

    public static final String ACTIONSET_NEW_XUL_PANEL_FILE =         ObnonorCommonPlugin.getPluginResourceString("actionSets.obnonorPanelXulFile");
    public static final String ACTIONSET_NEW_XUL_PANEL_FILE_TOOLTIP = ObnonorCommonPlugin.getPluginResourceString("actionSets.obnonorPanelXulFileTooltip");
    public static final String ACTIONSET_NEW_XUL_PANEL_FILE_ICON =    ObnonorCommonPlugin.getPluginResourceString("actionSets.obnonorPanelXulFileIcon");

    public static final String ACTIONSET_NEW_STYLESHEET_FILE =         ObnonorCommonPlugin.getPluginResourceString("actionSets.obnonorStylesheetFile");
    public static final String ACTIONSET_NEW_STYLESHEET_FILE_TOOLTIP = ObnonorCommonPlugin.getPluginResourceString("actionSets.obnonorStylesheetFileTooltip");
    public static final String ACTIONSET_NEW_STYLESHEET_FILE_ICON =    ObnonorCommonPlugin.getPluginResourceString("actionSets.obnonorStylesheetFileIcon");

    public static final String ACTIONSET_NEW_JSP_PAGE =               ObnonorCommonPlugin.getPluginResourceString("actionSets.obnonorJspPage");
    public static final String ACTIONSET_NEW_JSP_PAGE_TOOLTIP =       ObnonorCommonPlugin.getPluginResourceString("actionSets.obnonorJspPageTooltip");
    public static final String ACTIONSET_NEW_JSP_PAGE_ICON =          ObnonorCommonPlugin.getPluginResourceString("actionSets.obnonorJspPageIcon");

    public static final String ACTIONSET_NEW_MCO =               ObnonorCommonPlugin.getPluginResourceString("actionSets.obnonorMCO");
    public static final String ACTIONSET_NEW_MCO_TOOLTIP =       ObnonorCommonPlugin.getPluginResourceString("actionSets.obnonorMCOTooltip");
    public static final String ACTIONSET_NEW_MCO_ICON =          ObnonorCommonPlugin.getPluginResourceString("actionSets.obnonorMCOIcon");

    public static final String ACTIONSET_NEW_SERVLET =               ObnonorCommonPlugin.getPluginResourceString("actionSets.obnonorServlet");
    public static final String ACTIONSET_NEW_SERVLET_TOOLTIP =       ObnonorCommonPlugin.getPluginResourceString("actionSets.obnonorServletTooltip");
    public static final String ACTIONSET_NEW_SERVLET_ICON =          ObnonorCommonPlugin.getPluginResourceString("actionSets.obnonorServletIcon");
    
    public static final String ACTIONSET_NEW_APPLICATION =               ObnonorCommonPlugin.getPluginResourceString("actionSets.obnonorApplication");
    public static final String ACTIONSET_NEW_APPLICATION_TOOLTIP =       ObnonorCommonPlugin.getPluginResourceString("actionSets.obnonorApplicationTooltip");
    public static final String ACTIONSET_NEW_APPLICATION_ICON =          ObnonorCommonPlugin.getPluginResourceString("actionSets.obnonorApplicationIcon");
    
    /**
     * These run and debug constants hold icon values only: their keys end in Icon even though the
     * field names do not.
     */
    public static final String ACTIONSET_START_APPLICATION =          ObnonorCommonPlugin.getPluginResourceString("actionSets.startClientIcon");
    public static final String ACTIONSET_DEBUG_APPLICATION =          ObnonorCommonPlugin.getPluginResourceString("actionSets.debugClientIcon");
    public static final String ACTIONSET_START_IN_BROWSER =           ObnonorCommonPlugin.getPluginResourceString("actionSets.startInBrowserIcon");
    public static final String ACTIONSET_DEBUG_IN_MOZILLA =           ObnonorCommonPlugin.getPluginResourceString("actionSets.debugInMozillaIcon");

    public static final String ACTIONSET_SERVER_MANAGEMENT_CONSOLE =  ObnonorCommonPlugin.getPluginResourceString("actionSets.serverManagementConsoleIcon");

    /**
     * Wizard page icons use the wizardpage. key family, which is separate from the wizard. icon
     * keys above, so a wizard and its page can show different images.
     */
    public static final String WIZARD_PAGE_OBNONOR_APPLICATION_ICON = ObnonorCommonPlugin.getPluginResourceString("wizardpage.newObnonorApplicationIcon");
    public static final String WIZARD_PAGE_MCO_ICON =          ObnonorCommonPlugin.getPluginResourceString("wizardpage.newMCOIcon");
    public static final String WIZARD_PAGE_SERVLET_ICON =          ObnonorCommonPlugin.getPluginResourceString("wizardpage.newServletIcon");
    
    public static final String WIZARD_PAGE_XUL_FILE_ICON =            ObnonorCommonPlugin.getPluginResourceString("wizardpage.newEmptyXulFileIcon");
    public static final String WIZARD_PAGE_XUL_PANEL_FILE_ICON =      ObnonorCommonPlugin.getPluginResourceString("wizardpage.newPanelIcon");
    public static final String WIZARD_PAGE_XUL_WINDOW_FILE_ICON =     ObnonorCommonPlugin.getPluginResourceString("wizardpage.newWindowIcon");
    public static final String WIZARD_PAGE_XUL_DIALOG_FILE_ICON =     ObnonorCommonPlugin.getPluginResourceString("wizardpage.newDialogIcon");
    public static final String WIZARD_PAGE_JSP_PAGE_FILE_ICON =       ObnonorCommonPlugin.getPluginResourceString("wizardpage.newJspPageIcon");
    public static final String WIZARD_PAGE_STYLESHEET_FILE_ICON =     ObnonorCommonPlugin.getPluginResourceString("wizardpage.newXmlStylesheetIcon");

    /**
     * WIZARD_PAGE_WEB_SERVICE_ICON has no matching wizard or action set constant in this
     * interface.
     */
    public static final String WIZARD_PAGE_WEB_SERVICE_ICON =     ObnonorCommonPlugin.getPluginResourceString("wizardpage.newWebServiceIcon");

    /**
     * From here, keys go to getResourceString instead of getPluginResourceString, so they must
     * exist where that lookup reads. Moving a constant between the two groups means changing the
     * call as well as the key.
     */
    public static final String DESIGNER_RESIZE_ICON =          ObnonorCommonPlugin.getResourceString("designermenu.resizeIcon");
    public static final String DESIGNER_LAYOUT_ICON =          ObnonorCommonPlugin.getResourceString("designermenu.layoutIcon");
    public static final String DESIGNER_EVENTS_ICON =          ObnonorCommonPlugin.getResourceString("designermenu.eventsIcon");
    public static final String DESIGNER_SOURCE_ICON =          ObnonorCommonPlugin.getResourceString("designer.sourceIcon");
    public static final String DESIGNER_JSPPAGE_ICON =         ObnonorCommonPlugin.getResourceString("designer.jsppageIcon");

    /**
     * Move, preview and stop-preview icons for the designer menu, all under designermenu. keys.
     */
    public static final String DESIGNER_MOVEDOWN_ICON =        ObnonorCommonPlugin.getResourceString("designermenu.moveDownIcon");
    public static final String DESIGNER_MOVEUP_ICON =          ObnonorCommonPlugin.getResourceString("designermenu.moveUpIcon");
    public static final String DESIGNER_PREVIEW_ICON =         ObnonorCommonPlugin.getResourceString("designermenu.previewIcon");
    public static final String DESIGNER_STOP_PREVIEW_ICON =    ObnonorCommonPlugin.getResourceString("designermenu.stopPreviewIcon");
    public static final String DESIGNER_PREVIEW_BROWSER_ICON = ObnonorCommonPlugin.getResourceString("designermenu.previewBrowserIcon");

    public static final String DESIGNER_DATA_SERVICE_ICON =    ObnonorCommonPlugin.getResourceString("designermenu.dataServiceIcon");

    /**
     * The field name lacks an ICON suffix, but the value comes from the
     * designermenu.componentWizardIcon key.
     */
    public static final String DESIGNER_COMPONENT_WIZARD =    ObnonorCommonPlugin.getResourceString("designermenu.componentWizardIcon");

    /**
     * These two are plain literals, so unlike every other field they are compile-time constants.
     * The compiler copies them into callers, reading them does not initialize the interface, and
     * changing them means recompiling the classes that use them.
     */
    public static final String DESIGNER_COMPONENT_ICON_PREFIX =      "componenticon.";
    public static final String DESIGNER_CATEGORY_ICON_PREFIX  =      "categoryicon.";

    /**
     * Looked-up values resume here, with keys that mix designermenu., designer. and bare names
     * such as obnonorImage.
     */
    public static final String DESIGNER_COMPONENT_TOOLBAR_ICON=ObnonorCommonPlugin.getResourceString("designermenu.componentToolbarIcon");

    public static final String DESIGNER_EMPTY_IMAGE=ObnonorCommonPlugin.getResourceString("designer.emptyimage");

    public static final String DESIGNER_STYLE_SHEET_DEFAULT_SUB_TREE_IMAGE=ObnonorCommonPlugin.getResourceString("styleSheetDefaultSubTreeImage");
    public static final String OBNONOR_IMAGE = ObnonorCommonPlugin.getResourceString("obnonorImage");

    public static final String DESIGNER_CHECKMARK=ObnonorCommonPlugin.getResourceString("designer.checkmark");

    /**
     * The server start, debug, stop and restart icons go back to getPluginResourceString with
     * actionSets. keys, the same lookup as the other action set constants.
     */
    public static final String ACTIONSET_START_SERVER=ObnonorCommonPlugin.getPluginResourceString("actionSets.startServerIcon");
    public static final String ACTIONSET_DEBUG_SERVER =ObnonorCommonPlugin.getPluginResourceString("actionSets.debugServerIcon");
    public static final String ACTIONSET_STOP_SERVER=ObnonorCommonPlugin.getPluginResourceString("actionSets.stopServerIcon");
    public static final String ACTIONSET_RESTART_SERVER=ObnonorCommonPlugin.getPluginResourceString("actionSets.restartServerIcon");
    
    /**
     * Editor icons also come from getPluginResourceString, under editor. keys.
     */
    public static final String DESIGNER_ICON = ObnonorCommonPlugin.getPluginResourceString("editor.visualeditorIcon");
    public static final String DESIGNER_JSP_ICON = ObnonorCommonPlugin.getPluginResourceString("editor.jspeditorIcon");


    /**
     * Connection state icons use getResourceString; their three designer. keys carry no Icon
     * suffix.
     */
    public static final String DESIGNER_CONNECTED_ICON = ObnonorCommonPlugin.getResourceString("designer.connected");
    public static final String DESIGNER_CONNECTING_ICON = ObnonorCommonPlugin.getResourceString("designer.connecting");
    public static final String DESIGNER_DISCONNECTED_ICON = ObnonorCommonPlugin.getResourceString("designer.disconnected");

}
