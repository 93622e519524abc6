// Stand-in for org.eclipse.wst.common.project.facet.ui (not served by any registry):
//  only the members this project calls, written from its callers, over the real facet core.
package org.eclipse.wst.common.project.facet.ui;

import java.util.Set;

import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;

/**
 * What a facet wizard page may read of the wizard it is in.
 */
public interface IWizardContext {

	String getProjectName();

	/** The facet versions the project will have when the wizard finishes. */
	Set<IProjectFacetVersion> getSelectedProjectFacets();
}
