/*
 * Restarts the job's server in its launch mode and blocks the job thread until the server's
 * operation listener reports that the restart is done. It then returns the listener's status, or
 * OK when the listener gave none.
 */
package com.obnonor.arex.launch.configuration;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.wst.server.core.IServer;
import org.eclipse.wst.server.core.internal.RestartServerJob;

public class ObnonorArexRestartServerJob extends RestartServerJob {
	
	public ObnonorArexRestartServerJob(IServer server, String launchMode) {
		super(server, launchMode);
	}
	
	public IStatus run(IProgressMonitor monitor) {
		IServer.IOperationListener opListener = new IServer.IOperationListener() {
			public void done(IStatus result) {
				isRestartCompleted = true;
				resultStatus = result;
			}
		};
		
		monitor.setCanceled(false);
		getServer().restart(launchMode, opListener);
		
		monitor.beginTask("", 150); //$NON-NLS-1$
		// Polls every 250 ms and reports one of the 150 declared work units per poll; interrupts
		// are ignored, so only the listener ends the loop.
		while (!isRestartCompleted) {
			try {
				Thread.sleep(250);
				monitor.worked(1);
			} catch (InterruptedException e) {
				// ignore
			}
		}
		if (resultStatus == null)
			return Status.OK_STATUS;
		
		return resultStatus;
	}
}
