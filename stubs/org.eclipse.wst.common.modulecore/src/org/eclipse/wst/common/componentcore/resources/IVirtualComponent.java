// Stand-in for org.eclipse.wst.common.modulecore: the served 2007 bundle cannot start in this host
//  (it calls the plug-in registry API that Eclipse 4 removed), so only the members that this project
//  and the other stand-ins call, written from those callers.
package org.eclipse.wst.common.componentcore.resources;

import java.util.Properties;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * The deployable component of a project: its deployed layout and its meta properties.
 */
public interface IVirtualComponent {

	IProject getProject();

	String getName();

	boolean exists();

	/** Makes the component's settings unless they exist. */
	void create(int updateFlags, IProgressMonitor monitor) throws CoreException;

	IVirtualFolder getRootFolder();

	Properties getMetaProperties();

	void setMetaProperty(String name, String value);
}
