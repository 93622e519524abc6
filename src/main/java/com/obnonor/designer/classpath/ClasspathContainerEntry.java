package com.obnonor.designer.classpath;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.ClasspathContainerInitializer;
import org.eclipse.jdt.core.IClasspathContainer;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;

/**
 * Initializer for the Obnonor Classpath Container
 */
public class ClasspathContainerEntry extends ClasspathContainerInitializer {
	
	/**
	 * The first segment of a container path must equal this ID for initialize to bind a container;
	 * getPath of ObnonorLibraryContainer returns it too, so the two must stay in step.
	 */
	public static final String ID = "com.obnonor.designer.classpath.ClasspathContainerEntry";
	public static final String DESCRIPTION = "Obnonor Library";

	public void initialize(IPath containerPath, IJavaProject project) throws CoreException {
		// Paths with no segments or another first segment are left unbound, so the container stays
		// unresolved for that project.
		if (containerPath.segmentCount() > 0 &&
			containerPath.segment(0).equals(ID)) {
			
			ObnonorLibraryContainer container = new ObnonorLibraryContainer(project);
			JavaCore.setClasspathContainer(containerPath,
	                new IJavaProject[] { project },
	                new IClasspathContainer[] { container }, null);
		}
	}
	
	public String getDescription(IPath containerPath,
            IJavaProject project) {
		return DESCRIPTION;
	}
}
