/*
 * Supplies the configuration object for uninstalling the data facet. It mirrors the install
 * class's name and setters, but validate ignores the stored version and project name and always
 * returns an OK status, so this step never blocks uninstall.
 */
package com.obnonor.wtp.data.facet;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.wst.common.project.facet.core.IActionConfig;
import org.eclipse.wst.common.project.facet.core.IActionConfigFactory;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;

/**
 * Uninstalls the Data (4.2) Facet.
 * 
 */
public class UninstallFacetConfigurationFactory implements IActionConfigFactory
{
    public Object create() throws CoreException
    {
        return (new InstallObnonorConfigurationInfo());
    }

    /**
     * This class has the same name as the install factory's inner class but is a separate type
     * nested in this factory.
     */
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

        public IStatus validate()
        {
            return new Status(IStatus.OK, "com.obnonor.data", IStatus.OK, "Facet Configuration complete", null);
        }
    }

}
