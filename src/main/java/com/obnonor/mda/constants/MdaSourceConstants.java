/*
 * Names shared with the extension point that lists model source types for the code wizard: the
 * point id, the element tags and their attribute names, plus scope and data source type values.
 * The selection page builds a tree from these elements by matching each element's parent attribute
 * to another element's id, going from categories to source groups to importers and collectors.
 */
package com.obnonor.mda.constants;

public class MdaSourceConstants {
	
	/**
	 * Extension point whose elements the selection page reads from the platform registry in its
	 * constructor.
	 */
	public final static String MDA_WIZARD_SELECT_SOURCE_POINT = "com.obnonor.mda.modelTypeWizardSelectSource";
	
	/**
	 * Tree roots; a source group names its category's id in its parent attribute, and importers
	 * and collectors name their group's id the same way.
	 */
	public final static String CATEGORY_TAG = "category";
	public final static String SOURCE_GROUP_TAG = "sourceGroup";
	public final static String SOURCE_IMPORTER_TAG = "sourceImporter";
	public final static String SOURCE_COLLECTOR_TAG = "sourceCollector";
	public final static String ID_ATTRIBUTE = "id";
	public final static String TYPE_ATTRIBUTE = "type";
	
	public final static String ICON_ATTRIBUTE = "icon";
	public final static String PATH_ATTRIBUTE = "path";
	public final static String SCOPE_ATTRIBUTE = "scope";
	
	public final static String ORDER_ATTRIBUTE = "order";
	public final static String LABEL_ATTRIBUTE = "label";
	public final static String PARENT_ATTRIBUTE = "parent";
	public final static String DESCRIPTION_ATTRIBUTE = "description";
    public final static String TARGET_CLASS_ATTRIBUTE = "targetClass";

	/**
	 * Attributes naming classes the page creates with createExecutableExtension: the wizard node
	 * for importers and collectors, and the collector itself.
	 */
	public final static String HANDLER_WIZARD_ATTRIBUTE = "handlerWizard";
	public final static String COLLECTOR_CLASS_ATTRIBUTE = "collectorClass";
	public final static String FILTER_CLASS_ATTRIBUTE = "filterClass";
	public final static String SUPPORTED_TYPE = "supportedType";
	
	public final static String CURRENT_SCOPE = "current"; //$NON-NLS-1$
	public final static String PROJECT_SCOPE = "project"; //$NON-NLS-1$
	
	public final static String DS_XML_TYPE = "xml"; //$NON-NLS-1$
	public final static String DS_URI_TYPE = "uri"; //$NON-NLS-1$
	public final static String DS_MCO_TYPE = "mco"; //$NON-NLS-1$
	public final static String DS_JSP_TYPE = "jsp"; //$NON-NLS-1$
	public final static String DS_JSON_TYPE = "json"; //$NON-NLS-1$
	public final static String DS_FILE_TYPE = "file"; //$NON-NLS-1$
	public final static String DS_EMPTY_TYPE = "empty"; //$NON-NLS-1$
	public final static String DS_SERVLET_TYPE = "servlet"; //$NON-NLS-1$
	public final static String DS_SERVICE_TYPE = "service"; //$NON-NLS-1$
	
	public final static String EMPTY = ""; //$NON-NLS-1$
}
