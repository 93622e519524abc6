/*
 * Supplies the configuration object used when the data facet is installed and checks whether the
 * target project can take it. create returns a fresh object whose setters store the facet version
 * and project name. validate looks the project up by that name and fills in its platform directory
 * from the global preferences when the project has none. It then reports an error when no
 * directory is known, or when a platform or toolkit project has a version below 4.2.0 by
 * compareVersion.
 */
package com.obnonor.wtp.data.facet;

import com.obnonor.common.natures.ObnonorArexProject;
import com.obnonor.common.natures.ObnonorProject;
import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.utils.IDEHelper;
import com.obnonor.common.utils.ObnonorPreferences;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.wst.common.project.facet.core.IActionConfig;
import org.eclipse.wst.common.project.facet.core.IActionConfigFactory;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;

/**
 *  Installs the Data Facet
 */
public class InstallFacetConfigurationFactory implements IActionConfigFactory
{
    public Object create() throws CoreException
    {
        return (new InstallObnonorConfigurationInfo());
    }

    public class InstallObnonorConfigurationInfo implements IActionConfig
    {
        IProjectFacetVersion _iProjectFacetVersion = null;
        String _projectName = null;

        public InstallObnonorConfigurationInfo()
        {
        }

        public void setVersion(IProjectFacetVersion iProjectFacetVersion)
        {
            _iProjectFacetVersion = iProjectFacetVersion;
        }

        public void setProjectName(String projectName)
        {
            _projectName = projectName;
        }

        /**
         * validate has a side effect: it may write the preference value into the project settings
         * before any error is decided. Example: the project setting is empty and the preference is
         * set, so the preference is saved to the project and then compared with 4.2.0.
         */
        public IStatus validate()
        {
            IStatus result = null;

            IProject targetProject = IDEHelper.getProjectByName(_projectName);

            // check if platform version available
            ObnonorProjectSettings prjsettings = ObnonorProjectSettings.getInstance(targetProject);
            String platformversion = prjsettings.getPlatformDirectory();
            if (platformversion == null || platformversion.equals(""))
            {
                platformversion = ObnonorPreferences.getPlatformDirectory();
                if (platformversion != null && !platformversion.equals(""))
                {
                    prjsettings.setPlatformDirectory(targetProject, platformversion);
                }
            }

            // Reached when neither the project settings nor the preferences supply a directory.
            if (platformversion == null || platformversion.equals(""))
            {
                result = new Status(IStatus.ERROR,
                                    "com.obnonor.data",
                                    IStatus.ERROR,
                                    "This feature is only available on a Obnonor Application version 4.2.0 and higher",
                                    null);
            }

            // Obnonor4 projects must have version 4.2.0 or above installed
            else if (ObnonorProjectSettings.compareVersion(platformversion, "4", "2", "0") < 0)
            {
                // A version below 4.2.0 is rejected only for these four project kinds; any other
                // project passes with an older version.
                if (ObnonorProject.isJavaPlatformProject(targetProject) || ObnonorProject.isJavaToolkitProject(targetProject)
                    || ObnonorArexProject.isAjaxPlatformProject(targetProject) || ObnonorArexProject.isAjaxToolkitProject(targetProject))
                {
                    result = new Status(IStatus.ERROR,
                                        "com.obnonor.data",
                                        IStatus.ERROR,
                                        "This feature is only available on a Obnonor Application version 4.2.0 and higher",
                                        null);
                }
            }

            // return success if currency checks were sucessful
            if (result == null)
            {
                // Any path that set no error ends with an OK status.
                result = new Status(IStatus.OK, "com.obnonor.data", IStatus.OK, "Facet Configuration complete", null);
            }

            return result;
        }
    }

}
