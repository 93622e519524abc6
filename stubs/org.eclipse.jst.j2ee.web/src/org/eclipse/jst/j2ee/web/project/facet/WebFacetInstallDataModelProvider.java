// Stand-in for org.eclipse.jst.j2ee.web (not served by any registry):
//  only the members this project calls, written from its callers, over the real facet core and WTP data models.
package org.eclipse.jst.j2ee.web.project.facet;

import java.util.Set;

import org.eclipse.wst.common.componentcore.datamodel.FacetInstallDataModelProvider;

/**
 * Install config of the dynamic web module facet: the web content folder (default "WebContent")
 * and the context root (default: the project name).
 */
public class WebFacetInstallDataModelProvider extends FacetInstallDataModelProvider {

	public static final String CONFIG_FOLDER = "IJ2EEFacetInstallDataModelProperties.CONFIG_FOLDER"; //$NON-NLS-1$

	public static final String CONTEXT_ROOT = "IWebFacetInstallDataModelProperties.CONTEXT_ROOT"; //$NON-NLS-1$

	public Set getPropertyNames() {
		Set names = super.getPropertyNames();
		names.add(CONFIG_FOLDER);
		names.add(CONTEXT_ROOT);
		return names;
	}

	public Object getDefaultProperty(String propertyName) {
		if (FACET_ID.equals(propertyName))
			return "jst.web"; //$NON-NLS-1$
		if (CONFIG_FOLDER.equals(propertyName))
			return "WebContent"; //$NON-NLS-1$
		if (CONTEXT_ROOT.equals(propertyName))
			return getProperty(FACET_PROJECT_NAME);
		return super.getDefaultProperty(propertyName);
	}
}
