// Stand-in for org.eclipse.jst.j2ee.web (not served by any registry):
//  only the members this project calls, written from its callers, over the real facet core and WTP data models.
package org.eclipse.jst.j2ee.web.project.facet;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.wst.common.componentcore.ComponentCore;
import org.eclipse.wst.common.componentcore.ModuleCoreNature;
import org.eclipse.wst.common.componentcore.resources.IVirtualComponent;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;
import org.eclipse.wst.common.project.facet.core.IDelegate;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;

/**
 * Installs the dynamic web module facet: makes the web content folder with WEB-INF/lib,
 * META-INF/MANIFEST.MF and a WEB-INF/web.xml of the facet's servlet version, and makes the
 * project a web module whose root is the web content folder and whose WEB-INF/classes are the
 * Java source folders.
 */
public class WebFacetInstallDelegate implements IDelegate {

	public void execute(IProject project, IProjectFacetVersion fv, Object config, IProgressMonitor monitor) throws CoreException {
		IDataModel model = config instanceof IDataModel ? (IDataModel) config : null;
		String configFolder = model != null ? model.getStringProperty(WebFacetInstallDataModelProvider.CONFIG_FOLDER) : "WebContent"; //$NON-NLS-1$
		String contextRoot = model != null ? model.getStringProperty(WebFacetInstallDataModelProvider.CONTEXT_ROOT) : null;
		if (contextRoot == null || contextRoot.length() == 0)
			contextRoot = project.getName();

		IFolder webContent = project.getFolder(configFolder);
		IFolder webInf = webContent.getFolder("WEB-INF"); //$NON-NLS-1$
		create(webInf.getFolder("lib"), monitor); //$NON-NLS-1$
		IFolder metaInf = webContent.getFolder("META-INF"); //$NON-NLS-1$
		create(metaInf, monitor);
		write(metaInf.getFile("MANIFEST.MF"), "Manifest-Version: 1.0\nClass-Path: \n\n", monitor); //$NON-NLS-1$ //$NON-NLS-2$
		write(webInf.getFile("web.xml"), webXml(fv.getVersionString(), project.getName()), monitor); //$NON-NLS-1$

		ModuleCoreNature.addModuleCoreNatureIfNecessary(project, monitor);
		IVirtualComponent component = ComponentCore.createComponent(project);
		component.create(0, monitor);
		component.setMetaProperty("context-root", contextRoot); //$NON-NLS-1$
		component.getRootFolder().createLink(new Path("/" + configFolder), 0, monitor); //$NON-NLS-1$
		if (project.hasNature(JavaCore.NATURE_ID)) {
			IJavaProject javaProject = JavaCore.create(project);
			for (IClasspathEntry entry : javaProject.getRawClasspath()) {
				if (entry.getEntryKind() == IClasspathEntry.CPE_SOURCE) {
					IPath source = entry.getPath().removeFirstSegments(1).makeAbsolute();
					component.getRootFolder().getFolder("/WEB-INF/classes").createLink(source, 0, monitor); //$NON-NLS-1$
				}
			}
		}
	}

	private static void create(IContainer folder, IProgressMonitor monitor) throws CoreException {
		if (folder instanceof IFolder && !folder.exists()) {
			create(folder.getParent(), monitor);
			((IFolder) folder).create(true, true, monitor);
		}
	}

	private static void write(IFile file, String content, IProgressMonitor monitor) throws CoreException {
		if (!file.exists())
			file.create(new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8)), true, monitor);
	}

	/** The empty deployment descriptor of the servlet version (2.2 to 2.5). */
	static String webXml(String version, String displayName) {
		String head;
		if ("2.2".equals(version) || "2.3".equals(version)) { //$NON-NLS-1$ //$NON-NLS-2$
			String dtd = "2.2".equals(version) ? "web-app_2_2.dtd" : "web-app_2_3.dtd"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			head = "<!DOCTYPE web-app PUBLIC \"-//Sun Microsystems, Inc.//DTD Web Application " + version //$NON-NLS-1$
					+ "//EN\" \"http://java.sun.com/dtd/" + dtd + "\">\n<web-app>\n"; //$NON-NLS-1$ //$NON-NLS-2$
		} else {
			String ns = "2.4".equals(version) ? "http://java.sun.com/xml/ns/j2ee" : "http://java.sun.com/xml/ns/javaee"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			head = "<web-app xmlns=\"" + ns + "\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"" //$NON-NLS-1$ //$NON-NLS-2$
					+ ns + " " + ns + "/web-app_" + version.replace('.', '_') + ".xsd\" version=\"" + version + "\">\n"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		}
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + head + "\t<display-name>" + displayName + "</display-name>\n</web-app>\n"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
