package com.obnonor.common.plugin;

import com.obnonor.common.natures.ObnonorProject;
import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.utils.FileUtil;
import com.obnonor.studio.log.LogFactory;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public class InstallUtil {
	
	public static boolean installPluginFacet(IProject project,
			String fileName, String fileLocation, String resourceType/* UNUSED */,
			String version1,
			String version2,String version3, IProgressMonitor monitor) {
		try {
			// Projects without the Obnonor nature, and any with the Java toolkit nature, are
			// settled here and never reach the file copy below.
			if (!project.hasNature("com.obnonor.common.obnonorProject") || 
					project.hasNature("com.obnonor.common.JavaToolkitNature")) {
				
				if (project.hasNature("com.obnonor.common.JavaToolkitNature")) {
					//check if the project is old or not
					ObnonorProjectSettings nps = ObnonorProjectSettings.getInstance(project);
					int comp = nps.compareVersion(version1, version2, version3);
					// A Java toolkit project refuses the install when compareVersion is negative
					// and it is also a Java platform project; otherwise it succeeds without
					// copying anything.
					if (comp < 0 && ObnonorProject.isJavaPlatformProject(project)) {
						//the project is old, do not want to install the plugin
						return false;
					}
					return true;
				}
				
				if (project
						.hasNature("com.obnonor.arex.ObnonorArexProject")
						|| project
							.hasNature("com.obnonor.arex.AjaxToolkitNature")) {
					//with ajax toolkit projects, we don't add resource to project. Just return true.
					return true;
				}
				// A project with none of the recognised natures makes the install fail.
				return false;
			}

			final ObnonorProjectSettings nps = ObnonorProjectSettings.getInstance(project);
			int comp = nps.compareVersion(version1, version2, version3);

			if (comp < 0 && ObnonorProject.isJavaPlatformProject(project)) {
				//the project is old, do not want to install the plugin
				return false;
			}

			//copy the plugin resource template from the platform directory into the project's plugin folder
			try {
				// A null or blank fileName skips the copy but still returns true.
				if(fileName!=null && fileName.trim().length()>0)
				{
					IFolder newFolder = FileUtil.createFolder(project, nps.getPluginFolderName());
					IFile newFile = FileUtil.createFile(newFolder, fileName);
					// An existing file is left untouched, so running the install again never
					// overwrites a copied template.
					if (newFile != null && !newFile.exists()) {
						// copy file

						StringBuffer buf = new StringBuffer(String.valueOf(nps.getPlatformDirectory()));
						buf.append(fileLocation);
						String srcPath = buf.toString();
						try {
							FileUtil.createAndCopyTemplateFile("Adding " + fileName + " to project.",
									newFile,
									srcPath,
									monitor, false);
						} catch (CoreException e) {
							// A failed copy is printed and the install is reported as failed.
							e.printStackTrace();
							return false;
						}
					}
				}

				return true;
			} catch (CoreException e) {
				e.printStackTrace();
				return false;
			}
		} catch (Exception e) {
			// Any other exception, including one from hasNature, is logged and reported as false.
			LogFactory.getLog(InstallUtil.class.getName()).exception(e);

			return false;
		}
	}

}
