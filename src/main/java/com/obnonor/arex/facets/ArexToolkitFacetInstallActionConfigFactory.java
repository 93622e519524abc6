package com.obnonor.arex.facets;

import com.obnonor.common.xml.UISyntaxType;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.wst.common.project.facet.core.IActionConfig;
import org.eclipse.wst.common.project.facet.core.IActionConfigFactory;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;
import org.eclipse.wst.common.project.facet.ui.IWizardContext;

/**
 * Supplies the configuration object for the toolkit facet install wizard.
 */
public class ArexToolkitFacetInstallActionConfigFactory implements IActionConfigFactory
{
	/**
	 *  Constructs a project facet action configuration object.
	 *  
	 *  @return Returns the project facet action configuration object. Must not return <code>null</code>.
	 */
	public Object create() {
		// Each call returns a new configuration with DOJOE as the default syntax.
		return new ArexToolkitFacetInstallActionConfig();
	}

	/**
	 * Obnonor Platform facet installation action configuration
	 */
	public class ArexToolkitFacetInstallActionConfig implements IActionConfig
	{
		/** The Obnonor Platform facet version */
		protected IProjectFacetVersion projectFacetVersion = null;
		
		/** The name of the project */
		protected String projectName = null;

		/** The locattion of the Obnonor Platform */
		protected String platformDirectory = null;
		
		/** The syntax */
		protected UISyntaxType syntax = UISyntaxType.DOJOE;
		
		/** The wizard context */
		protected IWizardContext context;

		public IWizardContext getContext()
		{
			return context;
		}

		public void setContext(IWizardContext context)
		{
			this.context = context;
		}

		public IProjectFacetVersion getVersion() {
			return projectFacetVersion;
		}
		
		public void setVersion(IProjectFacetVersion projectFacetVersion)
		{
			this.projectFacetVersion = projectFacetVersion;
		}
		
		public String getProjectName()
		{
			return projectName;
		}

		public void setProjectName(String projectName)
		{
			this.projectName = projectName;
		}
		
		public String getPlatformDirectory()
		{
			return platformDirectory;
		}

		public void setPlatformDirectory(String platformDirectory)
		{
			this.platformDirectory = platformDirectory;
		}
		
		public IStatus validate()
		{
			// Always reports OK with a bundle message; none of the fields are validated.
			return new Status(
				IStatus.OK,
				"com.obnonor.arex", //$NON-NLS-1$
				IStatus.OK,
				ArexFacetsBundle.getString("ArexToolkitFacetInstallActionConfigFactory.facetSucceeded"),
				null);
		}

		public UISyntaxType getSyntax()
		{
			return syntax;
		}

		public void setSyntax(UISyntaxType syntax)
		{
			this.syntax = syntax;
		}
	}
}
