/*
 * Restarts a server in the job's launch mode and keeps the job's thread blocked until the server
 * reports that the operation is done. run passes restart a listener that records the completion
 * flag and the result status, then polls every 250 ms and ticks the progress monitor once per
 * poll.
 */
package com.obnonor.wtp.launch.configuration;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.wst.server.core.IServer;
import org.eclipse.wst.server.core.internal.RestartServerJob;

public class ObnonorJavaRestartServerJob extends RestartServerJob 
{
	public ObnonorJavaRestartServerJob(IServer server, String launchMode) 
	{
		super(server, launchMode);
	}

	public IStatus run(IProgressMonitor monitor) 
	{       
        IServer.IOperationListener listener = new IServer.IOperationListener() 
        {
               public void done(IStatus result) 
               {
            	   isRestartCompleted = true;
            	   resultStatus = result;
               }
        };
        monitor.setCanceled(false);
        
        // the restart and launchMode came from the parent class
        getServer().restart(launchMode, listener);
        
        monitor.beginTask("Restarting Server...", 50);
       
        // Polling goes on after an interrupt. Once the listener fires, run returns the status it
        // recorded, or OK if that status was null.
        while (!isRestartCompleted)
        {
        	try
        	{
        		Thread.sleep(250);
        		monitor.worked(1);
        	}
        	catch (InterruptedException e)
        	{
        		continue;
        	}	
        }
        
        if (resultStatus != null)
        {
            return resultStatus;
        }
        
        return Status.OK_STATUS;
	}
}
