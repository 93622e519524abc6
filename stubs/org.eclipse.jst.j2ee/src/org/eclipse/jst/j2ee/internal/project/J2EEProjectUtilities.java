// Stand-in for org.eclipse.jst.j2ee: the served 2007 jar does not resolve in this host, so only
//  the members this project calls, written from its callers, over the real facet core.
package org.eclipse.jst.j2ee.internal.project;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;

/**
 * What kind of J2EE module a project is.
 */
public class J2EEProjectUtilities {

	/** The J2EE module facets, whose ids are the module types. */
	private static final String[] MODULE_TYPES = { "jst.web", "jst.ejb", "jst.ear", "jst.appclient", "jst.connector", "jst.utility" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$

	/** The module type of the project ("jst.web" for a dynamic web project), or "" when it is none. */
	public static String getJ2EEProjectType(IProject project) {
		try {
			IFacetedProject facetedProject = project == null ? null : ProjectFacetsManager.create(project);
			if (facetedProject != null) {
				for (String type : MODULE_TYPES) {
					if (ProjectFacetsManager.isProjectFacetDefined(type)
							&& facetedProject.hasProjectFacet(ProjectFacetsManager.getProjectFacet(type)))
						return type;
				}
			}
		} catch (CoreException e) {
			// a project that cannot be read is no module
		}
		return ""; //$NON-NLS-1$
	}
}
