// Stand-in for org.eclipse.jst.j2ee.web (not served by any registry):
//  only the members this project calls, written from its callers, over the real facet core and WTP data models.
package org.eclipse.jst.j2ee.internal.web.archive.operations;

import java.util.Set;

import org.eclipse.jst.common.project.facet.JavaFacetInstallDataModelProvider;
import org.eclipse.jst.j2ee.web.project.facet.WebFacetInstallDataModelProvider;
import org.eclipse.wst.common.componentcore.datamodel.FacetProjectCreationDataModelProvider;
import org.eclipse.wst.common.frameworks.datamodel.DataModelFactory;

/**
 * Creation model of a dynamic web project: the faceted project model with the install configs
 * of the Java facet ("java") and the dynamic web module facet ("jst.web") in its facet map,
 * and a property for the working copy of the project being made.
 */
public class WebFacetProjectCreationDataModelProvider extends FacetProjectCreationDataModelProvider {

	/** The working copy of the project being made, set by the wizard that shows this model. */
	public static final String FACETED_PROJECT_WORKING_COPY = "IFacetProjectCreationDataModelProperties.FACETED_PROJECT_WORKING_COPY"; //$NON-NLS-1$

	public Set getPropertyNames() {
		Set names = super.getPropertyNames();
		names.add(FACETED_PROJECT_WORKING_COPY);
		return names;
	}

	public void init() {
		super.init();
		FacetDataModelMap map = (FacetDataModelMap) getProperty(FACET_DM_MAP);
		map.add(DataModelFactory.createDataModel(new JavaFacetInstallDataModelProvider()));
		map.add(DataModelFactory.createDataModel(new WebFacetInstallDataModelProvider()));
	}
}
