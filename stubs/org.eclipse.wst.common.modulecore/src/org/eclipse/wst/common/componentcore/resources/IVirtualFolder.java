// Stand-in for org.eclipse.wst.common.modulecore: the served 2007 bundle cannot start in this host
//  (it calls the plug-in registry API that Eclipse 4 removed), so only the members that this project
//  and the other stand-ins call, written from those callers.
package org.eclipse.wst.common.componentcore.resources;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A folder of a component's deployed layout, made of the project folders linked to it.
 */
public interface IVirtualFolder extends IVirtualResource {

	IVirtualFolder getFolder(String path);

	IVirtualFolder getFolder(IPath path);

	/** Links the project folder (a path in the project) to this folder. */
	void createLink(IPath projectRelativePath, int updateFlags, IProgressMonitor monitor) throws CoreException;

	/** The project folder that holds this folder's files. */
	IContainer getUnderlyingFolder();
}
