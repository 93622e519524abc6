package com.obnonor.data.request.newImpl.utils;

import com.obnonor.data.request.wizards.ServiceRequestWizardNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.IProjectFacet;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;

/**
 * Helper class designed to give
 * access to the data request 
 * extension point configuration elements.
 *
 */
public class RegistryHelper {

	/**
	 * String indicator of the SQL Service branch
	 * were specific data service wizards will
	 * be added under.
	 */
	public static final String SQL_SERVICE_CATEGORY = "SQL Service";
	
	/**
	 * String indicator of the Web Service branch
	 * were specific service wizards will be added under.
	 */
	public static final String WEB_SERVICE_CATEGORY = "Web Service";
	
	/**
	 * Name of the class attribute used
	 * to load Service Request Contributors.
	 */
	private static final String CLASS_ATTRIBUTE = "wizardNodeClass";
	
	/**
	 * Name of the type attribute. 
	 */
	private static final String TYPE_ATTRIBUTE = "type";
	
	/**
	 * Name of the category attribute.
	 */
	private static final String CATEGORY_ATTRIBUTE = "category";
	
	private static final String REQUIRED_FACET_ID_ATTRIBUTE = "requiredFacetID";	
	
	/**
	 * Namespace for extension.
	 */
	private static final String SERVICE_REQUEST_CONTRIBUTOR_EXTENSION_NAMESPACE = "com.obnonor.data.request";
	
	/**
	 * Name of the Service Request Contributor extension
	 * defined by all the plugins looking to register
	 * data services visually into the designer.
	 * 
	 */
	private static final String SERVICE_REQUEST_CONTRIBUTOR_EXTENSION_NAME = "ServiceRequestContributor";
	
	/**
	 * Returns the types of all the elements that contribute to the Web Service branch.
	 * All of the contributing plugins must expose their implementation through
	 * a com.obnonor.data.request.ServiceRequestContributor extension
	 * to be found. 
	 * 
	 * @param project  Eclipse Obnonor project runtime with the data facet installed.
	 * 
	 * @return String List of types indexed by the Web Service category
	 */	
	public static Map<String,List<String>> getWebServiceRequestTypes(IProject project) {
		// Returns contributors grouped under the Web Service category only, so the map holds at
		// most that one key.
		return getAllServiceRequestTypes(project, WEB_SERVICE_CATEGORY);
	}
	
	/**
	 * Returns the types of all the elements that contribute to the SQL Service branch.
	 * All of the contributing plugins must expose their implementation through
	 * a com.obnonor.data.request.ServiceRequestContributor extension to be 
	 * found. 
	 * 
	 * @param project  Eclipse project runtime with the data facet installed.
	 * 
	 * @return String List of types indexed by the SQL Service category
	 */		
	public static Map<String,List<String>> getSQLServiceRequestTypes(IProject project) {
		return getAllServiceRequestTypes(project, SQL_SERVICE_CATEGORY);
	}
	
	/**
	 * Returns the types of all the contributing elements, grouped
	 * by category.  All of the contributing plugins must expose their
	 * implementation through a com.obnonor.data.request.ServiceRequestContributor
	 * extension to be found. <br><br>
	 * 
	 * 'category'     = name of the branch in the tree being contributed to
	 * 'type'         = name of the node in the branch.  i.e. HTTP or SQL
	 * 
	 * @param project  Eclipse Obnonor project runtime with the data facet installed.
	 *
	 * @return Map of Lists containing the types per category
	 */
	public static Map<String,List<String>> getAllServiceRequestTypes(IProject project) {
		return getAllServiceRequestTypes(project, null);
	}	
		
	/**
	 * Returns the types of the contributing elements, grouped by
	 * category, limited to the given category unless it is null.
	 * 
	 * @return Map of Lists containing the types per category
	 */	
	private static Map<String, List<String>> getAllServiceRequestTypes(IProject project, String category) {
		// Contributors lacking a category or type are skipped. Types keep registry order within
		// each category, and a type repeated by two contributors appears twice.
		IConfigurationElement[] configurationElements = getServiceRequestContributorConfigurationElements(project);
		Map<String,List<String>> nodeIndices = new HashMap<String,List<String>>();

		if (configurationElements != null) {
			for (IConfigurationElement configurationElement : configurationElements) {
				String nodeCategory = configurationElement.getAttribute(CATEGORY_ATTRIBUTE);
				String nodeType = configurationElement.getAttribute(TYPE_ATTRIBUTE);
				if (nodeCategory != null && nodeType != null && (category == null || nodeCategory.equals(category))) {
					List<String> nodes = nodeIndices.get(nodeCategory);
					if (nodes == null) {
						nodes = new LinkedList<String>();
						nodeIndices.put(nodeCategory, nodes);
					}
					nodes.add(nodeType);					
				} 			
			}
			// configurationElements is never null here, so an empty result is an empty map.
			return nodeIndices;
		}  
		return nodeIndices;		
	}		

	/**
	 * Returns the configuration elements
	 * that contribute to the ServiceRequestContributor
	 * extension namespace com.obnonor.data.request and whose
	 * required facet is installed on the project.
	 * 
	 * @return IConfigurationElement[] 
	 */
	public static IConfigurationElement[] getServiceRequestContributorConfigurationElements(IProject project) {
		// Keeps only the contributors whose requiredFacetID facet is installed on the project. If
		// the facet lookup fails, the result is empty.
		IConfigurationElement[] elements = Platform.getExtensionRegistry().getConfigurationElementsFor(SERVICE_REQUEST_CONTRIBUTOR_EXTENSION_NAMESPACE, SERVICE_REQUEST_CONTRIBUTOR_EXTENSION_NAME);
		
		try {
			List<IConfigurationElement> filteredElements = new ArrayList<IConfigurationElement>();
			IFacetedProject fproject = ProjectFacetsManager.create(project);
			for (int i = 0; i < elements.length; i++) {
				// This assumes every contributor declares requiredFacetID. A missing or unknown
				// facet id throws a runtime exception, which is not caught here.
				IProjectFacet projectFacet = ProjectFacetsManager.getProjectFacet(elements[i].getAttribute(REQUIRED_FACET_ID_ATTRIBUTE));					
			    if (!fproject.hasProjectFacet(projectFacet)) 
			        continue;
				filteredElements.add(elements[i]);
			}
			return filteredElements.toArray(new IConfigurationElement[0]);
			
		} catch (CoreException e) {
			return new IConfigurationElement[0];
		}		
	}
	
	/**
	 * Loads the corresponding WizardNode plugins that are being exposed
	 * by the com.obnonor data extension point.
	 *  
	 * @param project Project to use to check for
	 * 
	 * @return ServiceRequestWizardNode[] of contributing Service Nodes
	 */
    public static ServiceRequestWizardNode[] loadWizardNodes(IProject project) {
    	IConfigurationElement[] configurationElements = getServiceRequestContributorConfigurationElements(project);    	
    	
    	if (configurationElements != null) {
    		// The array matches the contributors one to one. A contributor that fails to load
    		// leaves a null slot, so callers must skip nulls.
    		ServiceRequestWizardNode[] nodes = new ServiceRequestWizardNode[configurationElements.length];
    		for (int i = 0; i < configurationElements.length; i++) {
        		try {
        			ServiceRequestWizardNode serviceNode = (ServiceRequestWizardNode)configurationElements[i].createExecutableExtension(CLASS_ATTRIBUTE);
        			if (serviceNode != null) {
        				serviceNode.setElementType(configurationElements[i].getAttribute(TYPE_ATTRIBUTE));
        				nodes[i] = serviceNode;
        			}
        		} catch (CoreException e) {
        			e.printStackTrace();
        		}    			
    		}
    		return nodes;
    	}       	
    	return new ServiceRequestWizardNode[0];
    }
}
