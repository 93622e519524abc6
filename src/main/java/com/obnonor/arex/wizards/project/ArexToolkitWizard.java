/*
 * Project wizard that creates projects from the toolkit facet template and, through the base
 * class, uses the toolkit default name.
 */
package com.obnonor.arex.wizards.project;

import org.eclipse.wst.common.project.facet.core.IFacetedProjectTemplate;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;

public abstract class ArexToolkitWizard extends ArexProjectWizard
{
	protected IFacetedProjectTemplate getTemplate() {
		return ProjectFacetsManager.getTemplate("obnonor.ajax.toolkit.template");
	}
}
