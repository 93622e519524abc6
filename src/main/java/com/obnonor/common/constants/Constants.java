package com.obnonor.common.constants;

/**
 * Shared preference keys, labels, ids and defaults; the key strings are persisted, so renaming a
 * value orphans any stored preference saved under the old key.
 */
public class Constants 
{
   /**
    * the users preferred file encoding
    */
   public static final String PERFERED_FILE_ENCODING = "UTF-8";
   /**
    * The servlet 2.3. doc type public id
    */
   public static final String SERVLET_2_3_DOCTYPE_PUBLIC = "-//Sun Microsystems, Inc.//DTD Web Application 2.3//EN";
   /**
    * The servlet 2.3. doc type system id
    */
   public static final String SERVLET_2_3_DOCTYPE_SYSTEM = "http://java.sun.com/dtd/web-app_2_3.dtd";
   
   /**
    * The ID of the preference field for the obnonor root directory
    */
   public static final String OBNONOR_ROOT_DIRECTORY = "obnonor_root_directory";
   /**
    * The ID of the preference field for the server port
    */
   public static final String SERVER_PORT_NUMBER = "portnumber";
   /**
    * the ID of the preference field for the server tunneling port
    */
   public static final String TUNNELING_PORT = "tunningport";
   /**
    * the ID of the preference field for the server address
    */
   public static final String SERVER_ADDRESS = "serveraddress";
   /**
    * the name of the standalone client folder located within the Obnonor root directory
    */
   public static final String STANDALONE_CLIENT_STUDIO_FOLDER = ("StandaloneClient");
   /**
    * Default server address
    */
   public static final String DEFAULT_SERVER_ADDRESS = "http://localhost";
   /**
    * Default server port
    */
   public static final String DEFAULT_PORT = "8080";
   /**
    * Default tunnel port
    */
   public static final String DEFAULT_TUNNEL_PORT = "4444";
   /**
    * the postfix for namespace prefix
    */
   public static final String NAMESPACE_PREFIX_POSTFIX = "_namespace_prefix";
   /**
    * The id in the preference store for the macro namespace prefix 
    */
   public static final String MACRO_NAMESPACE_PREFIX = "macro" + NAMESPACE_PREFIX_POSTFIX;
   /**
    * The id in the preference store for the mco namespace prefix 
    */
   public static final String MCO_NAMESPACE_PREFIX = "mco" + NAMESPACE_PREFIX_POSTFIX;
   /**
    * The id in the preference store for the xinclude namespace prefix 
    */
   public static final String XINCLUDE_NAMESPACE_PREFIX = "xinclude" + NAMESPACE_PREFIX_POSTFIX;
   /**
    * The id in the preference store for the xupdate namespace prefix 
    */
   public static final String XUPDATE_NAMESPACE_PREFIX = "xupdate" + NAMESPACE_PREFIX_POSTFIX;
   /**
    * The id in the preference store for the xal macro namespace prefix 
    */
   public static final String XAL_MACRO_NAMESPACE_PREFIX = "xal_macro" + NAMESPACE_PREFIX_POSTFIX;
   /**
    * The id in the preference store for the xal mco namespace prefix 
    */
   public static final String XAL_MCO_NAMESPACE_PREFIX = "xal_mco" + NAMESPACE_PREFIX_POSTFIX;
   /**
    * The id in the preference store for the xal xinclude namespace prefix 
    */
   public static final String XAL_XINCLUDE_NAMESPACE_PREFIX = "xal_xinclude" + NAMESPACE_PREFIX_POSTFIX;
   /**
    * The id in the preference store for the xal xmodify namespace prefix 
    */
   public static final String XAL_XMODIFY_NAMESPACE_PREFIX = "xal_xmodify" + NAMESPACE_PREFIX_POSTFIX;
   /**
    * the default macro namespace prefix
    */
   public static final String DEFAULT_MACRO_NAMESPACE_PREFIX = "macro";
   /**
    * the default mco namespace prefix
    */
   public static final String DEFAULT_MCO_NAMESPACE_PREFIX = "mco";
   /**
    * the default xinclude namespace prefix
    */
   public static final String DEFAULT_XINCLUDE_NAMESPACE_PREFIX = "xi";
   /**
    * the default xupdate namespace prefix
    */
   public static final String DEFAULT_XUPDATE_NAMESPACE_PREFIX = "xu";
   /**
    * the default xal_xmodify namespace prefix
    */
   public static final String DEFAULT_XAL_XMODIFY_NAMESPACE_PREFIX = "xm";
   
	/**
	 * The id in the preference store for the flag indicating if the remote debugger should run through a tunnel.
	 */
	public static final String RUN_THROUGH_TUNNEL = "run_through_tunnel";

	/**
	 * The id in the preference store for the flag indicating if the obnonor is started through obnonor or standard Eclipse routes.
	 */
	public static final String START_THROUGH_OBNONOR = "startthroughnexaweb";
	/**
	 * The id in the preference store for the selected xml source editor.
	 */
	public static final String OBNONOR_XML_SOURCE_EDITOR = "xml_source_editor_id";
	
	/**
	 * The id in the preference store for the automatic pretty print option
	 */
	public static final String AUTO_PRETTY_PRINT_SOURCE_EDITOR = "auto_pretty_print";
	/**
	 * The id in the preference store for the display source editor menus preference 
	 */
	public static final String DISPLAY_SOURCE_EDITOR_MENUS = "display_source_editor_menus";
	
	/**
	 * The description of the editors prefes
	 */
	public static final String DESCRIPTION = "Configure the source editors to use in combination with the visual editor.";

	
	/**
	 * The description of the Xml source editor
	 */
	public static final String XML_SOURCE_EDITOR_LABEL = "XML Source Editor";
	
	/**
	 * The label for the include schema tag check box. 
	 */
	public static final String INCLUDE_SCHEMA_TAG_LABEL = "Include Schema Tag";

	/**
	 * The label for the Obnonor schema location text field
	 */
	public static final String SCHEMA_FILE_LABEL = "Obnonor Schema Location";
	
	/**
	 * The description of the JSP source editor
	 */
	public static final String JSP_SOURCE_EDITOR_LABEL = "Jsp Source Editor";
	
	/**
	 * The label for the automatic pretty print option in the Xml source editor 
	 */
	public static final String AUTO_PRETTY_PRINT_SOURCE_EDITOR_LABEL = "Automatically pretty print XML source:";
	
	/**
	 * This is the id of the Obnonor Multi-Page editor for the preference bundle
	 */
	public static final String XUL_MULTI_PAGE_EDITOR_ID = "com.obnonor.designer.editors.MultiPageEditor";
	
	/**
	 * The label for reloading the jsp source when changing between source and design mode in the visual editor 
	 */
	public static final String SYNC_SOURCE_VISUAL_EDITOR_LABEL = "Automatically reload JSP page when switching to preview:";
	
	/**
	 * The label for the display source editor menus option 
	 */
	public static final String DISPLAY_SOURCE_EDITOR_MENUS_LABEL = "Display source editor menus and toolbars:";
	
	/**
	 * The preference for whether we perform drag and drop schema validation 
	 */
	public static final String VALIDATE_DROP_AGAINST_SCHEMA = "nexawebdraganddrop.validateagainstschema";
	
	/**
	 * The properties view options preferences
	 */
	public static final String PROPERTIES_DISPLAY_ATTRIBUTE_NAMES = "obnonor_properties_display_name";
	/**
	 * Preference keys for the properties view display options, grouped with
	 * PROPERTIES_DISPLAY_ATTRIBUTE_NAMES above.
	 */
	public static final String PROPERTIES_DISPLAY_EVENT_ATTRIBUTE = "obnonor_properties_display_event_attributes";
	public static final String PROPERTIES_DISPLAY_ATTRIBUTE_WITH_VALUES = "obnonor_properties_display_with_values";
	public static final String PROPERTIES_DISPLAY_ATTRIBUTE_WITH_BOUND_VALUES = "obnonor_properties_display_with_bound_values";
   /**
    * Launch-related preference keys; the string values are what is stored, so they must stay
    * unchanged.
    */
   public static final String RESTART_BEFORE_LAUNCH = "restart_before_launch";
   public static final String CHANGE_TO_MOZILLA_PERSPECTIVE = "change_to_mozilla_perspective";
	
   public static final String SWITCH_PERSPECTIVE_ON_UI_FILE_OPEN = "switch_perspective_on_ui_file_open";
   
   /**
	 * The xml-stylesheets folder location in the Obnonor Application Project template 
	 */
	public static final String STYLESHEET_TEMPLATE_DIRECTORY = "xml-stylesheets";
	
	/**
	 * The WEB-INF folder location in the Obnonor Application Project template
	 */
	public static final String WEBINF_TEMPLATE_DIRECTORY = "WEB-INF";
	
	/**
	 * The WEB-INF folder location for the base-application template
	 */
	public static final String BASE_APP_WEBINF_TEMPLATE_DIRECTORY = "/application/base-application/WEB-INF";
	
	/**
	 * The application folder location in the Obnonor Application Project template
	 */
	public static final String APPLICATION_TEMPLATE_DIRECTORY = "application";
	
	/**
	 * The user-defined folder location in the Obnonor Application Project template
	 */
	public static final String USER_DEFINED_TEMPLATE_DIRECTORY = "user-defined";
	
	/**
	 * The variable name for the OBNONOR_HOME
	 */
	public static final String	OBNONOR_HOME_VARIABLE = "OBNONOR_HOME";
	
	/**
	 * The variable name for the OBNONOR_LIB
	 */
	public static final String	OBNONOR_LIB_VARIABLE = "OBNONOR_LIB";
	
	/**
	 * The file name/location of full obnonor schema
	 */
	public static final String OBNONOR_SCHEMA_LOCATION = "obnonor_full_schema";
	
	/**
	 * The file name/location of directives obnonor schema
	 */
	public static final String OBNONOR_DIRECTIVES_SCHEMA_LOCATION = "directives_full_schema";

	/**
	 * The file name/location of stylesheet obnonor schema
	 */
	public static final String OBNONOR_STYLESHEET_SCHEMA_LOCATION = "stylesheet_full_schema";
	
	/**
	 * The file name/location of the plugin manifest schema
	 */
	public static final String PLUGIN_MANIFEST_SCHEMA_LOCATION = "plugin_manifest_schema";
	
	/**
	 * The prefix for tag mapping file names
	 */
	public static final String CLIENT_TAG_MAPPING_PREFIX = "tag-map-file-";
	
	/**
	 * The prefix for stylesheet file names
	 */
	public static final String CLIENT_STYLSHEET_PREFIX = "style-sheet-";
	
	/**
	 * The default stylesheet file name
	 */
	public static final String CLIENT_DEFAULT_STYLSHEET_PREFIX = "default-style-sheet";

	/**
	 * The flag denoting if the Obnonor Server is automatically started from the servers view
	 */
	public static final String AUTO_START_SERVER = "auto_start_server";

	/**
	 * The number of visual editor undo's to support in the visual editor
	 */
	public static final String VISUAL_EDITOR_UNDOS = "visual_editor_undos";

   /*
    * Start of new constants for newest visual editor design
    */

	public static final String FIRST_SELECTION_COLOR = "first_selection_color";
	/**
	 * Selection highlight keys; their defaults are DEFAULT_SELECTED_BORDER_* below.
	 */
	public static final String SELECTION_COLOR = "selection_color";
	public static final String SELECTION_STYLE = "selection_style";
	public static final String SELECTION_WIDTH = "selection_width";

	/**
	 * Group highlight keys; their defaults are DEFAULT_*_GROUP_BORDER_* below.
	 */
	public static final String FIRST_GROUP_COLOR = "first_group_color";
	public static final String GROUP_COLOR = "group_color";
	public static final String GROUP_STYLE = "group_style";
	public static final String GROUP_WIDTH = "group_width";

	public static final String SNAP_TO_PIXEL_ENABLED = "snap_to_pixel_enabled";
	public static final String SNAP_TO_PIXEL_SHOW_GRID = "snap_to_pixel_show_grid";
	/**
	 * Snap spacing per axis, in pixels by the key names; both default to 10.
	 */
	public static final String X_SNAP_TO_PIXEL = "x_snap_to_pixel";
	public static final String Y_SNAP_TO_PIXEL = "y_snap_to_pixel";

	/**
	 * The constant name is misspelled, but the stored key string is spelled correctly; callers
	 * must refer to the name as written.
	 */
	public static final String VISULA_EDITOR_MAX_WIDTH = "visual_editor_max_width";
	public static final String VISUAL_EDITOR_MAX_HEIGHT = "visual_editor_max_height";

	/**
	 * Interval preference stored as a string; its default "1000" is a string too.
	 */
	public static final String START_SERVER_INTERVAL = "start_server_interval";

   /**
    * Colors are comma-separated red,green,blue triples from 0 to 255; "255,0,0" is pure red. These
    * defaults are not final, so any code can reassign them at runtime.
    */
   public static String DEFAULT_FIRST_SELECTED_BORDER_COLOR = "255,0,0";
   public static String DEFAULT_SELECTED_BORDER_COLOR = "136,0,0";
   /**
    * Border width defaults are plain mutable ints, unlike the final snap and size defaults below.
    */
   public static int DEFAULT_SELECTED_BORDER_WIDTH = 2;
   public static String DEFAULT_SELECTED_BORDER_STYLE = "outset";

   public static String DEFAULT_FIRST_GROUP_BORDER_COLOR = "0,0,255";
   public static String DEFAULT_GROUP_BORDER_COLOR = "0,255,0";
   public static int DEFAULT_GROUP_BORDER_WIDTH = 2;
   public static String DEFAULT_GROUP_BORDER_STYLE = "outset";
	
	/**
	 * Kept as a string, unlike the numeric defaults here, so it can be stored directly as a
	 * preference string.
	 */
	public static final String DEFAULT_START_SERVER_INTERVAL = "1000";

	/**
	 * Mutable default for the VISUAL_EDITOR_UNDOS preference.
	 */
	public static int DEFAULT_UNDO_COUNT = 20;

   public static final int DEFAULT_X_SNAP_TO_PIXEL = 10;
   public static final int DEFAULT_Y_SNAP_TO_PIXEL = 10;
   
   /**
    * Default maximum visual editor size is 1024 by 768.
    */
   public static final int DEFAULT_VISUAL_EDITOR_MAX_WIDTH = 1024;
   public static final int DEFAULT_VISUAL_EDITOR_MAX_HEIGHT = 768;
   
	/*
	 * End of new constants for newest visual editor design
	 */

	/**
	 * Form class name
	 */
	public static final String FORM_CLASS_NAME = "com.obnonor.client.form.Form";

	/**
	 * WTP project nature, which a project must have to be considered a J2EE project for purposes of this wizard
	 */
	public static final String WTP_PROJECT_NATURE = "org.eclipse.wst.common.modulecore.ModuleCoreNature";
	/**
	 * Zip entry names always use a forward slash whatever the platform, so the separator is fixed
	 * rather than taken from File.separator.
	 */
	public static final String ZIP_FILE_SEPARATOR = "/";
	public static final char ZIP_FILE_SEPARATOR_CHAR = '/';
	public static final String PLUGIN_MANIFEST_LOCATION = "plugin.xml";
	/**
	 * Keeps its trailing slash so an entry name can be appended directly.
	 */
	public static final String PLUGIN_JAR_LIB_FOLDER = "lib/";
	public static final String VISUAL_EDITOR_DISPLAT_ERROR_DIALOG = "visual_editor_display_error_dialog";
	
	/**
	 * Each extension includes its leading dot, so it can be compared straight against file-name
	 * endings.
	 */
	public static final String XU_FILE_EXTENSION = ".xu";
	public static final String XM_FILE_EXTENSION = ".xm";
	public static final String XML_FILE_EXTENSION = ".xml";
	public static final String XSS_FILE_EXTENSION = ".xss";
	public static final String JSP_FILE_EXTENSION = ".jsp";
	public static final String XAL_FILE_EXTENSION = ".xal";
	public static final String NXML_FILE_EXTENSION = ".nxml";
			
	/**
	 * ".xml" is left out of this list; only these extensions count as project files to code that
	 * checks membership.
	 */
	public static final String[] OBNONOR_PROJECT_EXTENSIONS = 
	{
		XU_FILE_EXTENSION, 
		XM_FILE_EXTENSION, 
		XSS_FILE_EXTENSION,
		JSP_FILE_EXTENSION,
		XAL_FILE_EXTENSION,
		NXML_FILE_EXTENSION
	};
	
	/**
	 * Property to determine if nxml project creation is allowed from wizard
	 */
	public static final String ALLOW_CREATE_NXML_PROJECT = "allow_create_nxml_project";
	/**
	 * Property to determine if xal/Html project creation is allowed from wizard
	 */
	public static final String ALLOW_CREATE_XAL_HTML_PROJECT = "allow_create_xal_html_project";
	/**
	 * Editor ids compared against the stored editor preference; several versions share one class
	 * name, so matching an id does not tell which version is installed.
	 */
	public static final String DEFAULT_TEXT_EDITOR = "org.eclipse.ui.DefaultTextEditor";
   public static final String OXYGEN_XML_EDITOR_161 = "com.oxygenxml.editor.editors.xml.XMLTextEditor";
	public static final String OXYGEN_XML_EDITOR_141 = "com.oxygenxml.editor.editors.xml.XMLTextEditor";
	public static final String OXYGEN_XML_EDITOR_121 = "com.oxygenxml.editor.editors.xml.XMLTextEditor";
	public static final String OXYGEN_XML_EDITOR_92 = "com.oxygenxml.editor.editors.xml.XMLEditor";
	public static final String OXYGEN_XML_EDITOR_82 = "com.oxygenxml.editor.editors.xml.XMLGridEditor";
	
	/**
	 * Same class name as the 9.2 entry.
	 */
	public static final String OXYGEN_XML_EDITOR_70 = "com.oxygenxml.editor.editors.xml.XMLEditor";
	/**
	 * Obnonor editor ids: one base editor id with an NXML or XAL suffix.
	 */
	public static final String ID_NXML = "com.obnonor.designer.editors.ObnonorXmlEditor.NXML";
	public static final String ID_XAL = "com.obnonor.designer.editors.ObnonorXmlEditor.XAL";
	public static final String OXYGEN_XML_PRETTY_PRINT_ACTION = "com.oxygenxml.editor.prettyPrint";
	public static final String WTP_XML_EDITOR_ID = "org.eclipse.wst.xml.ui.internal.tabletree.XMLMultiPageEditorPart";
	public static final String STRUCTURED_TEXT_EDITOR_CLASS = "org.eclipse.wst.sse.ui.StructuredTextEditor";
	public static final String WTP_JSP_EDITOR_ID = "org.eclipse.jst.jsp.core.jspsource.source";
}
