// Stand-in for org.eclipse.jst.common.project.facet.core (not served by any registry): the Java facet
//  that the dynamic web facet requires and the web project creation model configures, written from those callers.
package org.eclipse.jst.common.project.facet;

import java.util.Set;

import org.eclipse.wst.common.componentcore.datamodel.FacetInstallDataModelProvider;

/**
 * Install config of the Java facet: the source folder (default "src") and the output folder
 * (default "build/classes").
 */
public class JavaFacetInstallDataModelProvider extends FacetInstallDataModelProvider {

	public static final String SOURCE_FOLDER_NAME = "IJavaFacetInstallDataModelProperties.SOURCE_FOLDER_NAME"; //$NON-NLS-1$

	public static final String DEFAULT_OUTPUT_FOLDER_NAME = "IJavaFacetInstallDataModelProperties.DEFAULT_OUTPUT_FOLDER_NAME"; //$NON-NLS-1$

	public Set getPropertyNames() {
		Set names = super.getPropertyNames();
		names.add(SOURCE_FOLDER_NAME);
		names.add(DEFAULT_OUTPUT_FOLDER_NAME);
		return names;
	}

	public Object getDefaultProperty(String propertyName) {
		if (FACET_ID.equals(propertyName))
			return "java"; //$NON-NLS-1$
		if (SOURCE_FOLDER_NAME.equals(propertyName))
			return "src"; //$NON-NLS-1$
		if (DEFAULT_OUTPUT_FOLDER_NAME.equals(propertyName))
			return "build/classes"; //$NON-NLS-1$
		return super.getDefaultProperty(propertyName);
	}
}
