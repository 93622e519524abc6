/*
 * Supplies the data-request part of a designer tree view: it builds two folder categories, one for
 * service requests and one for embedded service requests, and registers them by tag name so the
 * base contributor can file elements under them. For each element it creates a tree object and
 * adds it to the viewer. serviceRequest and embeddedServiceRequest tags get a
 * DataRequestDataViewObject, and every other tag gets the generic element object. Each object is
 * also recorded against its element model. Other methods tell the base class which tags it
 * handles, which namespace each tag belongs to, and whether the project has data-request support
 * at all.
 */
package com.obnonor.data.request.dataview;

import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.projectinfo.ObnonorFileInfo;
import com.obnonor.data.request.utils.DataRequestConstants;
import com.obnonor.plugin.common.treeview.AbstractNxTreeViewObject;
import com.obnonor.plugin.common.treeview.CategoryNxTreeViewObject;
import com.obnonor.plugin.common.treeview.NxElementTreeViewObject;
import com.obnonor.plugin.common.treeview.NxTreeViewContributor;
import com.obnonor.visualeditor.element.ElementModel;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

public class DataRequestDataViewContributor extends NxTreeViewContributor {

	/**
	 * Every label is resolved from the package message bundle once, when the class is loaded, so
	 * changing the bundle has no effect on an already loaded class.
	 */
	public static final String REQUEST_PROCESSORS_ROOT_LABEL = 
		Messages.getString("request_processors_label");

	public static final String GLOBAL_PROCESSORS_ROOT_LABEL = 
		Messages.getString("global_processors_label");
	
	public static final String DATA_SERVICES_ROOT_LABEL = 
		Messages.getString("data_services_label");
	
	public static final String DATA_REQUESTS_ROOT_LABEL = 
		Messages.getString("data_service_requests_label");
	
	
	public static final String SERVICE_REQUESTS_ROOT_LABEL = 
		Messages.getString("service_requests_label");
	
	
	public static final String EMBEDDED_SERVICE_REQUESTS_ROOT_LABEL = 
		Messages.getString("embedded_service_requests_label");

	public static final String CONNECTIONS_ROOT_LABEL = 
		Messages.getString("connections_label");
	
	public static final String DATASOURCE_CONNECTIONS_ROOT_LABEL = 
		Messages.getString("data_source_connections_label");
	
	public static final String STATEMENT_HANDLERS_ROOT_LABEL = 
		Messages.getString("statement_handlers_label");
	
	public static final String STATEMENTS_ROOT_LABEL = 
		Messages.getString("sql_statements_label");
	
	
	public static final String DATA_MANAGER_LABEL = 
		Messages.getString("data_service_manager_label");

	public static final String SQL_SERVICE_LABEL = 
		Messages.getString("sql_service_label");
	
	/**
	 * Reads the same bundle key as SERVICE_REQUESTS_ROOT_LABEL, so the two constants always hold
	 * identical text.
	 */
	public static final String SERVICE_REQUESTS_LABEL = 
		Messages.getString("service_requests_label");

	
	/**
	 * Null until createCategories runs. Both create methods pass it as the parent of
	 * serviceRequest objects, so the categories must be built before any element is added.
	 */
	protected CategoryNxTreeViewObject serviceRequestsRoot;
	
	protected CategoryNxTreeViewObject embeddedServiceRequestsRoot;
	
	
	protected void init() {
	}
	
	/**
	 * Both categories hang directly from the contributor's root and use the workbench's shared
	 * folder image. The tagNameToRootComponent entries let an element's tag look up its category,
	 * and only these two tags get one here.
	 */
	protected void createCategories() {
		
		// top level		
		
		this.serviceRequestsRoot = new CategoryNxTreeViewObject(
			this, 
			SERVICE_REQUESTS_ROOT_LABEL,
			_root, 
			_designer, 
			PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_FOLDER));
		
		
		this.embeddedServiceRequestsRoot = new CategoryNxTreeViewObject(
				this, 
				EMBEDDED_SERVICE_REQUESTS_ROOT_LABEL,
				_root, 
				_designer, 
				PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_FOLDER));
												
		this.tagNameToRootComponent.put("serviceRequest", this.serviceRequestsRoot);
		this.tagNameToRootComponent.put("embeddedServiceRequest", this.embeddedServiceRequestsRoot);
	}
	
	
	/**
	 * Tags are grouped by namespace: four manager tags, four SQL tags and the two request tags,
	 * and any other tag gets null. tagName must not be null, since equals is called on it.
	 */
	protected String[] getNamespacesForTag(String tagName) {
		
		if (tagName.equals("requestProcessorDefinitions") ||
				
			tagName.equals("globalProcessors") ||
				
			tagName.equals("dataService") ||
			
			tagName.equals("dataRequestDefinition")) {

			return new String[] { 
				
					"http://obnonor.com/service/data/manager" };			
		}
		else if (
			
				tagName.equals("connectionDefinition") ||
				
				tagName.equals("dataSourceConnectionDefinition") ||
				
				tagName.equals("statementHandlerDefinition") ||
				
				tagName.equals("statementDefinitions")) {

			return new String[] { "http://obnonor.com/service/data/sql" };
		}
		else if (tagName.equals("serviceRequest") ||
				
				tagName.equals("embeddedServiceRequest")) {
			
			return new String[] { "http://obnonor.com/service/data" };
		}
		
		
		return null;		
	}
	
	
	protected String[] getContributedTags() {
		
		return DataRequestConstants.DATA_REQUEST_COMPONENT_TYPES;
	}
	
	
	/**
	 * Override NxTreeViewContributor#isPluginAdded(IProject)
	 */
	public boolean isPluginAdded(IProject project) {

		// The answer comes solely from the project's settings object, so toggling data-request
		// support in the settings is what turns this contribution on or off.
		return ObnonorProjectSettings.getInstance(project).hasDataRequestSupport();
	}
	
	/**
	 * Create the tree view object for the given element and add it to the tree.
	 */
	protected void createNxElementTreeViewObject(AbstractNxTreeViewObject parent, ElementModel element, String elementFileName, String elementFilePath) {
		
		final TreeViewer treeViewer = getTreeViewer();
		NxElementTreeViewObject viewObject;
		
		// The request objects are constructed with their category as parent, while the viewer adds
		// them under the parent passed in. In every branch the new object is also entered in the
		// element-to-object table.
		if (element.getLocalName().equals("serviceRequest")) {
			viewObject = new DataRequestDataViewObject(this, serviceRequestsRoot, element, _designer, elementFileName, elementFilePath);
		} else if (element.getLocalName().equals("embeddedServiceRequest")) {
			viewObject = new DataRequestDataViewObject(this, embeddedServiceRequestsRoot, element, _designer, elementFileName, elementFilePath);
		} else
			viewObject = new NxElementTreeViewObject(this, parent, element, _designer, elementFileName, elementFilePath);

		treeViewer.add(parent, viewObject);
		
		putIntoElementModelToNxTreeViewObjectsListTable(element, viewObject);
	}

	/**
	 * Create the global tree view object for the given element under its category.
	 * @param fileInfo
	 * @param parent
	 * @param element
	 * @return NxTreeViewObject
	 */
	public AbstractNxTreeViewObject createGlobalNxElementTreeObject(ObnonorFileInfo fileInfo, AbstractNxTreeViewObject parent, ElementModel element) {

		AbstractNxTreeViewObject viewObject = null;
		if (element.getLocalName().equals("serviceRequest")) {
			// The trailing true marks the object as global. Any other tag falls back to the base
			// class's global object, which is then still added to the viewer and registered here.
			viewObject = new DataRequestDataViewObject(this, serviceRequestsRoot, element, _designer, fileInfo.fileName(), fileInfo.filePath(), true);
		} else if (element.getLocalName().equals("embeddedServiceRequest")) {
			viewObject = new DataRequestDataViewObject(this, embeddedServiceRequestsRoot, element, _designer, fileInfo.fileName(), fileInfo.filePath(), true);
		} else {
			viewObject = super.createGlobalNxElementTreeObject(fileInfo, parent, element);
		}
		
		getTreeViewer().add(parent, viewObject);
		
		putIntoElementModelToNxTreeViewObjectsListTable(element, viewObject);
		
		return viewObject;
	}

}
