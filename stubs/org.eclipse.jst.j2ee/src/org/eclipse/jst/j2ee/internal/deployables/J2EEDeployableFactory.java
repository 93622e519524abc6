// Stand-in for org.eclipse.jst.j2ee: the served 2007 jar does not resolve in this host, so only
//  what the server core asks of its module factory, over the real facet core and module core.
package org.eclipse.jst.j2ee.internal.deployables;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.jst.j2ee.internal.project.J2EEProjectUtilities;
import org.eclipse.wst.common.componentcore.ComponentCore;
import org.eclipse.wst.common.componentcore.resources.IVirtualComponent;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;
import org.eclipse.wst.server.core.IModule;
import org.eclipse.wst.server.core.model.IModuleResource;
import org.eclipse.wst.server.core.model.ModuleDelegate;
import org.eclipse.wst.server.core.util.ProjectModule;
import org.eclipse.wst.server.core.util.ProjectModuleFactoryDelegate;

/**
 * Makes a "jst.web" server module of each dynamic web project, of the version of its web facet.
 * The module's resources are those of the web content folder, the root of the project's
 * component.
 */
public class J2EEDeployableFactory extends ProjectModuleFactoryDelegate {

	private static final String WEB = "jst.web"; //$NON-NLS-1$

	protected IModule createModule(IProject project) {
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

	/** A web module: the files of the component's root folder. */
	static class WebModule extends ProjectModule {

		WebModule(IProject project) {
			super(project);
		}

		public IModuleResource[] members() throws CoreException {
			IVirtualComponent component = ComponentCore.createComponent(getProject());
			IContainer root = component == null ? null : component.getRootFolder().getUnderlyingFolder();
			if (root == null || !root.exists())
				return new IModuleResource[0];
			return getModuleResources(Path.EMPTY, root);
		}
	}
}
