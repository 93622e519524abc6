/*
 * Supplies the validator entries of the shared tree view. It decides which elements count as
 * validators, builds a folder category for each gathered tag in the active project's validator
 * namespace, and adds element nodes beneath those categories. The validator test and the category
 * build read the same gathered-tag extension data. Both choose the namespace by whether the active
 * project supports XAL, so for one project they agree. The category tag names then become the
 * contributed tags.
 */
package com.obnonor.validator.views;

import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.projectinfo.ObnonorFileInfo;
import com.obnonor.common.projectinfo.ObnonorProjectInfoManager;
import com.obnonor.common.utils.IDEHelper;
import com.obnonor.plugin.common.treeview.AbstractNxTreeViewObject;
import com.obnonor.plugin.common.treeview.CategoryNxTreeViewObject;
import com.obnonor.plugin.common.treeview.NxElementTreeViewObject;
import com.obnonor.plugin.common.treeview.NxTreeViewContributor;
import com.obnonor.visualeditor.element.ElementModel;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.ui.PlatformUI;

public class ValidatorViewContributor extends NxTreeViewContributor{

	public ValidatorViewContributor() {
		init();
	}
	
    /**
     * Returns true only when some gathered tag declares the active project's validator namespace
     * and has the element's local name as its tagname. A null element returns false. Extension
     * info is loaded again on every call.
     */
    public static boolean isValidator(ElementModel element) {
        if (element == null)
            return false;
        
        String currentTag = element.getLocalName();
        // XAL-enabled projects use the openxal namespace and all others the obnonor one, so the
        // same tag can match in one project and not in another.
        String defaultNameSpace = ObnonorProjectSettings.isXalSupportedProject(
                IDEHelper.getActiveProject()) ? "http://openxal.org/core/validator" : "http://obnonor.com/validator";

        ObnonorProjectInfoManager infoManager = ObnonorProjectInfoManager.getInstance();
        infoManager.loadExtensionInfo();
        IConfigurationElement[] elements = infoManager.getGatherTags();
        for (int i = 0; i < elements.length; i++){        	
            // Only the gathered tag's namespace is compared, never the element's own namespace, so
            // an element matches by local name alone.
            if (elements[i].getAttribute("ns").equals(defaultNameSpace) && 
                    elements[i].getAttribute("tagname").equals(currentTag)) {
                return true;
            }
        }
        return false;
    }
	
	/**
	 * Each gathered tag in the chosen namespace becomes a folder node, keyed by its tagname in
	 * tagNameToRootComponent. Tags from the other namespace are skipped. A later tag with the same
	 * tagname replaces the earlier map entry.
	 */
	protected void createCategories(){
        String defaultNameSpace = ObnonorProjectSettings.isXalSupportedProject(
                IDEHelper.getActiveProject()) ? "http://openxal.org/core/validator" : "http://obnonor.com/validator";

        ObnonorProjectInfoManager infoManager = ObnonorProjectInfoManager.getInstance();
        infoManager.loadExtensionInfo();
        IConfigurationElement[] elements = infoManager.getGatherTags();
        
        for (int i = 0; i < elements.length; i++){ 		 
			if (elements[i].getAttribute("ns").equals(defaultNameSpace)){
				CategoryNxTreeViewObject category = new CategoryNxTreeViewObject(
						this, elements[i].getAttribute("label"), _root, _designer, 
						PlatformUI.getWorkbench().getSharedImages().getImage("IMG_OBJ_FOLDER"));
				category.setId(elements[i].getAttribute("tagname"));
				tagNameToRootComponent.put(category.getId(), category);				
			}			
        }
	}	
    
	/**
	 * A validator is labelled by its element (its id); the gathered tag's label names its category.
	 */
	protected void createNxElementTreeViewObject(AbstractNxTreeViewObject parent, ElementModel child, String fileName, String filePath) {
		NxElementTreeViewObject obj = new NxElementTreeViewObject(this, child.getElementLabel(), parent, child, _designer, fileName, filePath);
		getTreeViewer().add(parent, obj);
		putIntoElementModelToNxTreeViewObjectsListTable(child, obj);
	}

	/**
	 * Unlike the per-file variant, this one takes the file name and path from fileInfo and passes
	 * true as the final flag. It returns the node and does not record it in the element-to-node
	 * table.
	 */
	public AbstractNxTreeViewObject createGlobalNxElementTreeObject(ObnonorFileInfo fileInfo, AbstractNxTreeViewObject parent, ElementModel child) {
		NxElementTreeViewObject obj = new NxElementTreeViewObject(this, child.getElementLabel(), parent, child, _designer, fileInfo.fileName(), fileInfo.filePath(), true);
		getTreeViewer().add(parent, obj);
		return obj;
	}

	protected void init(){
		// Sets the attributes required during info gathering to just id.
		this.infoGatherRequiredAttributes = new String[] { "id" };
	}
	
	/**
	 * Returns both validator namespaces whatever the tag. The category build uses only the active
	 * project's namespace.
	 */
	protected String[] getNamespacesForTag(String tag) {
		return new String[] { "http://obnonor.com/validator", "http://openxal.org/core/validator"};		
	}	
	
	protected String[] getContributedTags() {		
		// Before categories are built the map is null, so callers get an empty array.
		if (tagNameToRootComponent == null)
			return new String[] {};
		
		return tagNameToRootComponent.keySet().toArray(new String[tagNameToRootComponent.size()]); 
	}

    /**
     * Whether the contributor applies depends on the project's validation-support setting, not on
     * the gathered tags.
     */
    public boolean isPluginAdded(IProject project) {
        return ObnonorProjectSettings.getInstance(project).hasValidationSupport();
    }	
}
