package com.obnonor.plugin.common.facet;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.wst.common.project.facet.core.IActionConfig;
import org.eclipse.wst.common.project.facet.core.IActionConfigFactory;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;

/**
 * A facet configuration factory used for the Obnonor facet to
 * properly create the config object needed for the install execution 
 */

public class InstallFacetConfigurationFactory 
	implements IActionConfigFactory {
	
	/**
	 * Constructor for InstallFacetConfigurationFactory.
	 */
	public InstallFacetConfigurationFactory() {
		super();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.wst.common.project.facet.core.IActionConfigFactory#create()
	 */
	public Object create() throws CoreException {
		// Each call returns a new config object, so no state is shared between facet install
		// actions.
		return new InstallObnonorConfigurationInfo();
	}
	
	/**
	 * Holds the facet version and project name for one install; both stay null unless the setters
	 * are called.
	 */
	public class InstallObnonorConfigurationInfo implements IActionConfig {
		IProjectFacetVersion _iProjectFacetVersion = null;
		String  _projectName = null;
		
		public void setVersion(IProjectFacetVersion iProjectFacetVersion) {
			_iProjectFacetVersion 	= iProjectFacetVersion;
		}
		public void setProjectName(String projectName) {
			_projectName = projectName;
		}

		/* (non-Javadoc)
		 * @see org.eclipse.wst.common.project.facet.core.IActionConfig#validate()
		 */
		public IStatus validate() {
			return Status.OK_STATUS;
		}
		
	}
}
