// Stand-in for org.eclipse.wst.common.modulecore: the served 2007 bundle cannot start in this host
//  (it calls the plug-in registry API that Eclipse 4 removed), so only the members that this project
//  and the other stand-ins call, written from those callers.
package org.eclipse.wst.common.componentcore;

import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.wst.common.componentcore.resources.IVirtualFolder;

/**
 * A folder of a component's deployed layout, at a deploy path ("/" is the root).
 */
class VirtualFolder implements IVirtualFolder {

	private final VirtualComponent component;
	private final IPath deployPath;

	VirtualFolder(VirtualComponent component, IPath deployPath) {
		this.component = component;
		this.deployPath = deployPath.makeAbsolute();
	}

	public IPath getRuntimePath() {
		return deployPath;
	}

	public IVirtualFolder getFolder(String path) {
		return getFolder(new Path(path));
	}

	public IVirtualFolder getFolder(IPath path) {
		return new VirtualFolder(component, deployPath.append(path.makeRelative()));
	}

	/** Maps the project folder (a path in the project) at this folder's deploy path. */
	public void createLink(IPath projectRelativePath, int updateFlags, IProgressMonitor monitor) throws CoreException {
		component.addMapping(deployPath, projectRelativePath, monitor);
	}

	/**
	 * The project folder mapped here first, or the one the nearest mapped parent folder gives at
	 * the rest of the path; the project when nothing is mapped.
	 */
	public IContainer getUnderlyingFolder() {
		for (IPath path = deployPath; ; path = path.removeLastSegments(1)) {
			List<IPath> sources = component.getSourcePaths(path);
			if (!sources.isEmpty())
				return component.container(sources.get(0).append(deployPath.removeFirstSegments(path.segmentCount())));
			if (path.segmentCount() == 0)
				return component.getProject();
		}
	}
}
