// Stand-in for org.eclipse.wst.common.modulecore: the served 2007 bundle cannot start in this host
//  (it calls the plug-in registry API that Eclipse 4 removed), so only the members that this project
//  and the other stand-ins call, written from those callers.
package org.eclipse.wst.common.componentcore.datamodel;

import java.util.HashMap;
import java.util.Set;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.wst.common.componentcore.datamodel.properties.IFacetDataModelProperties;
import org.eclipse.wst.common.componentcore.datamodel.properties.IFacetProjectCreationDataModelProperties;
import org.eclipse.wst.common.frameworks.datamodel.AbstractDataModelProvider;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;

/**
 * Model of a faceted project to make: its name, which every facet install model of its map gets,
 * and the map of those models.
 */
public class FacetProjectCreationDataModelProvider extends AbstractDataModelProvider implements IFacetProjectCreationDataModelProperties {

	/**
	 * Only name, model map and working copy are declared; WTP also declares the runtime and
	 * required-facets properties.
	 */
	public Set getPropertyNames() {
		Set names = super.getPropertyNames();
		names.add(FACET_PROJECT_NAME);
		names.add(FACET_DM_MAP);
		names.add(FACETED_PROJECT_WORKING_COPY);
		return names;
	}

	public void init() {
		super.init();
		setProperty(FACET_DM_MAP, new DataModelMap());
	}

	public boolean propertySet(String propertyName, Object propertyValue) {
		if (FACET_PROJECT_NAME.equals(propertyName)) {
			for (Object facetModel : ((DataModelMap) getProperty(FACET_DM_MAP)).values())
				((IDataModel) facetModel).setProperty(IFacetDataModelProperties.FACET_PROJECT_NAME, propertyValue);
		}
		return super.propertySet(propertyName, propertyValue);
	}

	/** The project name must be a valid name that no project of the workspace has. */
	public IStatus validate(String propertyName) {
		if (FACET_PROJECT_NAME.equals(propertyName)) {
			String name = getStringProperty(FACET_PROJECT_NAME);
			IStatus status = ResourcesPlugin.getWorkspace().validateName(name, IResource.PROJECT);
			if (status.isOK() && ResourcesPlugin.getWorkspace().getRoot().getProject(name).exists())
				return new Status(IStatus.ERROR, "org.eclipse.wst.common.modulecore", "A project named " + name + " already exists."); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			return status;
		}
		return super.validate(propertyName);
	}

	/** The facet install models by the facet id each holds; an added model gets the project's name. */
	private class DataModelMap extends HashMap implements FacetDataModelMap {

		private static final long serialVersionUID = 1L;

		public void add(IDataModel facetDataModel) {
			put(facetDataModel.getStringProperty(IFacetDataModelProperties.FACET_ID), facetDataModel);
			if (isPropertySet(FACET_PROJECT_NAME))
				facetDataModel.setProperty(IFacetDataModelProperties.FACET_PROJECT_NAME, getProperty(FACET_PROJECT_NAME));
		}

		public IDataModel getFacetDataModel(String facetID) {
			return (IDataModel) get(facetID);
		}
	}
}
