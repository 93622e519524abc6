/*
 * Serves as the base for facet install delegates, which set the plugin and version fields and
 * implement the two hooks. execute ignores the facet version and config and calls
 * installPluginFacet, which branches on the project's natures. Obnonor projects are
 * version-checked, their settings are updated, the plugin jar may be copied in, and postInstall
 * runs. Java toolkit projects get the same check but no copy. Arex projects skip both the check
 * and the copy, Dojoe projects get nothing, and any other project gets an error dialog. Exceptions
 * are printed rather than rethrown.
 */
package com.obnonor.plugin.common.facet;

import com.obnonor.common.natures.ObnonorProject;
import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.utils.FileUtil;
import com.obnonor.common.utils.SafeMessageDialog;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.wst.common.project.facet.core.IDelegate;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;

public abstract class InstallPluginFacetDelegate 
	implements IDelegate {
	/**
	 * A null or blank name skips the jar copy, but settings are still updated and postInstall
	 * still runs.
	 */
	protected String pluginJarFileName;
	/**
	 * Appended directly to the platform directory string, so it must carry its own leading
	 * separator, for example "/lib/x.jar".
	 */
	protected String pluginLocation;
	protected String pluginName;
	/**
	 * Together with minor and maintenanceRelease this gives the minimum version passed to
	 * compareVersion and shown in the error text.
	 */
	protected String major;
	protected String minor;
	protected String maintenanceRelease;

	/**
	 * Constructor for InstallPluginFacetDelegate.
	 */
	public InstallPluginFacetDelegate() {
		super();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.wst.common.project.facet.core.IDelegate#execute(org.eclipse.core.resources.IProject, org.eclipse.wst.common.project.facet.core.IProjectFacetVersion, java.lang.Object, org.eclipse.core.runtime.IProgressMonitor)
	 */
	public void execute(IProject project, IProjectFacetVersion fv, Object cfg,
			IProgressMonitor monitor) throws CoreException {		
		installPluginFacet(project, monitor);
	}

	public abstract void updateProjectSettings(ObnonorProjectSettings settings);
	public abstract void postInstall(IProject project);
	
	

	public void installPluginFacet(IProject project, IProgressMonitor monitor) {
		try {
			// A project with both natures fails this test and falls to the Java toolkit branch.
			if (project.hasNature("com.obnonor.common.obnonorProject")
					&& !project.hasNature("com.obnonor.common.JavaToolkitNature")) {
				ObnonorProjectSettings settings = ObnonorProjectSettings
						.getInstance(project);
				// Blocks only when the project is older than the minimum and is also a Java
				// platform project; older projects of other kinds still install.
				if (settings.compareVersion(major, minor,
						maintenanceRelease) < 0
						&& ObnonorProject.isJavaPlatformProject(project)) {
					SafeMessageDialog.errorMessage("Obnonor Studio - Select Project",
							"This feature is only available on a Obnonor Application version "
									+ major + "." + minor + "." + maintenanceRelease
									+ " and higher.");
				} else {
					updateProjectSettings(settings);

					// copy the file into the Obnonor library folder
					try {
						if (pluginJarFileName != null
								&& pluginJarFileName.trim().length() > 0) {
							IFolder libFolder = FileUtil.createFolder(project,
									settings.getPluginFolderName());
							IFile file = FileUtil.createFile(libFolder, pluginJarFileName);
							// An existing jar is never overwritten.
							if (file != null && !file.exists()) {
								String fileName = settings.getPlatformDirectory() + pluginLocation; 
								try {
									FileUtil.createAndCopyTemplateFile("Adding " + pluginJarFileName + " to project.", file, fileName, monitor, false);
								} catch (CoreException e) {
									e.printStackTrace();
								}
							}
						}
					} catch (CoreException e) {
						e.printStackTrace();
					}
					// Runs even when the copy failed, because those CoreExceptions are caught
					// above.
					postInstall(project);
				}
			} else if (project
					.hasNature("com.obnonor.common.JavaToolkitNature")) {
				
				ObnonorProjectSettings settings = ObnonorProjectSettings
						.getInstance(project);
				if (settings.compareVersion(major, minor,
						maintenanceRelease) < 0
						&& ObnonorProject.isJavaPlatformProject(project)) {
					SafeMessageDialog.errorMessage("Obnonor Studio - Select Project",
							"This feature is only available on a Obnonor Application version "
									+ major + "." + minor + "." + maintenanceRelease
									+ " and higher.");
				} else {
					updateProjectSettings(settings);
					postInstall(project);
				}

			} else if (project.hasNature("com.obnonor.arex.ObnonorArexProject")
						|| project.hasNature("com.obnonor.arex.AjaxToolkitNature")) {
				ObnonorProjectSettings settings = ObnonorProjectSettings
				.getInstance(project);

				updateProjectSettings(settings);
				postInstall(project);
			} else if (project.hasNature("com.obnonor.dojoe.ObnonorDojoeProject")
						|| project.hasNature("com.obnonor.dojoe.DojoeToolkitNature")){
				// nothing to install for Dojoe projects
			} else {
				SafeMessageDialog.errorMessage("Obnonor Studio - Select Project",
						"This feature is only available on a Obnonor Application.");
			}
		} catch (Exception e) {
			// Any failure, including one thrown from a hook, ends the install silently apart from
			// the stack trace.
			e.printStackTrace();
		}
	}

}
