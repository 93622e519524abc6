/*
 * Holds the string constants used as element names in an application configuration XML document,
 * including a root name, page, menu, command bar and status panel names. Two pairs share a value:
 * COMMAND_BAR_TAG and COMMAND_BAR are both "commandbar", and STATUS_PANELS_TAG and
 * PAGE_STATUS_PANEL are both "statusPanels". Because of this, a lookup by value alone cannot tell
 * which constant of a pair a name came from.
 */
package com.obnonor.editors.ref.section;

public class ConfigNodeDefine {

  /**
   * Name of the document's root element.
   */
  public static final String ROOT_TAG = "application";
  
  public static final String PREFEREMCES_TAG = "preferences";
  
  public static final String PAGE_STYLE_TAG = "pageStyle";
  
  public static final String MENU_STYLE_TAG = "menuStyle";
  
  public static final String XAL_MENU_TAG = "xalMenu";
  
  public static final String COMMANDBAR_LOCATION_TAG = "commandbarLocation";
  
  public static final String STATUSBAR_VISIBLE = "statusbarVisible";
  
  public static final String GENERAL_SHORTCUT_KEY_TAG = "shortcutKeys";
  
  public static final String HOME_PAGE_CONFIG_TAG = "homepageConfig";
  
  public static final String HOME_PAGE_TAG = "homepage";
  
  public static final String SHORTCUT_KEY_TAG = "shortcut";
  
  public static final String HEAD_TAG = "header";
  
  public static final String FOOT_TAG = "footer";
  
  public static final String SECURITY_TAG = "security";
  
  public static final String LOGIN_TAG = "login";
  
  public static final String MENU_GROUPS_TAG = "menuGroups";
  
  public static final String MENU_GROUP_TAG = "menuGroup";
  
  /**
   * The split-view names use hyphenated or short lower-case words (split-views, col, row,
   * view-cell, view-table), unlike the camelCase names elsewhere, so they must be matched exactly
   * as written.
   */
  public static final String MAIN_SPLIT_TAG = "split-views";
  
  public static final String MAIN_SPLIT_COL = "col";
  
  public static final String MAIN_SPLIT_VIEW_CELL = "view-cell";
  
  public static final String MAIN_SPLIT_ROW = "row";
  
  public static final String MAIN_SPLIT_VIEW_TAG = "view-table";
  
  public static final String MAIN_MENU_CUSTOM_TAG = "custom";
  
  public static final String MAIN_MENU_ITEM_TAG = "item";
  
  public static final String COMMAND_BAR_TAG = "commandbar";
  
  public static final String STATUS_PANELS_TAG = "statusPanels";
  
  public static final String MAIN_PAGAS_TAG = "pages";
  
  public static final String MAIN_PAGA_TAG = "page";
  
  public static final String PAGE_NAME_TAG = "name";
  
  public static final String PAGE_SPLITVIEW_TAG = "splitView";
  
  public static final String PAGE_XAL_TAG = "xal";
  
  public static final String PAGE_TITLE_TAG = "title";
  
  public static final String PAGE_ACCESS_KEY = "accessKey";
  
  /**
   * Same value as COMMAND_BAR_TAG, so either constant matches the same element.
   */
  public static final String COMMAND_BAR = "commandbar";
  
  public static final String COMMAND_BUTTON_ITEM = "button";
  
  /**
   * Same value as STATUS_PANELS_TAG.
   */
  public static final String PAGE_STATUS_PANEL = "statusPanels";
  
  public static final String STATUS_PANEL = "statusPanel";
  
  public static final String SIDE_BAR = "sideBar";

}
