/*
 * Binds the Obnonor library container to a project when JDT asks for it. When asked to initialize
 * a container path whose first segment equals ID, it builds an ObnonorLibraryContainer for the
 * requesting project and binds it to that path. Paths with no segments, or with another first
 * segment, are left untouched. getDescription returns the same fixed label for any path or
 * project.
 */
package com.obnonor.plugin.classpath;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.ClasspathContainerInitializer;
import org.eclipse.jdt.core.IClasspathContainer;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;

/**
 * Resolves the classpath container whose path starts with ID and binds a ObnonorLibraryContainer
 * to the project that asked for it.
 */
public class ClasspathContainerEntry 
	extends	ClasspathContainerInitializer
{
	public static final String ID = "com.obnonor.plugin.classpath.ClasspathContainerEntry"; //$NON-NLS-1$
	public static final String DESCRIPTION = "Obnonor Library";
	
	public ClasspathContainerEntry()
	{
	}

	public void initialize(IPath containerPath, IJavaProject project) 
		throws CoreException
	{
		// This guards segment(0), because an empty path has no first segment to compare.
		if (containerPath.segmentCount() > 0)
		{
			// Only the first segment is compared, so a path such as ID/extra also matches, and the
			// whole path, extra segments included, is what gets bound.
			if (containerPath.segment(0).equals(ID))
			{
				// initialize, the ObnonorLibraryContainer
				ObnonorLibraryContainer obnonorLibraryContainer = null;
				
				obnonorLibraryContainer = new ObnonorLibraryContainer(project);
				
				JavaCore.setClasspathContainer(
		  			containerPath,
		  			new IJavaProject[] {project},
		  			new IClasspathContainer[] {obnonorLibraryContainer},
		  			null);
			}
		}
	}
	
	
	public String getDescription(IPath containerPath, IJavaProject project)
	{
		return DESCRIPTION;
	}

}
