/*
 * Supplies the configuration object for installing the desktop client facet, whose validate
 * refuses the install when the project's Obnonor version or its desktop client jar falls short.
 * create returns a fresh InstallObnonorConfigurationInfo, and setProjectName must be called on it
 * before validate, because validate looks the project up by that name. validate also writes the
 * platform directory into the project's settings as a side effect. InstallFacetDelagate repeats
 * both checks when the install runs.
 */
package com.obnonor.desktop.facet;

import com.obnonor.common.natures.ObnonorProject;
import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.utils.FileUtil;
import com.obnonor.common.utils.IDEHelper;
import com.obnonor.common.utils.ObnonorPreferences;
import com.obnonor.desktop.launch.configuration.ObnonorDesktopClientLaunchConfigurationType;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.wst.common.project.facet.core.IActionConfig;
import org.eclipse.wst.common.project.facet.core.IActionConfigFactory;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;

/**
 * Supplies the configuration object that Eclipse asks for before the Obnonor Desktop Client facet
 * is installed, so the install can be refused before anything is written.
 */
public class InstallFacetConfigurationFactory implements IActionConfigFactory
{

	/* (non-Javadoc)
	 * @see org.eclipse.wst.common.project.facet.core.IActionConfigFactory#create()
	 */
	public Object create() throws CoreException
	{
		return new InstallObnonorConfigurationInfo();
	}

	public class InstallObnonorConfigurationInfo implements IActionConfig
	{
		/**
		 * Stored by setVersion; validate does not read it.
		 */
		IProjectFacetVersion _iProjectFacetVersion = null;
		/**
		 * Name of the project to check; validate passes it to IDEHelper.getProjectByName, so it
		 * must be set first.
		 */
		String _projectName = null;
		
		/* (non-Javadoc)
		 * @see org.eclipse.wst.common.project.facet.core.IActionConfig#setVersion(org.eclipse.wst.common.project.facet.core.IProjectFacetVersion)
		 */
		public void setVersion(IProjectFacetVersion iProjectFacetVersion)
		{
			this._iProjectFacetVersion = iProjectFacetVersion;
		}

		public void setProjectName(String projectName)
		{
			this._projectName= projectName;
		}
		/* (non-Javadoc)
		 * @see org.eclipse.wst.common.project.facet.core.IActionConfig#validate()
		 */
		public IStatus validate()
		{
			IProject selectedProject = IDEHelper.getProjectByName(_projectName);
			ObnonorProjectSettings projectSettings = ObnonorProjectSettings
					.getInstance(selectedProject);
			// The platform directory is set from the "project_platform_file_name" preference
			// before the jar path is derived, so the settings handed to getObnonorDesktopClientJar
			// already carry that directory.
			projectSettings
					.setPlatformDirectory(selectedProject, ObnonorPreferences
							.getPreferenceStore().getString(
									"project_platform_file_name"));

			String obnonorDesktopClientJar = ObnonorDesktopClientLaunchConfigurationType
					.getObnonorDesktopClientJar(projectSettings);

			// check that obnonor version is at least 4.2.0

			if (projectSettings.compareVersion("4", "2", "0") < 0
					&& ObnonorProject.isJavaPlatformProject(selectedProject)) {
				// Only a Java platform project older than 4.2.0 is refused here. A 4.1 Java
				// platform project stops at this point, while a 4.1 project of another kind goes
				// on to the jar check.
				return new Status(
						IStatus.ERROR,
						"com.obnonor.desktop",
						IStatus.ERROR,
						"This feature is only available on a Obnonor Application version 4.2.0 and higher",
						null);
			}
		
		//check if obnonor-desktop-client.jar exists
		if(!FileUtil.fileExists(obnonorDesktopClientJar))
		{
			
			// Reached only after the version check passes, so an old project that also lacks the
			// jar reports the version error rather than this one.
			return new Status(
					IStatus.ERROR,
					"com.obnonor.desktop",
					IStatus.ERROR,
					"Unable to find \"obnonor-desktop-client.jar\", a requirement for developing Obnonor desktop client applications.  "
							+ "This component is separately licensed and is not available in the installed version of Obnonor Platform. "
							+ "For more information please contact your Obnonor account representative.",
					null);
		}
		
		// Both checks passed; the OK status lets the facet install go ahead.
		return new Status(IStatus.OK, "com.obnonor.desktop", IStatus.OK,
				"Facet Configuration complete", null);
	}
	}
}
