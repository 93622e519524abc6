/*
 * Shared string constants for the XML-driven UI markup and its configuration: tag, attribute and
 * value names, file extensions, element names for application, plugin, web-service and session
 * configuration, and namespace URIs. Arrays group some of these values into lists. There is no
 * behaviour and no mutable field reference; every field is public static final and only supplies
 * values for other code to compare against. Several fields share one value, and several arrays
 * hold overlapping namespace sets, so editing one value may need matching edits elsewhere.
 */
package com.obnonor.common.constants;

/**
 * Every String field here is built from literals or other constants of this class, which makes
 * each one a compile-time constant that javac copies into the classes that use it; after a value
 * changes, those classes must be recompiled to see it. The arrays are not copied this way and are
 * read at run time.
 */
public class XmlConstants {
    /**
     * TAG_LABEL and LABEL_TAG both hold "label", so either matches the same element name, but they
     * are separate literals and changing one leaves the other as it was.
     */
    public static final String TAG_LABEL = "label";
    public static final String TAG_SPLITPANE = "splitPane";
    public static final String TAG_LEFT = "left";
    public static final String TAG_RIGHT = "right";
    public static final String TAG_TOP = "top";
    public static final String TAG_BOTTOM = "bottom";
    public static final String ATT_ORIENTATION = "orientation";
    public static final String VAL_HORIZONTAL = "horizontal";
    public static final String VAL_VERTICAL = "vertical";
    public static final String MACRO_TAG_NAME = "macro";
    public static final String MCO_TAG_NAME = "mco";

    /**
     * The two delimiters give each event prefix below an old and a new spelling.
     */
    public static final String OLD_DELIMITER = "://";
    public static final String NEW_DELIMITER = ":";

    public static final String EVENT_MCO_PREFIX = MCO_TAG_NAME + OLD_DELIMITER;
    public static final String NEW_EVENT_MCO_PREFIX = MCO_TAG_NAME
            + NEW_DELIMITER;

    /**
     * Shares the value "class" with CLASS_NAME_ATTRIBUTE further down.
     */
    public static final String MCO_CLASS_ATTR = "class";
    public static final String MCO_SOURCE_ATTR = "src";

    public static final String EVENT_MACRO_PREFIX = MACRO_TAG_NAME
            + OLD_DELIMITER;
    public static final String NEW_EVENT_MACRO_PREFIX = MACRO_TAG_NAME
            + NEW_DELIMITER;

    /**
     * APPLICATION_DEBUG and DEBUG_APPLICATION both hold "debug".
     */
    public static final String APPLICATION_DEBUG = "debug";

    /**
     * The trailing colon in "nx:" is written as part of this literal, not taken from
     * NEW_DELIMITER, so a change to the delimiter does not reach this prefix.
     */
    public static final String OBNONOR_AUTO_GENERATED_ID_PREFIX = "nx:";
    /**
     * "name" is also the value of WEB_SERVICE_NAME, TAG_NAME_ATTRIBUTE and
     * TAG_MAPPING_NAME_ATTRIBUTE.
     */
    public static final String ID_ATTRIBUTE = "id";
    public static final String TEXT_ATTRIBUTE = "text";
    public static final String TITLE_ATTRIBUTE = "title";
    public static final String NAME_ATTRIBUTE = "name";
    public static final String IMAGE_ATTRIBUTE = "image";
    public static final String CAPTION_ATTRIBUTE = "caption";
    public static final String ON_CREATE_ATT = "onCreate";
    /**
     * Unlike the constants around it, this value is a sentence of display text rather than a tag
     * or attribute name.
     */
    public static final String IMAGE_DEFAULT_TEXT_ATTRIBUTE = "Set the image attribute to display an image...";

    public static final String LABEL_TAG = "label";

    /**
     * Of these root names, only APPLICATION_ROOT_TAG and POPUP_ROOT_TAG are listed in
     * POSSIBLE_ROOT_TAGS; "desktopPane" and "borderPane" are not.
     */
    public static final String APPLICATION_ROOT_TAG = "rootPane";
    public static final String DESKTOP_PANE_TAG = "desktopPane";
    public static final String BORDER_PANE_TAG = "borderPane";
    public static final String POPUP_ROOT_TAG = "popup";
    public static final String XUL_TAG_NAME = "xul";
    public static final String NXML_TAG_NAME = "nxml";
    public static final String XAL_TAG_NAME = "xal";
    public static final String HTML_TAG_NAME = "html";

    /**
     * These type names are upper case, while XAL_TAG_NAME and the file extensions are lower case;
     * String.equals is case-sensitive, so "XAL" and "xal" do not compare equal.
     */
    public static final String APPLICATION_TYPE_XAL = "XAL";
    public static final String APPLICATION_TYPE_NXML = "NXML";

    /**
     * XAL_UI_ROOT_TAG and DOCUMENT_UI both hold "ui", and neither appears in POSSIBLE_ROOT_TAGS.
     */
    public static final String XAL_UI_ROOT_TAG = "ui";

    public static final String JSP_ROOT_TAG = "root";

    /**
     * Extensions are stored without the leading dot, so a bare endsWith("xml") check is true for
     * "page.xml" and also for "pagexml".
     */
    public static final String XSS_FILE_EXTENSION = "xss";
    public static final String XML_FILE_EXTENSION = "xml";
    public static final String JSP_FILE_EXTENSION = "jsp";
    public static final String HTML_FILE_EXTENSION = "html";
    public static final String XU_FILE_EXTENSION = "xu";
    public static final String XM_FILE_EXTENSION = "xm";
    public static final String XUL_FILE_EXTENSION = "xul";
    public static final String NXML_FILE_EXTENSION = "nxml";
    public static final String XAL_FILE_EXTENSION = "xal";

    public static final String MODIFICATION_TAG_NAME = "modifications";
    public static final String DEFS_TAG_NAME = "defs";
    public static final String DECLARATIONS_TAG_NAME = "declarations";
    public static final String STYLE_TAG_NAME = "style";

    public static final String XINCLUDE_TAG_NAME = "include";
    public static final String XINCLUDE_SOURCE_ATTRIBUTE_NAME = "href";

    public static final String MACROCALL_TAG_NAME = "macroCall";

    public static final String PROPERTY_TAG_NAME = "property";

    /**
     * Seven operation names, all lower case and hyphenated; equals-based lookups must match these
     * spellings exactly.
     */
    public static final String[] VALID_DISPLAY_MODIFICATION = {
            "insert-after",
            "insert-before",
            "insert-at",
            "append",
            "insert-element-at",
            "replace-children",
            "replace"
    };

    /**
     * The eight entries refer to the constants above rather than repeating literals, so they
     * follow any change to those constants. XAL_UI_ROOT_TAG, XUL_TAG_NAME and HTML_TAG_NAME are
     * not included.
     */
    public static final String[] POSSIBLE_ROOT_TAGS = {
            APPLICATION_ROOT_TAG,
            NXML_TAG_NAME,
            MODIFICATION_TAG_NAME,
            DEFS_TAG_NAME,
            DECLARATIONS_TAG_NAME,
            POPUP_ROOT_TAG,
            XAL_TAG_NAME,
            JSP_ROOT_TAG
    };

    /**
     * Holds exactly the entries of KNOWN_NAMESPACES without its three openxal ui namespaces, in
     * the same order, plus the JSP page namespace at the end, which KNOWN_NAMESPACES lacks.
     */
    public static final String[] NON_UI_NAMESPACES = {
            "http://obnonor.com/macro",
            "http://obnonor.com/mco",
            "http://obnonor.com/xinclude",
            "http://obnonor.com/xupdate",
            "http://openxal.org/core/mco",
            "http://openxal.org/core/macro",
            "http://openxal.org/core/xinclude",
            "http://openxal.org/core/xmodify",
            "http://obnonor.com/data",
            "http://openxal.org/core/data",
            "http://obnonor.com/validator",
            "http://openxal.org/core/validator",
            "http://obnonor.com/service/data",
            "http://obnonor.com/service/data/sql",
            "http://obnonor.com/service/data/webservice",
            "http://java.sun.com/JSP/Page"
    };

    /**
     * The same eleven URIs, in the same order, as the first eleven entries of KNOWN_NAMESPACES;
     * the data, validator and service namespaces that KNOWN_NAMESPACES adds are missing here.
     */
    public static final String[] DEFAULT_NAMESPACES = {
            "http://openxal.org/ui/java",
            "http://openxal.org/ui/html",
            "http://openxal.org/ui",
            "http://obnonor.com/macro",
            "http://obnonor.com/mco",
            "http://obnonor.com/xinclude",
            "http://obnonor.com/xupdate",
            "http://openxal.org/core/mco",
            "http://openxal.org/core/macro",
            "http://openxal.org/core/xinclude",
            "http://openxal.org/core/xmodify"
    };
    /**
     * Eighteen URIs. Neither UI_NAMESPACE_URI, STYLESHEET_NAMESPACE_URI nor the JSP namespace is
     * among them, while NX_NAMESPACES holds the first two.
     */
    public static final String[] KNOWN_NAMESPACES = {
            "http://openxal.org/ui/java",
            "http://openxal.org/ui/html",
            "http://openxal.org/ui",
            "http://obnonor.com/macro",
            "http://obnonor.com/mco",
            "http://obnonor.com/xinclude",
            "http://obnonor.com/xupdate",
            "http://openxal.org/core/mco",
            "http://openxal.org/core/macro",
            "http://openxal.org/core/xinclude",
            "http://openxal.org/core/xmodify",
            "http://obnonor.com/data",
            "http://openxal.org/core/data",
            "http://obnonor.com/validator",
            "http://openxal.org/core/validator",
            "http://obnonor.com/service/data",
            "http://obnonor.com/service/data/sql",
            "http://obnonor.com/service/data/webservice"
    };
    /**
     * NX_NAMESPACES repeats this URI and the stylesheet URI as their own literals, not by
     * reference, so both places need editing together.
     */
    public static final String UI_NAMESPACE_URI = "http://obnonor.com/nxml";
    public static final String STYLESHEET_NAMESPACE_URI = "http://obnonor.com/stylesheet";

    //  webservices namespace
    public static final String WEB_SERVICES_NAMESPACE_URI = "http://obnonor.com/webservices";

    // xal file tags
    public static final String ALLOW_INITIAL_PAGE_OVERRIDE = "allow-url-parameter-for-initial-page";
    /**
     * Keys of this group are lower case and hyphenated; APPLICATION_TYPE names the key, while
     * APPLICATION_TYPE_XAL and APPLICATION_TYPE_NXML hold upper-case values.
     */
    public static final String APPLICATION_URL = "initial-page";
    public static final String APPLICATION_TYPE = "application-type";
    public static final String APPLICATION_XAL = "initial-xal-page";
    public static final String TAG_MAPPING_FILE = "tag-map-file";
    public static final String CLIENT_TAG_MAPPING = "client-tag-mapping";
    public static final String CLIENT_STYLESHEETS = "style-sheets";
    public static final String STYLESHEET_FILE = "style-sheet";
    public static final String DEFAULT_STYLESHEET_FILE = "default-style-sheet";
    public static final String SERVER = "server";
    public static final String CONTEXT_PATH_OVERRIDE = "context-path-override";
    public static final String APPLET_PARAMETERS = "applet-parameters";
    public static final String PARAM_TAG = "param";

    // xal.xml file tags
    public static final String CLIENT_APP = "client-app";
    /**
     * DEBUG_APPLICATION in this group has the same value as APPLICATION_DEBUG near the top of the
     * class.
     */
    public static final String LAUNCH_CONFIGURATION = "launch-configuration";
    public static final String PERSISTENT_CONNECTION = "establish-push-connection-on-startup";
    public static final String POLLING_CONNECTION = "begin-polling-on-startup";
    public static final String POLLING_INTERVAL = "polling-interval";
    public static final String DEBUG_APPLICATION = "debug";

    public static final String DISPLAY_FATAL_EXCEPTIONS = "display-fatal-exceptions";
    public static final String DISPLAY_ERROR_EXCEPTIONS = "display-error-exceptions";
    public static final String DISPLAY_NORMAL_EXCEPTIONS = "display-normal-exceptions";
    public static final String CACHE_APPLICATION = "keep-application-state-on-navigate";
    public static final String UI_TESTING = "ui-test";
    public static final String WINDOW_TITLE = "window-title";
    public static final String ANTI_ALIASING = "anti-alias-minimum-font-size";
    public static final String DEBUG_KEYS = "debug-keys-enabled";
    public static final String WAIT_CURSON_FOR_MCO_CALLS = "display-wait-cursor-for-mco-calls";
    public static final String HTTP_REQUEST_4_0_COMPATIBLE =
        "is-http-request-4_0-compatible";
    public static final String ENSURE_PRE_42_RES =
        "ensure-pre-4-dot-2-resolution-syntax-compatibility";
    public static final String USE_ROOT_ELEMENT =
        "use-root-element-as-context-instead-of-document";
    public static final String DEFAULT_SESSION_CONFIG = "default-session-config";
    public static final String KEEP_SERVER_UI_DOM = "server-ui-dom-enabled";
    public static final String NFC_FLAG = "nfc";
    public static final String RELIABLE_MESSAGING =
        "reliable-messaging-enabled";

    public static final String LAUNCH_UI = "launch-ui";

    // progress handler
    public static final String PROGRESS_HANDLER = "progress-handler";
    /**
     * These child names are short, generic words; PROGRESS_HANDLER_TITLE, for example, has the
     * same value "title" as TITLE_ATTRIBUTE.
     */
    public static final String PROGRESS_HANDLER_BGCOLOR =
        "background-color";
    public static final String PROGRESS_HANDLER_LOADING_IMAGE = "bar-image-path";
    public static final String PROGRESS_HANDLER_IMAGE_HANDLER = "image-path";
    public static final String PROGRESS_HANDLER_TITLE = "title";
    public static final String PROGRESS_HANDLER_DISPLAY = "display";

    // jars
    public static final String ARCHIVE = "archive";
    public static final String DIRECTORY = "directory";
    public static final String URL_ATTRIBUTE_NAME = "url";
    /**
     * Each pack200 name pairs with the plain name just before it: "url" with "pack200Url", "path"
     * with "pack200Path".
     */
    public static final String URL_ATTRIBUTE_NAME_200 = "pack200Url";
    public static final String PATH_ATTRIBUTE_NAME = "path";
    public static final String PATH_ATTRIBUTE_NAME_200 = "pack200Path";
    public static final String OBNONOR_CLIENT_ARCHIVE =
        "obnonor-client-archives";
    public static final String PRELOADED_CLIENT_ARCHIVE =
        "pre-loaded-in-applet-def";
    public static final String CLIENT_CLASSPATH = "client-classpath";
    public static final String TAG_MAPPINGS = "tag-mappings";

    public static final String LAYOUT_MANAGER_POSTFIX = "Layout";

    // web service tags
    public static final String WEB_SERVICES = "web-services";
    public static final String WEB_SERVICE = "web-service";
    public static final String WEB_SERVICE_NAME = "name";
    public static final String WEB_SERVICE_WSDL_URL = "wsdlUrl";
    public static final String WEB_SERVICE_WSDL_PATH = "wsdlPath";
    public static final String WEB_SERVICE_SCRATCH_DIRECTORY = "scratchDir";

    // session configuration tags
    public static final String SESSION_CONFIGURATIONS = "session-configurations";
    public static final String SESSION_CONFIGURATION = "session-configuration";
    public static final String DEFAULT_SESSION_CONFIGURATION = "default-session-configuration";
    public static final String SESSION_CONFIGURATION_RULES = "rules";
    public static final String CONFIGURATION = "configuration";
    public static final String MATCH = "match";
    public static final String XPATH_MATCH = "xpath";
    public static final String ADDRESS_MATCH = "address";

    // plugin tags
    public static final String DEFAULT_PLUGIN_COMPONENT_TAG_NAME = "panel";
    public static final String LISTENER = "listener";
    public static final String LISTENER_CLASS = "listener-class";
    public static final String FILTER = "filter";
    public static final String FILTER_MAPPING = "filter-mapping";
    public static final String FILTER_CLASS  = "filter-class";
    public static final String FILTER_NAME = "filter-name";
    public static final String URL_PATTERN = "url-pattern";
    public static final String INIT_PARAM = "init-param";
    public static final String PARAM_NAME = "param-name";
    public static final String PARAM_VALUE = "param-value";
    public static final String SERVLET = "servlet";
    public static final String SERVLET_MAPPING = "servlet-mapping";
    /**
     * Has the same value "param-value" as PARAM_VALUE, so the two cannot be told apart by their
     * text.
     */
    public static final String PARAMETER_VALUE_CLASS = "param-value";

    public static final String PLUGIN_TAG = "plugin";
    public static final String INFO_TAG = "info";
    public static final String PROVIDER_NAME = "provider-name";
    public static final String NAMESPACE_PREFIX = "namespace-prefix";
    public static final String AUTHOR = "author";
    public static final String DESCRIPTION = "description";
    public static final String VERSION = "version";
    public static final String SCHEMA_LOCATION = "schema-location";
    public static final String STYLESHEET_LOCATION = "stylesheet-location";
    public static final String MAPPING = "mapping";
    public static final String PLUGIN_NAMESPACE = "namespace";
    public static final String TAG_NAME_ATTRIBUTE = "name";
    public static final String CARD_NAME_ATTRIBUTE = "cardName";
    public static final String CLASS_NAME_ATTRIBUTE = "class";
    public static final String ICON_NAME_ATTRIBUTE = "icon";
    public static final String LOAD_POLICY_ATTRIBUTE = "loadPolicy";
    public static final String ONSTARTUP_LOAD_POLICY = "onStartup";
    public static final String DEFITIION_FILE_ATTRIBUTE = "definitionFile";



    // namespace declarations for xal tags
    public static final String XAL_NAMESPACE = "http://openxal.org";
    public static final String XAL_CORE_NAMESPACE = "http://openxal.org/core";


    /**
     * Unlike the other namespace lists, this one holds the bare core namespace, the nxml,
     * stylesheet and webservices namespaces, and only openxal entries for the core sub-namespaces,
     * with no obnonor.com macro or mco entries.
     */
    public static final String[] NX_NAMESPACES = {
            "http://openxal.org/ui",
            "http://openxal.org/ui/html",
            "http://openxal.org/ui/java",
            "http://openxal.org/core",
            "http://openxal.org/core/mco",
            "http://openxal.org/core/macro",
            "http://openxal.org/core/xmodify",
            "http://openxal.org/core/xinclude",
            "http://obnonor.com/nxml",
            "http://obnonor.com/stylesheet",
            "http://obnonor.com/webservices"
    };

    /**
     * Both data URIs are also written out as literals inside KNOWN_NAMESPACES and
     * NON_UI_NAMESPACES, so a change here does not reach those arrays.
     */
    public static final String DATA_NAMESPACE = "http://obnonor.com/data";
    public static final String XAL_DATA_NAMESPACE = "http://openxal.org/core/data";

    /**
     * DATASOURCE_TAG is not in DATA_COMPONENT_TYPES; only the document and object data source tags
     * are.
     */
    public static final String DATASOURCE_TAG = "dataSource";
    public static final String OBJECT_DATASOURCE_TAG = "objectDataSource";
    public static final String DOCUMENT_DATASOURCE_TAG = "documentDataSource";
    public static final String BINDING_TAG = "binding";
    public static final String ITERATOR_TAG = "iterator";
    public static final String FORMATTER_TAG = "formatter";
    /**
     * Five of the formatter tags end with this case-sensitive "Formatter" text, for example
     * "dateFormatter", while "formatter" and "formatterChain" do not.
     */
    public static final String FORMATTER_POSTFIX = "Formatter";
    public static final String MESSAGE_FORMATTER_TAG = "messageFormatter";
    public static final String CURRENCY_FORMATTER_TAG = "currencyFormatter";
    public static final String DECIMAL_FORMATTER_TAG = "decimalFormatter";
    public static final String DATE_FORMATTER_TAG = "dateFormatter";
    public static final String STRINGTODATE_FORMATTER_TAG = "stringToDateFormatter";
    public static final String FORMATTER_CHAIN_TAG = "formatterChain";

    /**
     * Eleven tag names, all by reference to the constants above; the order places the data source
     * tags first and then binding, iterator and the formatters.
     */
    public static final String[] DATA_COMPONENT_TYPES = {
            DOCUMENT_DATASOURCE_TAG,
            OBJECT_DATASOURCE_TAG,
            BINDING_TAG,
            ITERATOR_TAG,
            FORMATTER_TAG,
            MESSAGE_FORMATTER_TAG,
            CURRENCY_FORMATTER_TAG,
            DECIMAL_FORMATTER_TAG,
            STRINGTODATE_FORMATTER_TAG,
            DATE_FORMATTER_TAG,
            FORMATTER_CHAIN_TAG
    };

    public static final String SERVICE_REQUEST_DEF_TAG = "serviceRequest";
    public static final String EMBEDDED_SERVICE_REQUEST_DEF_TAG = "embeddedServiceRequest";

    /**
     * Two entries, with the embedded request tag listed before the plain one.
     */
    public static final String[] SERVICE_REQUEST_TYPES = {
        EMBEDDED_SERVICE_REQUEST_DEF_TAG,
        SERVICE_REQUEST_DEF_TAG
    };

    /**
     * As a plain string this URI is a prefix of SERVICE_DATA_SQL_NAMESPACE and
     * WEBSERVICE_NAMESPACE, so a startsWith test on it also matches those.
     */
    public static final String SERVICE_DATA_NAMESPACE = "http://obnonor.com/service/data";

    // layout related attributes
    public static final String X_ATTRIBUTE = "x";
    public static final String Y_ATTRIBUTE = "y";
    public static final String WIDTH_ATTRIBUTE = "width";
    public static final String HEIGHT_ATTRIBUTE = "height";

    /**
     * Layout attribute names are camel case, unlike the hyphenated configuration keys above.
     */
    public static final String BORDERWIDTH_ATTRIBUTE = "borderWidth";
    public static final String COLUMN_SPAN_ATTRIBUTE = "gridColumnSpan";

    public static final String BORDER_POSITION_ATTRIBUTE = "borderPosition";

    // tag mapping related attributes

    public static final String TAG_MAPPING_DOCUMENT_ATTRIBUTE = "document";
    public static final String TAG_MAPPING_NAME_ATTRIBUTE = "name";



    /**
     * Same value "ui" as XAL_UI_ROOT_TAG.
     */
    public static final String DOCUMENT_UI = "ui";

    public static final String TAB_PANE_TAG = "tabPane";
    public static final String TAB_TAG = "tab";
    public static final String SELECTED_ATTRIBUTE = "selected";

    public static final String GRID_PANE = "gridPane";

    public static final String CARD_PANE = "cardPane";

    /**
     * Like the data pair, each validator URI exists in one obnonor and one openxal form, and both
     * are also repeated as literals in KNOWN_NAMESPACES and NON_UI_NAMESPACES.
     */
    public static final String VALIDATOR_NAMESPACE = "http://obnonor.com/validator";
    public static final String XAL_VALIDATOR_NAMESPACE = "http://openxal.org/core/validator";

    // database namespace

    public static final String SERVICE_DATA_SQL_NAMESPACE = "http://obnonor.com/service/data/sql";

    // webservice namespace
    public static final String WEBSERVICE_NAMESPACE = "http://obnonor.com/service/data/webservice";

    // jsp namespaces
    public static final String JSP_NAMESPACE = "http://java.sun.com/JSP/Page";

}
