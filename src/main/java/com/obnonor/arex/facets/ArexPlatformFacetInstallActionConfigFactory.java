package com.obnonor.arex.facets;

import com.obnonor.common.xml.UISyntaxType;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.wst.common.project.facet.core.IActionConfig;
import org.eclipse.wst.common.project.facet.core.IActionConfigFactory;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;
import org.eclipse.wst.common.project.facet.ui.IWizardContext;

/**
 * Supplies the configuration object that the facet wizard fills in for the platform facet install.
 */
public class ArexPlatformFacetInstallActionConfigFactory implements IActionConfigFactory
{
	/**
	 *  Constructs a project facet action configuration object.
	 *  
	 *  @return Returns the project facet action configuration object. Must not return <code>null</code>.
	 */
	public Object create() {
		// Each call returns a fresh, empty configuration with DOJOE as the default syntax.
		return new ArexPlatformFacetInstallActionConfig();
	}

	/**
	 * Obnonor Platform facet installation action configuration
	 */
	public class ArexPlatformFacetInstallActionConfig implements IActionConfig
	{
		/** The Obnonor Platform facet version */
		protected IProjectFacetVersion projectFacetVersion = null;

		/** The name of the project */
		protected String projectName = null;

		/** The locattion of the Obnonor Platform */
		protected String platformDirectory = null;

		/** Syntax */
		protected UISyntaxType syntax = UISyntaxType.DOJOE;

		/** The wizard context */
		protected IWizardContext context;

		/**
		 * Return the version of the Obnonor Platform facet
		 * 
		 * @return {@link IProjectFacetVersion}
		 */
		public IProjectFacetVersion getVersion()
		{
			return projectFacetVersion;
		}

		/**
		 * Set the version of the Obnonor Platform facet
		 * 
		 * @param projectFacetVersion {@link IProjectFacetVersion}
		 */
		public void setVersion(IProjectFacetVersion projectFacetVersion)
		{
			this.projectFacetVersion = projectFacetVersion;
		}

		/**
		 * @return the name of this project
		 */
		public String getProjectName()
		{
			return projectName;
		}

		/**
		 * Set the project name of this project
		 * 
		 * @param projectName {@link String}
		 */
		public void setProjectName(String projectName)
		{
			this.projectName = projectName;
		}

		/**
		 * @return the location of the Obnonor Platform to be installed with this project
		 */
		public String getPlatformDirectory()
		{
			return platformDirectory;
		}

		/**
		 * Set the location of the Obnonor Platform to install with this project
		 * 
		 * @param platformDirectory {@link String}
		 */
		public void setPlatformDirectory(String platformDirectory)
		{
			this.platformDirectory = platformDirectory;
		}

		/**
		 * Validate the project configuration
		 * 
		 * @return {@link IStatus}
		 */
		public IStatus validate()
		{
			// Validation always reports OK; no field is checked, so a null platform directory
			// passes.
			return new Status(
				IStatus.OK,
				"com.obnonor.arex", //$NON-NLS-1$
				IStatus.OK,
				ArexFacetsBundle.getString("ArexPlatformFacetInstallActionConfigFactory.facetSucceeded"),
				null);
		}

		/**
		 * @return The wizard context
		 */
		public IWizardContext getContext()
		{
			return context;
		}

		/**
		 * Set the wizard context
		 * 
		 * @param context The wizard context
		 */
		public void setContext(IWizardContext context)
		{
			this.context = context;
		}

		/**
		 * Return the installation syntax
		 * 
		 * @return UISyntaxType
		 */
		public UISyntaxType getSyntax()
		{
			return syntax;
		}

		/**
		 * Set the installation syntax
		 * 
		 * @param syntax a UISyntaxType
		 */
		public void setSyntax(UISyntaxType syntax)
		{
			this.syntax = syntax;
		}
	}
}
