/*
 * Removes the data facet from a project by clearing data binding support in the project settings
 * and then deleting the data plugin jar from the project's plugin folder. The jar is deleted only
 * when the file is accessible, so a jar that is already gone raises no error, while a failed
 * delete throws CoreException to the caller.
 */
package com.obnonor.wtp.data.facet;

import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.utils.IDEHelper;
import com.obnonor.common.utils.PluginPreferenceStore;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.wst.common.project.facet.core.IDelegate;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;

/**
 * Uninstalls the Data (4.2) Facet.
 * 
 */
public class UninstallFacetDelagate implements IDelegate
{
    public UninstallFacetDelagate()
    {
    }

    public void execute(final IProject project, IProjectFacetVersion version, Object obj, IProgressMonitor monitor) throws CoreException
    {
        // remove data binding support from the project settings
        ObnonorProjectSettings prjsettings = ObnonorProjectSettings.getInstance(project);
        prjsettings.addDataBindingSupport(false);
        
        IDEHelper.getAllOpenEditors(project);

        // Remove the data plugin file from the plugin folder
        IFile ff = project.getFolder(prjsettings.getPluginFolderName()).getFile(PluginPreferenceStore.getDataPluginJarFileName());
        
        if(ff.isAccessible())
        {
          // The delete is forced, keeps local history and reports progress to the given monitor.
          ff.delete(true, true, monitor);
        }
    }
}
