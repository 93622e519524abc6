/*
 * Packages a plugin project into a distributable archive during builds. A full build, or an
 * incremental build with no delta, runs the packaging pass directly. Otherwise a delta visitor
 * reruns the same pass for each changed file it does not skip. The pass zips the compiled classes
 * in bin into an intermediate class jar, then zips the buildable folder or the whole project into
 * the output file. It then deletes the intermediate jar, and also deletes the lib folder if this
 * pass created it and it is still empty.
 */
package com.obnonor.plugin.builders;

import com.obnonor.common.natures.PluginProject;
import com.obnonor.common.natures.PluginProjectSettings;
import com.obnonor.common.utils.FileUtil;
import com.obnonor.common.utils.PluginResourceManager;
import com.obnonor.common.utils.ZipHelper;
import com.obnonor.plugin.classpath.ObnonorLibraryContainer;

import java.io.File;
import java.util.Map;
import java.util.zip.Deflater;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Packaging builder for plugin projects.
 */
public class PluginPackageBuilder extends IncrementalProjectBuilder
{
	/**
	 * Builder name.
	 */
	public static final String NAME = "Obnonor Plugin Packaging Builder";
	
	/**
	 * Builder identity.
	 */
	public static final String ID = "com.obnonor.plugin.PluginPackageBuilder";

	/* (non-Javadoc)
	 * @see org.eclipse.core.internal.events.InternalBuilder#build(int, java.util.Map, org.eclipse.core.runtime.IProgressMonitor)
	 */
	protected IProject[] build (int but, Map map, IProgressMonitor monitor) throws CoreException
	{ 		
		IResourceDelta delta = null;
		// A full build requests no delta, so delta stays null and the first branch runs.
		if (but != IncrementalProjectBuilder.FULL_BUILD)
			delta = getDelta(getProject());
		// A non-plugin project that has a delta still reaches the visitor, but the visitor stops
		// at the project node.
		if (PluginProject.isPluginProject(getProject()) &&
			(delta == null || but == IncrementalProjectBuilder.FULL_BUILD))
		    build(monitor);
		else if (delta != null)
			delta.accept(new DeltaVisitor(monitor));
		
		// An empty array asks for no other project's deltas on the next build.
		return new IProject[0];
	}
	
	/**
	 * Build function.
	 * @param	monitor		Progress monitor for the build.
	 * @exception	CoreException
	 */
	private void build (IProgressMonitor monitor) throws CoreException
	{
		IProject project = getProject();
		PluginProjectSettings projectSettings = PluginProjectSettings.getInstance(project);
		
		// Packaging is skipped silently when the platform directory lacks the first Obnonor
		// library.
		if (!FileUtil.checkFileValid(
			PluginProjectSettings.getInstance(project).getPlatformDirectory(),
			ObnonorLibraryContainer.OBNONOR_LIBRARIES[0]))
				return;
		
		String strOutput = projectSettings.getOutputLocation();
		// Both kinds of separator are mapped to the platform one, so "dist/app.jar" becomes
		// "dist\app.jar" on Windows. The lastIndexOf search below depends on this.
		strOutput = strOutput.replace('/', File.separatorChar);
		strOutput = strOutput.replace('\\', File.separatorChar);
		monitor.beginTask(
			"Packaging Obnonor Plugin - packaged file is located at \"" +
			strOutput + "\"",
			1);
		IFile targetFile = project.getFile(projectSettings.getPluginClassJarPath());
		IFolder srcFolder = project.getFolder("bin");
		if (!srcFolder.exists())
			srcFolder.create(false, true, new NullProgressMonitor());
		IResource sources[] = srcFolder.members();

		boolean bLibCreated = false;
        String strBuildableFolderName = projectSettings.getBuildableFolderName();
		IFolder libFolder = project.getFolder(strBuildableFolderName + File.separator + "lib");
		if (!libFolder.exists())
		{
			libFolder.create(true, true, new NullProgressMonitor());
			// This flag is kept so that the lib folder is removed at the end only if this pass
			// created it and it is still empty.
			bLibCreated = true;
		}
		if (sources.length > 0)
			ZipHelper.zipFiles(sources, targetFile, Deflater.BEST_SPEED, monitor);
		
		IFile outputFile = project.getFile(strOutput);
		//create the folders if they don't exist.
		int nEnd = strOutput.lastIndexOf(File.separator);
		// For "dist\app.jar", nEnd is 4 and the "dist" folder is created. A bare file name gives
		// -1 and a leading separator gives 0, and neither creates a folder.
		if (nEnd > 0)
		{
			String strAllFolders = strOutput.substring(0, nEnd);
			if (strAllFolders != null && strAllFolders.trim().length() > 0)
			{	
				IFolder folder = project.getFolder(strAllFolders);
				if (!folder.exists())
					folder.create(true, true, new NullProgressMonitor());
			}
		}
		
		IResource sourcesOutput[] = null;
		IContainer folderContainer = null;
		// A buildable folder name of "/" or a blank name means the whole project root is archived.
		if (!"/".equals(strBuildableFolderName)
			&& strBuildableFolderName.trim().length() != 0)
			folderContainer = project.getFolder(strBuildableFolderName);
		else
			folderContainer = project;
		sourcesOutput = folderContainer.members();
		ZipHelper.zipFiles(sourcesOutput, outputFile, Deflater.BEST_SPEED, monitor);
		//delete the intermediate class jar file
		targetFile.delete(true, monitor);
		if (bLibCreated && (libFolder.members() == null
			|| libFolder.members().length == 0))
			libFolder.delete(true, monitor);
	}

	/**
	 * Class responding to modifications in the plugin project. 		
	 */
	class DeltaVisitor implements IResourceDeltaVisitor
	{
		private IProgressMonitor monitor = null;

		public DeltaVisitor(IProgressMonitor monitor)
		{
			this.monitor = monitor;
		}

		/**
		 * Function that responds to modifications in plugin project.
		 * @param 	delta	Resource modifications.
		 */
		public boolean visit(IResourceDelta delta)
		{
			IResource resource = delta.getResource();
			switch (resource.getType())
			{
				case IResource.FILE :
				{
					IFile file = (IFile) resource;
					// For "src/a/B.java" this gives "src/". For a file at the project root it
					// gives the file name plus a slash.
					String strTopFolder = file.getProjectRelativePath().segments()[0] + "/";
					PluginResourceManager resourceManager = PluginResourceManager.getInstance();
					if (file.getName().equals(".nexawebpluginsettings"))
						return false;
					if (strTopFolder.equals(".schemas/"))
						return false;
					// files saved while hidden are skipped once
					if (resourceManager.isHideSaved() && resourceManager.containsFile(file))
					{
						// After the file is skipped it is dropped from the hidden set, and
						// hide-saved mode is cleared once the set is empty.
						resourceManager.removeHideFile(file);
						if (resourceManager.hideSavedFileNum() == 0)
							resourceManager.setHideSaved(false);
						return false;
					}
					try
					{
						// Each remaining changed file reruns the whole packaging pass, so a delta
						// with three such files packages the project three times.
						PluginPackageBuilder.this.build(monitor);
					} catch (CoreException e) { e.printStackTrace(); }
					return false;
				}
				case IResource.FOLDER :
					return true;
				case IResource.PROJECT :
					// Returning false for a non-plugin project keeps its files from triggering
					// packaging.
					return PluginProject.isPluginProject(((IProject) resource));
				default :
					return false;
			}
		}
	}
}
