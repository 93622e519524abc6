// Stand-in for org.eclipse.jst.j2ee.web (not served by any registry):
//  only the members this project calls, written from its callers, over the real facet core and WTP data models.
package org.eclipse.jst.j2ee.web.project.facet;

import org.eclipse.wst.common.project.facet.core.IProjectFacet;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;

/**
 * The dynamic web module facet and its versions.
 */
public final class WebFacetUtils {

	public static final IProjectFacet WEB_FACET = ProjectFacetsManager.getProjectFacet("jst.web"); //$NON-NLS-1$

	public static final IProjectFacetVersion WEB_22 = WEB_FACET.getVersion("2.2"); //$NON-NLS-1$

	private WebFacetUtils() {
	}
}
