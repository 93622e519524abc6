/*
 * Supplies the configuration object for removing the desktop client facet. Its validate always
 * returns OK without consulting the stored version or project name, so removal is never refused at
 * this step.
 */
package com.obnonor.desktop.facet;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.wst.common.project.facet.core.IActionConfig;
import org.eclipse.wst.common.project.facet.core.IActionConfigFactory;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;

public class UninstallFacetConfigurationFactory implements IActionConfigFactory
{

	/* (non-Javadoc)
	 * @see org.eclipse.wst.common.project.facet.core.IActionConfigFactory#create()
	 */
	public Object create() throws CoreException
	{
		// Returns a fresh object on each call; the nested class shares its name with the install
		// factory's but belongs to this class.
		return new InstallObnonorConfigurationInfo();
	}

	public class InstallObnonorConfigurationInfo implements IActionConfig
	{
		IProjectFacetVersion _iProjectFacetVersion = null;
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
		// always ok to uninstall
			return new Status(IStatus.OK, "com.obnonor.desktop", IStatus.OK, "Facet Configuration complete",
					null);
	}
	}
}
