/*
 * Collects the string names shared by the data-request tooling: XML element and attribute names
 * for the data-request and SQL configuration documents, the namespace for data-manager elements,
 * Data Tools Platform connection-profile property keys, and prefixes for request events.
 * DataRequestUtils reads and writes configuration documents by these names, so changing a value
 * changes which existing elements it can find and what it writes into new files.
 */
package com.obnonor.data.request.utils;

public class DataRequestConstants {
	public static final String REQUEST_PROCESSOR_DEFS_TAG = "requestProcessorDefinitions"; //$NON-NLS-1$
	public static final String GLOBAL_PROCESSORS_TAG = "globalProcessors"; //$NON-NLS-1$
	public static final String DATA_SERVICE_TAG = "dataService"; //$NON-NLS-1$

	public static final String DATA_REQUEST_DEF_TAG = "dataRequestDefinition"; //$NON-NLS-1$
	public static final String ROOT_DATA_REQUEST_DEFS = "dataRequestDefinitions"; //$NON-NLS-1$
	public static final String SERVICE_RESOURCE_REFERENCE = "serviceResourceReference"; //$NON-NLS-1$

	/**
	 * Attributes set on each serviceResourceReference element that createDataRequestInDataXml
	 * writes, pointing a data request at a data service and one of its resources.
	 */
	public static final String DATA_SERVICE_ID_ATTRIBUTE = "dataServiceId"; //$NON-NLS-1$
	public static final String SERVICE_RESOURCE_ID_ATTRIBUTE = "serviceResourceId"; //$NON-NLS-1$
	public static final String WEB_SERVICE = "WebService"; //$NON-NLS-1$
	public static final String SQL_SERVICE = "Sql"; //$NON-NLS-1$
	
	public static final String ARGUMENTS_TAG = "parameters"; //$NON-NLS-1$
	public static final String ARGUMENT_TAG = "parameter"; //$NON-NLS-1$
	
	/**
	 * Element whose url and id attributes getConnectionID scans to map a connection URL prefix to
	 * a connection id.
	 */
	public static final String CONNECTION_DEF_TAG = "connectionDefinition"; //$NON-NLS-1$
	public static final String DATASOURCE_CONNECTION_DEF_TAG = "dataSourceConnectionDefinition"; //$NON-NLS-1$
	public static final String STATEMENT_HANDLER_DEF_TAG = "statementHandlerDefinition"; //$NON-NLS-1$
	public static final String STATEMENT_DEFS_TAG = "statementDefinitions"; //$NON-NLS-1$
	public static final String SQL_INSERT = "sqlInsert"; //$NON-NLS-1$
    public static final String SQL_DELETE = "sqlDelete"; //$NON-NLS-1$
    public static final String SQL_UPDATE = "sqlUpdate"; //$NON-NLS-1$
    public static final String SQL_SELECT = "sqlSelect"; //$NON-NLS-1$
    public static final String SQL_STATEMENT = "sqlStatement"; //$NON-NLS-1$
    
    /**
     * Lists the five SQL statement element names in the order insert, delete, update, select, then
     * the generic statement.
     */
    public static final String[] SQL_STATEMENT_TYPES = new String[] {SQL_INSERT, SQL_DELETE, SQL_UPDATE, SQL_SELECT, SQL_STATEMENT};
	                                
	/**
	 * Namespace given to the dataRequestDefinitions, dataRequestDefinition and
	 * serviceResourceReference elements created by createDataRequestInDataXml; SQL-side elements
	 * are created with a separate namespace literal instead.
	 */
	public static final String SERVICE_DATA_MANAGER_NAMESPACE = "http://obnonor.com/service/data/manager"; //$NON-NLS-1$
	public static final String SERVICE_DATA_MANAGER_CONF_ROOT_TAG = "dataServiceConfiguration"; //$NON-NLS-1$
	public static final String SERVICE_DATA_SQL_ROOT_TAG = "sqlServiceConfiguration"; //$NON-NLS-1$
	
	public static final String SERVICE_REQUEST = "serviceRequest"; //$NON-NLS-1$
	/**
	 * Index 0 is the plain serviceRequest name and index 1 the embedded variant;
	 * wrapSRWithEmbeddedRequest picks the embedded name by position, so the order must stay as it
	 * is.
	 */
	public static final String[] DATA_REQUEST_COMPONENT_TYPES = new String[] {SERVICE_REQUEST, "embeddedServiceRequest"}; //$NON-NLS-1$
	
	/**
	 * These hold the same key strings as PROP_DRIVER_CLASS and PROP_URL below;
	 * getConnectionIDForDatabase reads the profile URL through URL_PROPERTY_NAME.
	 */
	public static final String DRIVER_CLASS_PROPERTY_NAME = "org.eclipse.datatools.connectivity.db.driverClass"; //$NON-NLS-1$
	public static final String URL_PROPERTY_NAME = "org.eclipse.datatools.connectivity.db.URL"; //$NON-NLS-1$	
	
	public static final String COLUMNS_TAG = "columns"; //$NON-NLS-1$
	
	public static final String PROPERTIES_TAG = "properties"; //$NON-NLS-1$
	public static final String PROPERTY_TAG = "property"; //$NON-NLS-1$
	public static final String NAME_ATTRIBUTE = "name"; //$NON-NLS-1$
	public static final String TARGET_ATTRIBUTE = "target"; //$NON-NLS-1$
	
	
	public static final String CONNECTION_ID_ATTRIBUTE ="connectionId"; //$NON-NLS-1$
	
	public static final String DATA_REQUEST_ID_ATTRIBUTE ="dataRequestId"; //$NON-NLS-1$
	
	/**
	 * XPath with a leading descendant step, so it selects every row under any sqlResult/resultSet
	 * pair wherever sqlResult sits in the document.
	 */
	public static final String OUTER_ITERATOR_SELECT = "//sqlResult/resultSet/row"; //$NON-NLS-1$
	
	/**
	 * The two prefixes differ only by the trailing double slash, so any string starting with the
	 * longer prefix also starts with the shorter one.
	 */
	public static final String DATA_REQUEST_EVENT_PREFIX = "serviceRequest://"; //$NON-NLS-1$
	public static final String NEW_DATA_REQUEST_EVENT_PREFIX = "serviceRequest:"; //$NON-NLS-1$
	public static final String EXECUTE_METHOD = ".execute()"; //$NON-NLS-1$
	
	public static final String DRIVER_ATT = "driver"; //$NON-NLS-1$
	public static final String STATEMENT_HANDLER_ID = "statementHandlerId"; //$NON-NLS-1$
	
	public static final String WHERE_TAG = "where"; //$NON-NLS-1$
	public static final String STATEMENT_TAG = "statement"; //$NON-NLS-1$
	
	public static final String ON_FAILURE_ATT = "onFailure"; //$NON-NLS-1$
	public static final String ON_SUCCESS_ATT = "onSuccess"; //$NON-NLS-1$

	
	//Datatools Profile constants
	public static final String PROP_VENDOR = "org.eclipse.datatools.connectivity.db.vendor"; //$NON-NLS-1$
	public static final String DB_GENERIC_CONNECTION_PROFILE_PROVIDER_ID = "org.eclipse.datatools.connectivity.db.generic.connectionProfile"; //$NON-NLS-1$
	public static final String PROP_DRIVER_CLASS = "org.eclipse.datatools.connectivity.db.driverClass"; //$NON-NLS-1$
	public static final String PROP_URL = "org.eclipse.datatools.connectivity.db.URL"; //$NON-NLS-1$
	public static final String PASSWORD = "password"; //$NON-NLS-1$
	public static final String USER = "user"; //$NON-NLS-1$
	public static final String PROP_PASSWORD = "org.eclipse.datatools.connectivity.db.password"; //$NON-NLS-1$
	public static final String PROP_USERNAME = "org.eclipse.datatools.connectivity.db.username"; //$NON-NLS-1$
	public static final String PAGE_NAME = "ConnectionConfigurationPage"; //$NON-NLS-1$
	/**
	 * getDriverInstance reads this profile property to get the ID it hands to DriverManager.
	 */
	public static final String PROP_DRIVER_DEFINITION_ID = "org.eclipse.datatools.connectivity.driverDefinitionID"; //$NON-NLS-1$

}
