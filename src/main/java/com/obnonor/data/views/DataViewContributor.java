/*
 * Builds the data view tree for data-binding documents. createCategories makes five category nodes
 * under the root and maps each data tag name to one of them. The create methods pick
 * DocumentDataSourceDataViewOutlineObject or ObjectDataSourceDataViewOutlineObject by the
 * element's local name, add the node to the viewer and record it in the element-to-nodes table.
 * componentAttributeChanged reads that table to reconnect or relabel data source nodes when their
 * element changes.
 */
package com.obnonor.data.views;

import com.obnonor.common.constants.XmlConstants;
import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.projectinfo.ObnonorFileInfo;
import com.obnonor.plugin.common.treeview.AbstractNxTreeViewObject;
import com.obnonor.plugin.common.treeview.CategoryNxTreeViewObject;
import com.obnonor.plugin.common.treeview.NxElementTreeViewObject;
import com.obnonor.plugin.common.treeview.NxTreeViewContributor;
import com.obnonor.visualeditor.element.ElementModel;

import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.ui.PlatformUI;

public class DataViewContributor extends NxTreeViewContributor {

	/**
	 * These labels are also matched as literal strings in DataViewDnDContributor's drop checks, so
	 * renaming one here changes which drops are accepted.
	 */
	public static final String DATASOURCES_ROOT_LABEL = "Data Sources";
	public static final String BINDINGS_ROOT_LABEL = "Bindings";
	public static final String ITERATORS_ROOT_LABEL = "Iterators";
	public static final String FORMATTERS_ROOT_LABEL = "Formatters";
	public static final String FORMATTERCHAINS_ROOT_LABEL = "Formatter Chains";

	protected CategoryNxTreeViewObject _dataSourcesRoot;
	protected CategoryNxTreeViewObject _bindingsRoot;
	protected CategoryNxTreeViewObject _iteratorsRoot;
	protected CategoryNxTreeViewObject _formattersRoot;
	protected CategoryNxTreeViewObject _formatterChainsRoot;
	
	public DataViewContributor() {
		super();
	}
	
	protected void createNxElementTreeViewObject(
		AbstractNxTreeViewObject parent,
		ElementModel element,
		String fileName,
		String filePath) {

		TreeViewer treeView = getTreeViewer();
		NxElementTreeViewObject treeObject = null;
		// Data source nodes are built with _dataSourcesRoot as their parent whatever parent is
		// passed, while the viewer still adds them under parent; other elements use parent for
		// both.
		if (element.getLocalName().equals("documentDataSource")) {
			treeObject =
				new DocumentDataSourceDataViewOutlineObject(
					this,
					element.getElementLabel(),
					_dataSourcesRoot,
					element,
					_designer,
					fileName,
					filePath);
		} else if (element.getLocalName().equals("objectDataSource")) {
			treeObject =
				new ObjectDataSourceDataViewOutlineObject(
					this,
					element.getElementLabel(),
					_dataSourcesRoot,
					element,
					_designer,
					fileName,
					filePath);
		} else {
			treeObject =
				new NxElementTreeViewObject(
					this,
					parent,
					element,
					_designer,
					fileName,
					filePath);
		}
		treeView.add(parent, treeObject);
		// Recording the node lets componentAttributeChanged find it when the element's attributes
		// change.
		putIntoElementModelToNxTreeViewObjectsListTable(
			element,
			treeObject);

	}

	/**
	 * @see com.obnonor.plugin.common.treeview.NxTreeViewContributor#createGlobalNxElementTreeObject(ObnonorFileInfo, AbstractNxTreeViewObject, ElementModel)
	 */
	public AbstractNxTreeViewObject createGlobalNxElementTreeObject(
		ObnonorFileInfo fileInfo,
		AbstractNxTreeViewObject parentObject,
		ElementModel element) {
			
			AbstractNxTreeViewObject treeObject = null;
			// The choice matches createNxElementTreeViewObject, but data source nodes are marked
			// global and take their file name and path from fileInfo.
			if (element.getLocalName().equals("documentDataSource")) {
				treeObject =
				new DocumentDataSourceDataViewOutlineObject(
					this,
					element.getElementLabel(),
					_dataSourcesRoot,
					element,
					_designer,
					fileInfo.fileName(),
					fileInfo.filePath(),
					true);
			} else if (element.getLocalName().equals("objectDataSource")) {
				treeObject =
					new ObjectDataSourceDataViewOutlineObject(
						this,
						element.getElementLabel(),
						_dataSourcesRoot,
						element,
						_designer,
						fileInfo.fileName(),
						fileInfo.filePath(),
						true);
			} else {
				treeObject = super.createGlobalNxElementTreeObject(fileInfo, parentObject, element);
		}
		
		// The node is added and recorded here on every branch, including the one built by the
		// superclass.
		getTreeViewer().add(parentObject, treeObject);
		putIntoElementModelToNxTreeViewObjectsListTable(element, treeObject);
		
		return treeObject;
	}

	protected void createCategories() {

		// Removing an existing category first keeps a repeated call from leaving the old category
		// node in the viewer next to the new one.
		if ( _dataSourcesRoot != null ) {
			nxTreeView.getTreeViewer().remove(_dataSourcesRoot);
		}
		_dataSourcesRoot =
			new CategoryNxTreeViewObject(this,
				DATASOURCES_ROOT_LABEL,
				_root,
				_designer,
				PlatformUI.getWorkbench().getSharedImages().getImage("IMG_OBJ_FOLDER"));
				
		if ( _bindingsRoot != null ) {
			nxTreeView.getTreeViewer().remove(_bindingsRoot);
		}
		_bindingsRoot =
			new CategoryNxTreeViewObject(this, 
				BINDINGS_ROOT_LABEL,
				_root,
				_designer,
				PlatformUI.getWorkbench().getSharedImages().getImage("IMG_OBJ_FOLDER"));

		if ( _iteratorsRoot != null ) {
			nxTreeView.getTreeViewer().remove(_iteratorsRoot);
		}
		_iteratorsRoot =
			new CategoryNxTreeViewObject(this, 
				ITERATORS_ROOT_LABEL,
				_root,
				_designer,
				PlatformUI.getWorkbench().getSharedImages().getImage("IMG_OBJ_FOLDER"));

		if ( _formattersRoot != null ) {
			nxTreeView.getTreeViewer().remove(_formattersRoot);
		}
		_formattersRoot =
			new CategoryNxTreeViewObject(this, 
				FORMATTERS_ROOT_LABEL,
				_root,
				_designer,
				PlatformUI.getWorkbench().getSharedImages().getImage("IMG_OBJ_FOLDER"));
				
		if ( _formatterChainsRoot != null ) {
			nxTreeView.getTreeViewer().remove(_formatterChainsRoot);
		}
		_formatterChainsRoot =
			new CategoryNxTreeViewObject(this, 
				FORMATTERCHAINS_ROOT_LABEL,
				_root,
				_designer,
				PlatformUI.getWorkbench().getSharedImages().getImage("IMG_OBJ_FOLDER"));

		// Eleven tags map to five roots: both data source tags share one root, and six formatter
		// tags share the formatters root.
		tagNameToRootComponent.put(
				"documentDataSource",
				_dataSourcesRoot);
			tagNameToRootComponent.put(
				"objectDataSource",
				_dataSourcesRoot);
			tagNameToRootComponent.put(
				"binding",
				_bindingsRoot);
			tagNameToRootComponent.put(
				"iterator",
				_iteratorsRoot);
			tagNameToRootComponent.put(
				"formatter",
				_formattersRoot);
			tagNameToRootComponent.put(
				"currencyFormatter",
				_formattersRoot);
			tagNameToRootComponent.put(
				"dateFormatter",
				_formattersRoot);
			tagNameToRootComponent.put(
				"decimalFormatter",
				_formattersRoot);
			tagNameToRootComponent.put(
				"messageFormatter",
				_formattersRoot);
			tagNameToRootComponent.put(
				"stringToDateFormatter",
				_formattersRoot);
			tagNameToRootComponent.put(
				"formatterChain",
				_formatterChainsRoot);
			
	}
	
	protected void init() {

		//put the tag name of those that are added to the parent tree
		//node in this list
		tagNamesAddToParentTreeViewObject.add("iterator");

	}

	/**
	 * @see com.obnonor.plugin.common.treeview.NxTreeViewContributor#getNamespacesForTag(String)
	 */
	protected String[] getNamespacesForTag(String tag) {
		// The tag is ignored; every data tag is looked up in the same two namespaces.
		return new String[] { "http://obnonor.com/data",
								"http://openxal.org/core/data"  };
	}

	/**
	 * @see com.obnonor.plugin.common.treeview.NxTreeViewContributor#getContributedTags()
	 */
	protected String[] getContributedTags() {
		return XmlConstants.DATA_COMPONENT_TYPES;
	}
	
	
	public void componentAttributeChanged(ElementModel component, String attribute, String oldValue, String newValue) {
		super.componentAttributeChanged(component, attribute, oldValue, newValue);
		// One element can have several tree nodes, so every node recorded for it is updated.
		List list = (List) elementModelToNxTreeViewObjectsList.get(component);
		
		if (list != null) {
			Iterator itr = list.iterator();
			while (itr.hasNext()) {
				AbstractNxTreeViewObject outlineObj = (AbstractNxTreeViewObject) itr.next();
				if ( outlineObj instanceof DataSourceDataViewOutlineObject ) {
					DataSourceDataViewOutlineObject dataSourceOutlineObj = (DataSourceDataViewOutlineObject)outlineObj;						
					// Only data source nodes react here; any other attribute change is left to the
					// superclass call above.
					if ("source".equals(attribute)) {
						// A connected node drops what it read from the old source and reads the new one, showing
						// its child, or its error and no child as on Connect; one not connected reads it on Connect.
						if ( dataSourceOutlineObj.isConnected() ){
							// Clearing the flag before connect sends the node through the full
							// connect path: set connected, refresh with labels, expand all levels;
							// the child returned on the next line is not kept by this method.
							dataSourceOutlineObj.setConnected(false);
							dataSourceOutlineObj.getChildDataViewOutlineObject();
							dataSourceOutlineObj.connect();
						}
					} else if ("id".equals(attribute)) {
						// An id change only needs the node's label redrawn.
						getTreeViewer().refresh(dataSourceOutlineObj, true);
					}
				}
			}
		}
	}
	
	public boolean isPluginAdded(IProject project) {
		// The data view contributes to a project only when that project's settings enable
		// data-binding support.
		return ObnonorProjectSettings.getInstance(project).hasDataBindingSupport();
	}

}
