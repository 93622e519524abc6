/*
 * Removes the desktop client facet by undoing the install. It clears the desktop library flag and
 * refreshes the classpath, then deletes the project's desktop folder, the server and client
 * configuration files in WEB-INF, and the copied desktop client jar. Each deletion is skipped when
 * the resource is not accessible, so pieces that were never created are passed over.
 */
package com.obnonor.desktop.facet;

import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.utils.IDEHelper;
import com.obnonor.desktop.utils.PreferenceStore;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.wst.common.project.facet.core.IDelegate;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;

public class UninstallFacetDelagate implements IDelegate
{

	/* (non-Javadoc)
	 * @see org.eclipse.wst.common.project.facet.core.IDelegate#execute(org.eclipse.core.resources.IProject, org.eclipse.wst.common.project.facet.core.IProjectFacetVersion, java.lang.Object, org.eclipse.core.runtime.IProgressMonitor)
	 */
	public void execute(IProject project, IProjectFacetVersion version, Object config, IProgressMonitor progressMonitor)
		throws CoreException
	{
		// Remove obnonor-desktop.jar from build path
		ObnonorProjectSettings projectSettings = ObnonorProjectSettings.getInstance(project);
		// The flag is cleared and the classpath refreshed before any deletion, so the classpath is
		// updated even if a later deletion throws.
		projectSettings.setAddDesktopLibJar(false);
		IDEHelper.refreshJavaClasspath(project);
		
		// remove desktop folder from project
		IFolder desktopFolder = project.getFolder(PreferenceStore.getProjectDesktopFolder());
		// delete(true, true, ...) forces removal even when the workspace is out of sync with disk
		// and keeps local history. A CoreException here propagates out of execute and leaves the
		// later resources in place.
		if(desktopFolder.isAccessible())
			desktopFolder.delete(true, true, progressMonitor);
		
		IFolder webInfFolder = project.getFolder(projectSettings.getWebInfDirectory());
		
		IFile serverFile = webInfFolder.getFile(PreferenceStore.getDesktopServerTemplate());
		if(serverFile.isAccessible())
			serverFile.delete(true, true, progressMonitor);
		
		IFile clientFile = webInfFolder.getFile(PreferenceStore.getDesktopClientTemplate());
		if(clientFile.isAccessible())
			clientFile.delete(true, true, progressMonitor);
	
		
		// Same folder and install name the installer copied the jar to.
		IFile desktopClientJar = webInfFolder.getFolder(PreferenceStore.getWebInfDesktopClientLocation()).getFile(PreferenceStore.getDesktopClientInstallName());
		if(desktopClientJar.isAccessible())
			desktopClientJar.delete(true, true, progressMonitor);
	}

}
