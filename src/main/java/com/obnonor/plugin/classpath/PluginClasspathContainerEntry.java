/*
 * Binds the plugin library container to a project when JDT asks for it. For a container path whose
 * first segment equals ID, it creates a PluginLibraryContainer for the requesting project and
 * binds it to that path through JavaCore.setClasspathContainer with no progress monitor. Paths
 * with another first segment, or with no segments, are ignored. getDescription returns a fixed
 * label.
 */
package com.obnonor.plugin.classpath;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.ClasspathContainerInitializer;
import org.eclipse.jdt.core.IClasspathContainer;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;

public class PluginClasspathContainerEntry 
	extends	ClasspathContainerInitializer
{
	public static final String ID = "com.obnonor.plugin.classpath.PluginClasspathContainerEntry"; //$NON-NLS-1$
	public static final String DESCRIPTION = "Obnonor Plugin Library";
	
	public PluginClasspathContainerEntry()
	{
	}

	public void initialize(IPath containerPath, IJavaProject project) 
		throws CoreException
	{
		if (containerPath.segmentCount() > 0)
		{
			if (containerPath.segment(0).equals(ID))
			{
				// initialize, the PluginLibraryContainer
				PluginLibraryContainer pluginLibraryContainer = null;
				
				pluginLibraryContainer = new PluginLibraryContainer(project);
				
				// Only the requesting project is bound here; any other project using this path
				// gets its own call and its own container.
				JavaCore.setClasspathContainer(
		  			containerPath,
		  			new IJavaProject[] {project},
		  			new IClasspathContainer[] {pluginLibraryContainer},
		  			null);
			}
		}
	}
	
	
	public String getDescription(IPath containerPath, IJavaProject project)
	{
		return DESCRIPTION;
	}
	
	
	/**
	 * Returning true answers yes for every path and project, whatever the container holds.
	 */
	public boolean canUpdateClasspathContainer(IPath containerPath, IJavaProject project)
	{
		return true;
	}	
	
	
	/**
	 * The suggested container is not passed on; the method only prints its name to standard
	 * output.
	 */
	public void requestClasspathContainerUpdate(IPath containerPath, IJavaProject project, IClasspathContainer containerSuggestion)
		throws CoreException
	{
	    System.out.println("requestClasspathContainerUpdate");
	}	
}
