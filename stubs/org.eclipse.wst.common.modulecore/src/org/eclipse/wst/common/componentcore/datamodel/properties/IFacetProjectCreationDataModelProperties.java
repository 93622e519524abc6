// Stand-in for org.eclipse.wst.common.modulecore: the served 2007 bundle cannot start in this host
//  (it calls the plug-in registry API that Eclipse 4 removed), so only the members that this project
//  and the other stand-ins call, written from those callers.
package org.eclipse.wst.common.componentcore.datamodel.properties;

import java.util.Map;

import org.eclipse.wst.common.frameworks.datamodel.IDataModel;
import org.eclipse.wst.common.frameworks.datamodel.IDataModelProperties;

/**
 * Properties of the model of a faceted project to make.
 */
public interface IFacetProjectCreationDataModelProperties extends IDataModelProperties {

	String FACET_PROJECT_NAME = IFacetDataModelProperties.FACET_PROJECT_NAME;

	/** The install models of the project's facets (a FacetDataModelMap). */
	String FACET_DM_MAP = "IFacetProjectCreationDataModelProperties.FACET_DM_MAP"; //$NON-NLS-1$

	/** The working copy of the faceted project being made (WTP 3.x). */
	String FACETED_PROJECT_WORKING_COPY = "IFacetProjectCreationDataModelProperties.FACETED_PROJECT_WORKING_COPY"; //$NON-NLS-1$

	/** Facet install models by facet id. */
	interface FacetDataModelMap extends Map {

		void add(IDataModel facetDataModel);

		IDataModel getFacetDataModel(String facetID);
	}
}
