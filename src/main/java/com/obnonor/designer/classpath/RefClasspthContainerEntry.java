/*
 * Binds the framework library container to a project: for a container path whose first segment is
 * the framework ID it builds a FrameworkLibraryContainer for that project and registers it through
 * JavaCore; any other path is left unbound.
 */
package com.obnonor.designer.classpath;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.ClasspathContainerInitializer;
import org.eclipse.jdt.core.IClasspathContainer;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;

/**
 * Initializer for the Obnonor Framework Classpath Container
 */
public class RefClasspthContainerEntry extends ClasspathContainerInitializer {

	public static final String DESCRIPTION = "Obnonor Framework Library";

	public void initialize(IPath containerPath, IJavaProject project) throws CoreException {
		// This literal must equal the path FrameworkLibraryContainer.getPath returns, or the
		// container is never bound.
		if (containerPath.segmentCount() > 0 &&
			containerPath.segment(0).equals("com.obnonor.designer.classpath.RefClasspathContainerEntry")) {
				FrameworkLibraryContainer frameLibCont = new FrameworkLibraryContainer(project);
				JavaCore.setClasspathContainer(containerPath,
						new IJavaProject[] { project },
						new IClasspathContainer[] { frameLibCont }, null);
		}
	}

	public String getDescription(IPath containerPath,
			IJavaProject project) {
		return DESCRIPTION;
	}

}
