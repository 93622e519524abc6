/*
 * Holds the shared string and character constants of the event wizard. These cover event location
 * and handler keys, event type codes, handler type labels, existing and new handler type names,
 * system service names, extension point ids with their tag and attribute names, scopes and
 * natures. Every member is static and is used without an instance. The handler type labels are the
 * only strings not given as literals; they are read from EventWizardBundle when the class is
 * initialized.
 */
package com.obnonor.designer.wizards.event;

/**
 * The constants for the Event Wizard
 */
public class EventConstants {

	// eventLocation string constants
	public static final String NODE_PATH = "path";
	
	// handler string constants
	public static final String CLASS_NAME = "class-name";
	/**
	 * Shares the value "type" with TYPE_ATTRIBUTE, so a lookup through either constant reads the
	 * same key.
	 */
	public static final String EVENT_TYPE = "type";
	public static final String TEXT_VALUE = "text-value";

	// event type constants
	public static final String EVENT_TYPE_NONE = "none";
	/**
	 * Has the same value "mco" as MCO_HANDLER_TYPE, and EVENT_TYPE_NONE above equals
	 * EVENT_NONE_TYPE below. A stored string alone therefore cannot show which of these constants
	 * produced it.
	 */
	public static final String EVENT_TYPE_MCO = "mco";
	public static final String EVENT_TYPE_MCO_CLASS = "mco-class";
	public static final String EVENT_TYPE_MACRO = "macro";
	public static final String EVENT_TYPE_URL = "url";
	public static final String EVENT_TYPE_CREATE_MCO = "create-mco";
	public static final String EVENT_TYPE_CREATE_MACRO = "create-macro";
	public static final String EVENT_TYPE_CREATE_JSP = "create-jsp";
	public static final String EVENT_TYPE_CREATE_SERVLET = "create-servlet";
	public static final String EVENT_TYPE_CREATE_XUPDATE = "create-xupdate";

	public static final String EVENT_DATA_FILENAME = "filename";
	
	
	// handler type labels
	public final static String HANDLER_TYPE_MISC = EventWizardBundle.getString("EventWizardModel.HandlerTypeMisc");
	/**
	 * Each label is looked up once, during class initialization, so later changes to the bundle
	 * are not picked up. A lookup that throws makes initialization fail. The failure surfaces at
	 * the first use of a member that is not a compile-time constant, such as these labels or
	 * AUTO_ACTIVATION_CHARACTERS, because literal string constants are inlined where they are
	 * used.
	 */
	public final static String HANDLER_TYPE_FILE = EventWizardBundle.getString("EventWizardModel.HandlerTypeFile");
	public final static String HANDLER_TYPE_MCO = EventWizardBundle.getString("EventWizardModel.HandlerTypeMCO");
	public final static String HANDLER_TYPE_MACRO = EventWizardBundle.getString("EventWizardModel.HandlerTypeMacro");
	public final static String HANDLER_TYPE_JSP = EventWizardBundle.getString("EventWizardModel.HandlerTypeJSP");
	public final static String HANDLER_TYPE_SERVLET = EventWizardBundle.getString("EventWizardModel.HandlerTypeServlet");
	public final static String HANDLER_TYPE_XUPDATE = EventWizardBundle.getString("EventWizardModel.HandlerTypeXUpdate");
	
	// existing event constants
	public static final String EVENT_NONE_TYPE = "none";
	/**
	 * Values are "java" or "arex" followed by the kind, for example javamco and arexmco for the
	 * MCO kind.
	 */
	public static final String EVENT_JAVA_MCO_TYPE = "javamco";
	public static final String EVENT_AREX_MCO_TYPE = "arexmco";
	public static final String EVENT_JAVA_DATA_TYPE = "javadata";
	public static final String EVENT_AREX_DATA_TYPE = "arexdata";
	public static final String EVENT_JAVA_MACRO_TYPE = "javamacro";
	public static final String EVENT_AREX_MACRO_TYPE = "arexmacro";
	public static final String EVENT_JAVA_SERVICE_TYPE = "javaservice";
	public static final String EVENT_AREX_SERVICE_TYPE = "arexservice";
	
	// new handler types constants
	public static final String JAVASCRIPT_PREFIX = "javascript";
	public static final String SERVICE_REQUEST_PREFIX = "serviceRequest";
	/**
	 * Unlike the other prefixes in this group, the name and value differ: DATA_SOURCE_PREFIX holds
	 * "dataService".
	 */
	public static final String DATA_SOURCE_PREFIX = "dataService";
	public static final String VALIDATOR_PREFIX = "validator";
	
	// system services
	public static final String SYSTEM_SERVICE_DATA = "DataService";
	public static final String SYSTEM_SERVICE_DISPLAY = "DisplayService";
	public static final String SYSTEM_SERVICE_FOCUS = "FocusService";
	public static final String SYSTEM_SERVICE_JAVASCRIPT = "JavascriptService";
	public static final String SYSTEM_SERVICE_REQUEST = "RequestService";
	public static final String SYSTEM_SERVICE_MESSAGING = "MessagingService";
	public static final String SYSTEM_SERVICE_SYNCHRONIZATION = "SynchronizationService";
	public static final String SYSTEM_SERVICE_PRINT = "PrintService";
	public static final String SYSTEM_SERVICE_PERMISSIONEDPRINT = "PermissionedPrintService";
	public static final String SYSTEM_SERVICE_SOUND = "SoundService";
	public static final String SYSTEM_SERVICE_TYPECONVERSION = "TypeConversionService";
	public static final String SYSTEM_SERVICE_XPATH = "XPathService";
	
	// Event Handler Contributor extension point
	public static final String EVENT_HANDLER_CONTRIBUTOR_EXTENSION_ID = "com.obnonor.designer.EventWizardHandlerContributor";
    public static final String HANDLER_REFERENCE_TAG = "handlerReference";
    public static final String EXT_HANDLER_SUB_CATEGORY_TAG = "ext-handler-sub-category";
    public static final String REQUIRED_FACET_ATTRIBUTE = "requiredFacet";
    public static final String WIZARD_NODE_CLASS_ATTRIBUTE = "wizardNodeClass";
	
	// other constants
	public static final String EMPTY = "";	
	public static final String TRUE = "true";
	/**
	 * The same character is also one of the auto-activation characters below.
	 */
	public static final char PERIOD_DELIMITER = '.';   
	/**
	 * EventHandlerInitializeWizardPage passes this array as the auto-activation characters for the
	 * content assist adapters of both handler text fields, so typing ':', '/' or '.' in either
	 * field opens the proposal popup.
	 */
	public final static char [] AUTO_ACTIVATION_CHARACTERS = new char[] { ':', '/', '.'};

	public static final String EVENT_WIZARD_SELECT_HANDLERS_POINT = "com.obnonor.designer.eventWizardSelectHandlers";

	// the handler types
	public static final String JSP_HANDLER_TYPE = "jsp";
	public static final String MCO_HANDLER_TYPE = "mco";
	public static final String DATA_HANDLER_TYPE = "data";
	public static final String OTHER_HANDLER_TYPE = "other";
	public static final String MACRO_HANDLER_TYPE = "macro";
	public static final String REQUEST_HANDLER_TYPE = "request";
	public static final String SERVICE_HANDLER_TYPE = "service";
	public static final String SERVLET_HANDLER_TYPE = "servlet";
	public static final String XMODIFY_HANDLER_TYPE = "xmodify";

	// tag names
	public static final String METHOD_TAG = "method"; 
	public static final String CATEGORY_TAG = "category";
	public static final String HANDLER_SCOPE_TAG = "handlerScope";
	public static final String HANDLER_GROUP_TAG = "handlerGroup";
	public static final String HANDLER_OBJECT_TAG = "handlerObject";
	public static final String HANDLER_CREATOR_TAG = "handlerCreator";
	public static final String HANDLER_COLLECTOR_TAG = "handlerCollector";

	// attribute names
	public static final String ID_ATTRIBUTE = "id";
	public static final String TYPE_ATTRIBUTE = "type";
	public static final String ICON_ATTRIBUTE = "icon";
	/**
	 * Has the same value as NODE_PATH, and DESCRIPTION_ATTRIBUTE below equals DESCRIPTION_TAG.
	 * Either constant of each pair therefore matches the same name.
	 */
	public static final String PATH_ATTRIBUTE = "path";
	public static final String SCOPE_ATTRIBUTE = "scope";
	public static final String FACET_ATTRIBUTE = "facet"; 
	public static final String ORDER_ATTRIBUTE = "order"; 
	public static final String LABEL_ATTRIBUTE = "label";
	public static final String PARENT_ATTRIBUTE = "parent";
	public static final String NATURE_ATTRIBUTE = "nature";
	public static final String REFLECTED_ATTRIBUTE = "reflected";
	public static final String DESCRIPTION_ATTRIBUTE = "description";
	public static final String DESCRIPTION_TAG = "description";
	public static final String TARGET_CLASS_ATTRIBUTE = "targetClass";
	public static final String FILTER_CLASS_ATTRIBUTE = "filterClass";
	public static final String HANDLER_WIZARD_ATTRIBUTE = "handlerWizard";
	public static final String COLLECTOR_CLASS_ATTRIBUTE = "collectorClass";

	// scopes
	public static final String CURRENT_SCOPE = "current";
	public static final String PROJECT_SCOPE = "project";

	// natures
	public static final String JAVA_NATURE = "java";
	public static final String AJAX_NATURE = "ajax";
	public static final String DESKTOP_NATURE = "desktop";
	public static final String DATA_BINDING_NATURE = "dataBinding";
	
	public static final String SINCE_VERSION_ATT = "sinceVersion";
	public static final String CONTAINER_ATT = "container";
	public static final String CONTAINER_NS_ATT = "containerNS";
	public static final String CONTAINER_TAG_ATT = "containerTag";
	public static final String CONTRI_TAG = "contributing-tags";
	public static final String NAMESPACE_ATT = "namespace";
	public static final String TAG_TAG = "tag";
}
