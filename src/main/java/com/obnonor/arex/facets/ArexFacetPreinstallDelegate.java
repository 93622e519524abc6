package com.obnonor.arex.facets;

import com.obnonor.studio.log.LogFactory;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.wst.common.project.facet.core.IDelegate;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;

/**
 * The Obnonor Platform facet pre-installation delegate.
 */
public class ArexFacetPreinstallDelegate implements IDelegate
{
    /**
     * Executes the Obnonor Platform facet pre-installation.
     * 
     * @param project The project that the facet is being installed.
     * @param version The version of the facet being installed.
     * @param config The configuration of the facet being installed, or the context of a facet uninstall.
     */
    public void execute(IProject project, IProjectFacetVersion version, Object config, IProgressMonitor monitor)
        throws CoreException
    {
        /* Log it */
        LogFactory.getLog(this.getClass().getName()).debug("ArexFacetPreinstallDelegate.execute(): iProjectFacetVersion.getProjectFacet().getId() = " + version.getProjectFacet().getId());
    }
}
