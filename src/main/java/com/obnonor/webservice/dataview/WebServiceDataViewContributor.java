/*
 * Adds a "Web Service" category with a nested "Web Service Requests" category to a tree view, and
 * files elements tagged restRequest and soapRequest under the request category through the
 * inherited tagNameToRootComponent map. The contributor reports its tags from a shared constant
 * list and one fixed namespace for every tag. It reports itself as added to a project only when
 * that project's settings have data request support; init does nothing.
 */
package com.obnonor.webservice.dataview;

import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.plugin.common.treeview.CategoryNxTreeViewObject;
import com.obnonor.plugin.common.treeview.NxTreeViewContributor;
import com.obnonor.webservice.utils.WebServiceConstants;

import org.eclipse.core.resources.IProject;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

/**
 * @see NxTreeViewContributor
 * Contributor shows the web service requests
 */
public class WebServiceDataViewContributor extends NxTreeViewContributor
{
	
	// module root objects
	private CategoryNxTreeViewObject webServiceRoot;
	/**
	 * Both request tags map to this one category, so REST and SOAP requests are listed together.
	 */
	private CategoryNxTreeViewObject requestRoot;
	
	/* (non-Javadoc)
	 * @see com.obnonor.plugin.common.treeview.NxTreeViewContributor#createCategories()
	 */
	protected void createCategories()
	{
		webServiceRoot = new CategoryNxTreeViewObject(this,"Web Service",_root,_designer,PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_FOLDER));
		// Passing webServiceRoot as the parent is what nests this category; webServiceRoot itself
		// hangs off the inherited _root.
		requestRoot = new CategoryNxTreeViewObject(this,"Web Service Requests",webServiceRoot,_designer,PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_FOLDER));
		
		// set map
		tagNameToRootComponent.put("restRequest",requestRoot);
		tagNameToRootComponent.put("soapRequest",requestRoot);
		
	}
	/* (non-Javadoc)
	 * @see com.obnonor.plugin.common.treeview.NxTreeViewContributor#getContributedTags()
	 */
	protected String[] getContributedTags()
	{
		return WebServiceConstants.WEBSERVICE_COMPONENT_TYPES;
	}
	/* (non-Javadoc)
	 * @see com.obnonor.plugin.common.treeview.NxTreeViewContributor#getNamespacesForTag(java.lang.String)
	 */
	protected String[] getNamespacesForTag(String tagName)
	{
		// The tagName argument is ignored, so each contributed tag resolves to this same single
		// namespace.
		return new String[]{"http://obnonor.com/service/data/webservice"};
	}
	/* (non-Javadoc)
	 * @see com.obnonor.plugin.common.treeview.NxTreeViewContributor#init()
	 */
	protected void init()
	{
		
	}
        
    /* (non-Javadoc)
     * @see com.obnonor.plugin.common.treeview.NxTreeViewContributor#isPluginAdded(org.eclipse.core.resources.IProject)
     */
    public boolean isPluginAdded(IProject project) {
        ObnonorProjectSettings settings = ObnonorProjectSettings.getInstance(project);
        // Equivalent to returning hasDataRequestSupport() directly; project settings alone decide
        // whether the contributor is used.
        if(!settings.hasDataRequestSupport())
            return false;
        return true;
    }

}
