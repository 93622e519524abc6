/*
 * Base for toolkit project wizards; it supplies the faceted project template that is registered
 * under the toolkit template id.
 */
package com.obnonor.wtp.wizards;

import org.eclipse.wst.common.project.facet.core.IFacetedProjectTemplate;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;

public abstract class JavaToolkitWizard extends NewProjectWizard
{
   protected IFacetedProjectTemplate getTemplate()
   {
      return ProjectFacetsManager.getTemplate("obnonor.java.toolkit.template");
   }
}
