/*
 * Contract for one controller that reports, starts, stops or restarts the server tied to a
 * workspace project, each answering with a boolean.
 */
package com.obnonor.common.servers;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;

public interface IRestartServer{
	public boolean isServerStarted(IProject project);
	public boolean restartServer(IProject project, IProgressMonitor monitor);
	public boolean startServer(IProgressMonitor monitor, boolean bRestart, IProject project);
	public boolean stopServer(IProgressMonitor monitor, IProject project);
}
