package com.obnonor.designer.classpath;

import com.obnonor.common.natures.ObnonorProjectSettings;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathContainer;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;

/**
 * Container class for the Framework Classpath Container.  It acts as a go-between
 * for the project's classpath and the jar files in the web application's
 * WEB-INF/client/lib directory.
 */
public class FrameworkLibraryContainer implements IClasspathContainer {

	private IJavaProject project;
	
	public FrameworkLibraryContainer(IJavaProject jproject) {
		project = jproject;
	}
	
	/**
	 * Obtain each library entry in the folder.
	 */
	public IClasspathEntry[] getClasspathEntries() {
		// The web application folder is concatenated straight onto "WEB-INF/client/lib", so it
		// must end with a separator for the folder path to be right.
		ObnonorProjectSettings corProperty = ObnonorProjectSettings.getInstance(project.getProject(), true);
		IFolder libFolder = project.getProject().getFolder(corProperty.getWebApplicationFolder() +
															"WEB-INF/client/lib");
		return getJarLibrary(libFolder);
	}
	
	/**
	 * Iterates through the resources inside a given folder and returns an array
	 * of all the library entries.
	 */
	private IClasspathEntry[] getJarLibrary(IFolder libFolder) {
		List entryList = new ArrayList();
		
		try {
			// Only direct members are scanned; jars in subfolders are not added. If the folder is
			// missing, members() throws and the container comes back empty.
			for (IResource res : libFolder.members()) {
				if (res instanceof IFile) {
					// The extension check is case sensitive, so "lib.JAR" is skipped.
					if ("jar".equals(res.getFileExtension())) {
						IClasspathEntry entry = JavaCore.newLibraryEntry(res.getFullPath(), null, null);
						entryList.add(entry);
					}
				}
			}
		} catch (CoreException e) {
			// A failure is only printed; the entries gathered before it are still returned.
			e.printStackTrace();
		}
		
		return (IClasspathEntry[]) entryList.toArray(new IClasspathEntry[entryList.size()]);
	}
	
	public String getDescription() {
		return "Obnonor Framework Library";
	}

	public int getKind() {
		return IClasspathContainer.K_APPLICATION;
	}

	public IPath getPath() {
		// This path must match the ID that RefClasspthContainerEntry checks, or the container will
		// not be bound again on re-initialization.
		return new Path("com.obnonor.designer.classpath.RefClasspathContainerEntry");
	}
}
