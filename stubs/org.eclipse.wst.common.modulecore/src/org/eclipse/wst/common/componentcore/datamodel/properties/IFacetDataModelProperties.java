// Stand-in for org.eclipse.wst.common.modulecore: the served 2007 bundle cannot start in this host
//  (it calls the plug-in registry API that Eclipse 4 removed), so only the members that this project
//  and the other stand-ins call, written from those callers.
package org.eclipse.wst.common.componentcore.datamodel.properties;

import org.eclipse.wst.common.frameworks.datamodel.IDataModelProperties;

/**
 * Properties of a facet's install model.
 */
public interface IFacetDataModelProperties extends IDataModelProperties {

	/** The name of the project the facet goes to. */
	String FACET_PROJECT_NAME = "IFacetDataModelProperties.FACET_PROJECT_NAME"; //$NON-NLS-1$

	/** The id of the facet. */
	String FACET_ID = "IFacetDataModelProperties.FACET_ID"; //$NON-NLS-1$
}
