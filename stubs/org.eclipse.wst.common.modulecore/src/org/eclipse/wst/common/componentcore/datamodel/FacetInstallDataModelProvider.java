// Stand-in for org.eclipse.wst.common.modulecore: the served 2007 bundle cannot start in this host
//  (it calls the plug-in registry API that Eclipse 4 removed), so only the members that this project
//  and the other stand-ins call, written from those callers.
package org.eclipse.wst.common.componentcore.datamodel;

import java.util.Set;

import org.eclipse.wst.common.componentcore.datamodel.properties.IFacetDataModelProperties;
import org.eclipse.wst.common.frameworks.datamodel.AbstractDataModelProvider;
import org.eclipse.wst.common.frameworks.datamodel.DataModelFactory;
import org.eclipse.wst.common.project.facet.core.IActionConfigFactory;

/**
 * Install model of a facet: its id and the project's name; subclasses add their settings. As the
 * config factory of a facet action, it makes the action's config: a model of its own.
 */
public class FacetInstallDataModelProvider extends AbstractDataModelProvider implements IFacetDataModelProperties, IActionConfigFactory {

	/**
	 * Only the project name and facet id are declared here; WTP also declares the facet version
	 * properties.
	 */
	public Set getPropertyNames() {
		Set names = super.getPropertyNames();
		names.add(FACET_PROJECT_NAME);
		names.add(FACET_ID);
		return names;
	}

	public Object create() {
		return DataModelFactory.createDataModel(this);
	}
}
