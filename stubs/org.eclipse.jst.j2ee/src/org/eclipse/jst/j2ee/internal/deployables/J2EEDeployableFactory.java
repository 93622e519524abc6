// Stand-in for org.eclipse.jst.j2ee: the served 2007 jar does not resolve in this host, so only
//  what the server core asks of its module factory, over the real facet core, JDT and module core.
package org.eclipse.jst.j2ee.internal.deployables;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jst.j2ee.internal.project.J2EEProjectUtilities;
import org.eclipse.wst.common.componentcore.ComponentCore;
import org.eclipse.wst.common.componentcore.resources.IVirtualComponent;
import org.eclipse.wst.common.componentcore.resources.IVirtualResource;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;
import org.eclipse.wst.server.core.IModule;
import org.eclipse.wst.server.core.internal.ModuleFolder;
import org.eclipse.wst.server.core.model.IModuleResource;
import org.eclipse.wst.server.core.model.ModuleDelegate;
import org.eclipse.wst.server.core.util.ProjectModule;
import org.eclipse.wst.server.core.util.ProjectModuleFactoryDelegate;

/**
 * Makes a "jst.web" server module of each dynamic web project, of the version of its web facet.
 * The module's resources are those of the web content folder, the root of the project's
 * component, and at each deploy path that the component maps a Java source folder to, the files
 * of that folder's output (unless the output lies in the web content folder).
 */
public class J2EEDeployableFactory extends ProjectModuleFactoryDelegate {

	private static final String WEB = "jst.web"; //$NON-NLS-1$

	protected IModule createModule(IProject project) {
		// Only dynamic web projects give a module in this stub, while the WTP factory also makes
		// modules of EJB, EAR, application client, connector and utility projects.
		if (!WEB.equals(J2EEProjectUtilities.getJ2EEProjectType(project)))
			return null;
		try {
			IFacetedProject facetedProject = ProjectFacetsManager.create(project);
			String version = facetedProject.getProjectFacetVersion(ProjectFacetsManager.getProjectFacet(WEB)).getVersionString();
			return createModule(project.getName(), project.getName(), WEB, version, project);
		} catch (CoreException e) {
			return null;
		}
	}

	public ModuleDelegate getModuleDelegate(IModule module) {
		return new WebModule(module.getProject());
	}

	/** A web module: the files of the component's root folder and of its Java source folders' outputs. */
	static class WebModule extends ProjectModule {

		WebModule(IProject project) {
			super(project);
		}

		public IModuleResource[] members() throws CoreException {
			IVirtualComponent component = ComponentCore.createComponent(getProject());
			IContainer root = component == null ? null : component.getRootFolder().getUnderlyingFolder();
			if (root == null || !root.exists())
				return new IModuleResource[0];
			IModuleResource[] members = getModuleResources(Path.EMPTY, root);
			IJavaProject javaProject = JavaCore.create(getProject());
			for (IClasspathEntry entry : javaProject.exists() ? javaProject.getRawClasspath() : new IClasspathEntry[0]) {
				if (entry.getEntryKind() != IClasspathEntry.CPE_SOURCE)
					continue;
				IResource source = root.getWorkspace().getRoot().findMember(entry.getPath());
				IResource output = root.getWorkspace().getRoot().findMember(entry.getOutputLocation() == null ? javaProject.getOutputLocation() : entry.getOutputLocation());
				if (source == null || !(output instanceof IContainer) || root.getFullPath().isPrefixOf(output.getFullPath()))
					continue;
				for (IVirtualResource folder : ComponentCore.createResources(source)) {
					IPath path = folder.getRuntimePath().makeRelative();
					IModuleResource[] classes = getModuleResources(path, (IContainer) output);
					for (int i = path.segmentCount(); i > 0; i--) {
						ModuleFolder parent = new ModuleFolder(path.segment(i - 1), path.uptoSegment(i - 1));
						parent.setMembers(classes);
						classes = new IModuleResource[] { parent };
					}
					members = merge(members, classes);
				}
			}
			return members;
		}

		/** The resources of both lists; a folder in both holds the resources of both, a file in both is the first's. */
		private static IModuleResource[] merge(IModuleResource[] resources, IModuleResource[] more) {
			List<IModuleResource> list = new ArrayList<IModuleResource>(Arrays.asList(resources));
			for (IModuleResource resource : more) {
				int i = list.indexOf(resource);
				if (i < 0)
					list.add(resource);
				else if (resource instanceof ModuleFolder && list.get(i) instanceof ModuleFolder)
					((ModuleFolder) list.get(i)).setMembers(merge(((ModuleFolder) list.get(i)).members(), ((ModuleFolder) resource).members()));
			}
			return list.toArray(new IModuleResource[list.size()]);
		}
	}
}
