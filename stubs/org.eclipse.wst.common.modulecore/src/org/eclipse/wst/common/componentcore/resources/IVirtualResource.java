// Stand-in for org.eclipse.wst.common.modulecore: the served 2007 bundle cannot start in this host
//  (it calls the plug-in registry API that Eclipse 4 removed), so only the members that this project
//  and the other stand-ins call, written from those callers.
package org.eclipse.wst.common.componentcore.resources;

import org.eclipse.core.runtime.IPath;

/**
 * A resource of a component's deployed layout.
 */
public interface IVirtualResource {

	/** The deploy path, "/" for the root. */
	IPath getRuntimePath();
}
