// Stand-in for org.eclipse.jst.j2ee: the served 2007 jar does not resolve in this host and lacks
//  the WTP 3.x facet constant the project reads, so only the members it calls, over the real facet core.
package org.eclipse.jst.j2ee.project.facet;

import org.eclipse.wst.common.project.facet.core.IProjectFacet;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;

/**
 * The J2EE module facets.
 */
public interface IJ2EEFacetConstants {

	String DYNAMIC_WEB = "jst.web"; //$NON-NLS-1$

	IProjectFacet DYNAMIC_WEB_FACET = ProjectFacetsManager.getProjectFacet(DYNAMIC_WEB);
}
