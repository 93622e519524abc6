// Stand-in for org.eclipse.jst.common.project.facet.core (not served by any registry): the Java facet
//  that the dynamic web facet requires and the web project creation model configures, written from those callers.
package org.eclipse.jst.common.project.facet;

import java.util.Map;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;
import org.eclipse.wst.common.project.facet.core.IDelegate;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;

/**
 * Installs the Java facet: adds the Java nature, makes the source and output folders, puts the
 * source folder and the JRE container on the build path and sets the compiler level to the facet
 * version.
 */
public class JavaFacetInstallDelegate implements IDelegate {

	public void execute(IProject project, IProjectFacetVersion fv, Object config, IProgressMonitor monitor) throws CoreException {
		IDataModel model = config instanceof IDataModel ? (IDataModel) config : null;
		String source = model != null ? model.getStringProperty(JavaFacetInstallDataModelProvider.SOURCE_FOLDER_NAME) : "src"; //$NON-NLS-1$
		String output = model != null ? model.getStringProperty(JavaFacetInstallDataModelProvider.DEFAULT_OUTPUT_FOLDER_NAME) : "build/classes"; //$NON-NLS-1$

		if (!project.hasNature(JavaCore.NATURE_ID)) {
			IProjectDescription description = project.getDescription();
			String[] natures = description.getNatureIds();
			String[] newNatures = new String[natures.length + 1];
			System.arraycopy(natures, 0, newNatures, 0, natures.length);
			newNatures[natures.length] = JavaCore.NATURE_ID;
			description.setNatureIds(newNatures);
			project.setDescription(description, monitor);
		}
		IFolder sourceFolder = project.getFolder(source);
		IFolder outputFolder = project.getFolder(output);
		create(sourceFolder, monitor);
		create(outputFolder, monitor);

		IJavaProject javaProject = JavaCore.create(project);
		javaProject.setRawClasspath(new IClasspathEntry[] { JavaCore.newSourceEntry(sourceFolder.getFullPath()),
				JavaCore.newContainerEntry(new Path("org.eclipse.jdt.launching.JRE_CONTAINER")) }, //$NON-NLS-1$
				outputFolder.getFullPath(), monitor);
		Map<String, String> options = javaProject.getOptions(false);
		JavaCore.setComplianceOptions(fv.getVersionString(), options);
		javaProject.setOptions(options);
	}

	private static void create(IContainer folder, IProgressMonitor monitor) throws CoreException {
		if (folder instanceof IFolder && !folder.exists()) {
			create(folder.getParent(), monitor);
			((IFolder) folder).create(true, true, monitor);
		}
	}
}
