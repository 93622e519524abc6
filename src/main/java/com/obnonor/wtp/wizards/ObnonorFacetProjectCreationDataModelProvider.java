/*
 * Extends the web facet creation model. After the superclass initializes the per-facet data model
 * map, this class sets the dynamic web facet's config folder to "WebContent" and the "java"
 * facet's source folder to "src".
 */
package com.obnonor.wtp.wizards;

import org.eclipse.jst.j2ee.internal.web.archive.operations.WebFacetProjectCreationDataModelProvider;
import org.eclipse.jst.j2ee.project.facet.IJ2EEFacetConstants;
import org.eclipse.wst.common.componentcore.datamodel.properties.IFacetProjectCreationDataModelProperties;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;

public class ObnonorFacetProjectCreationDataModelProvider extends
		WebFacetProjectCreationDataModelProvider {

	private final String SOURCE_FOLDER = "src"; //$NON-NLS-1$
	private final String WEB_FOLDER = "WebContent"; //$NON-NLS-1$
	private final String JAVA_FACE_DATE_MODEL = "java"; //$NON-NLS-1$
	private final String PROJECT_DATA_MODEL_MAP = "IFacetProjectCreationDataModelProperties.FACET_DM_MAP"; //$NON-NLS-1$

	@Override
	public void init() {
		// Runs before the map is read, so the facet data models below are looked up after the
		// superclass has initialized.
		super.init();
		// The map is fetched by its literal property-name string rather than a constant.
		IFacetProjectCreationDataModelProperties.FacetDataModelMap facetDataModelMap = (IFacetProjectCreationDataModelProperties.FacetDataModelMap) getProperty(PROJECT_DATA_MODEL_MAP);
		IDataModel javaModel = facetDataModelMap.getFacetDataModel(JAVA_FACE_DATE_MODEL);

		IDataModel cfModel = facetDataModelMap.getFacetDataModel(IJ2EEFacetConstants.DYNAMIC_WEB_FACET.getId());
		cfModel.setProperty("IJ2EEFacetInstallDataModelProperties.CONFIG_FOLDER", //$NON-NLS-1$
				WEB_FOLDER);

		javaModel.setProperty(
				"IJavaFacetInstallDataModelProperties.SOURCE_FOLDER_NAME", //$NON-NLS-1$
				SOURCE_FOLDER);
	}

}
