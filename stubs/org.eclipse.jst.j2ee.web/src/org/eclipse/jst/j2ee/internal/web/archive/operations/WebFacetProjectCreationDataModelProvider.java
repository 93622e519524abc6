// Stand-in for org.eclipse.jst.j2ee.web (not served by any registry):
//  only the members this project calls, written from its callers, over the real facet core and WTP data models.
package org.eclipse.jst.j2ee.internal.web.archive.operations;

import org.eclipse.jst.common.project.facet.JavaFacetInstallDataModelProvider;
import org.eclipse.jst.j2ee.web.project.facet.WebFacetInstallDataModelProvider;
import org.eclipse.wst.common.componentcore.datamodel.FacetProjectCreationDataModelProvider;
import org.eclipse.wst.common.frameworks.datamodel.DataModelFactory;

/**
 * Creation model of a dynamic web project: the faceted project model with the install configs
 * of the Java facet ("java") and the dynamic web module facet ("jst.web") in its facet map.
 */
public class WebFacetProjectCreationDataModelProvider extends FacetProjectCreationDataModelProvider {

	public void init() {
		super.init();
		FacetDataModelMap map = (FacetDataModelMap) getProperty(FACET_DM_MAP);
		map.add(DataModelFactory.createDataModel(new JavaFacetInstallDataModelProvider()));
		map.add(DataModelFactory.createDataModel(new WebFacetInstallDataModelProvider()));
	}
}
