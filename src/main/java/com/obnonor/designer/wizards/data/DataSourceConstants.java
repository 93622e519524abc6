/*
 * Shared string keys for the data-source wizards. They cover the extension point id, the tag and
 * attribute names read from its configuration elements, the two scope values and the data source
 * type names. BasicSourceWizardNode compares configuration tag names with the creator and
 * collector tags and reads the scope attribute. The collector marks each source with the current
 * or project scope.
 */
package com.obnonor.designer.wizards.data;

/**
 * 
 * @classdesc This class will hold some constants using for DataSource package. 
 *
 */
public class DataSourceConstants {
	/**
	 * Identifier of the extension point whose configuration elements use the tags and attributes
	 * below.
	 */
	public static final String DATA_WIZARD_SELECT_SOURCE_POINT = "com.obnonor.data.dataWizardSelectSource";
	
	/**
	 * Tag names of configuration elements; a node's role is found by comparing its element name
	 * with the creator and collector tags.
	 */
	public static final String CATEGORY_TAG = "category";
	public static final String SOURCE_GROUP_TAG = "sourceGroup";
	public static final String SOURCE_CREATOR_TAG = "sourceCreator";
	public static final String SOURCE_COLLECTOR_TAG = "sourceCollector";
	
	public static final String ID_ATTRIBUTE = "id";
	public static final String TYPE_ATTRIBUTE = "type";
	public static final String ICON_ATTRIBUTE = "icon";
	public static final String PATH_ATTRIBUTE = "path";
	public static final String SCOPE_ATTRIBUTE = "scope";
	public static final String ORDER_ATTRIBUTE = "order";
	public static final String LABEL_ATTRIBUTE = "label";
	public static final String PARENT_ATTRIBUTE = "parent";
	public static final String DESCRIPTION_ATTRIBUTE = "description";
	public static final String TARGET_CLASS_ATTRIBUTE = "targetClass";
	public static final String HANDLER_WIZARD_ATTRIBUTE = "handlerWizard";
	public static final String COLLECTOR_CLASS_ATTRIBUTE = "collectorClass";
	public static final String FILTER_CLASS_ATTRIBUTE = "filterClass";
	public static final String SUPPORTED_TYPE = "supportedType";
	
	/**
	 * Scope values: current marks sources defined in the edited page; project marks sources
	 * contributed by the project or found as its MCO classes.
	 */
	public static final String CURRENT_SCOPE = "current";
	public static final String PROJECT_SCOPE = "project";
	
	public static final String DS_XML_TYPE = "xml";
	public static final String DS_URI_TYPE = "uri";
	public static final String DS_MCO_TYPE = "mco";
	public static final String DS_JSP_TYPE = "jsp";
	public static final String DS_JSON_TYPE = "json";
	public static final String DS_FILE_TYPE = "file";
	public static final String DS_EMPTY_TYPE = "empty";
	public static final String DS_SERVLET_TYPE = "servlet";
	public static final String DS_SERVICE_TYPE = "service";
	
	public static final String EMPTY = "";

}
