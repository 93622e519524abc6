// Stand-in for org.eclipse.wst.common.modulecore: the served 2007 bundle cannot start in this host
//  (it calls the plug-in registry API that Eclipse 4 removed), so only the members that this project
//  and the other stand-ins call, written from those callers.
package org.eclipse.wst.common.componentcore;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.wst.common.componentcore.resources.IVirtualComponent;
import org.eclipse.wst.common.componentcore.resources.IVirtualFolder;
import org.eclipse.wst.common.componentcore.resources.IVirtualResource;

/**
 * The component of a project and the folders of its deployed layout.
 */
public class ComponentCore {

	private ComponentCore() {
	}

	/** The project's component, made or not yet; null for no project. */
	public static IVirtualComponent createComponent(IProject project) {
		return project == null ? null : new VirtualComponent(project);
	}

	/** The folder at the deploy path of the project's component. */
	public static IVirtualFolder createFolder(IProject project, IPath runtimePath) {
		return new VirtualComponent(project).getRootFolder().getFolder(runtimePath);
	}

	/** The folders of the project's component that the project folder (or the project) is mapped at. */
	public static IVirtualResource[] createResources(IResource resource) {
		VirtualComponent component = new VirtualComponent(resource.getProject());
		List<IVirtualResource> folders = new ArrayList<IVirtualResource>();
		// Only a path equal to a source-path counts, so a file or folder inside a mapped folder
		// gives an empty array; WTP resolves such resources through the parent mapping.
		for (IPath deployPath : component.getDeployPaths(resource.getProjectRelativePath().makeAbsolute()))
			folders.add(component.getRootFolder().getFolder(deployPath));
		return folders.toArray(new IVirtualResource[folders.size()]);
	}
}
