package com.obnonor.wtp.listeners;

import com.obnonor.common.servers.IRestartServer;
import com.obnonor.studio.log.LogFactory;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.swt.widgets.Display;
import org.eclipse.wst.server.core.IModule;
import org.eclipse.wst.server.core.IServer;
import org.eclipse.wst.server.core.ServerCore;
import org.eclipse.wst.server.core.ServerUtil;
import org.eclipse.wst.server.ui.internal.view.servers.StopAction;

public class RestartServerListener implements IRestartServer {

	/**
     * Checks to see if the server for the specified project is already started.
     *
     * @return boolean -- true if the server is already started, false if not
     */
    public boolean isServerStarted(IProject project) {
    	boolean found = false;
        // if no project, return false
        if (project == null)
            return false;

        // get module for the project
        IModule module = ServerUtil.getModule(project);
        if (module == null)
            return false;

        // check each server
        IServer[] servers = ServerCore.getServers();
        // Returning false here means "not started", the same answer as for a missing project or
        // module.
        if (servers == null)
            return false;
        for (int i = 0; i < servers.length; i++) {

        	IModule[] mod = servers[i].getModules();
        	    	
        	for(int m = 0; m < mod.length; m++) {
        		
        		// A match on any earlier module is discarded on the next iteration, so the state
        		// check must stay in the same iteration as the match.
        		found = checkForModule(mod[m], module);
        		int config = servers[i].getServerState();
        		// A server that is still starting counts as started, so callers do not launch a
        		// second start.
        		if (found && (config == IServer.STATE_STARTED || config == IServer.STATE_STARTING))
        			return true;
        	}
        }

        return false;
    }


    /**
     * Null on either side never matches, so a project without a module matches no server module.
     */
    private boolean checkForModule(IModule module1, IModule module2) {
    	if(module1 == null || module2 == null)
    		return false;
    	return module1.equals(module2);
    }

    /**
     * Restarts the servers associated with the specified project.
     *
     * @param project -- the project
     * 
     * @return boolean -- if a server for the project was found
     */
    public boolean restartServer(IProject project, IProgressMonitor monitor) {
        // if no project, return false
        if (project == null)
            return false;

        // get module for the project
        IModule module = ServerUtil.getModule(project);
        boolean found = false;
        IServer[] servers = ServerCore.getServers();
        // Every server holding the module is restarted, not only the first match.
        for (int i = 0; i < servers.length; i++) {
            IModule[] mod = servers[i].getModules();
            for(int m = 0; m < mod.length; m++) {
	            	if(checkForModule(mod[m], module)) {
	            		// The returned host is not used.
	            		servers[i].getHost();
	            		try {
	            			// The restart reuses the server's current mode, so a debug server
	            			// comes back in debug mode.
	            			servers[i].restart(servers[i].getMode(), monitor);
	            		} catch (Exception e) {}
	            		found = true;
	            	}
	            }
        }

        return found;
    }


    /**
     * Starts the server associated with the specified project.
     *
     */
    public boolean startServer(IProgressMonitor monitor, boolean debug, IProject project) {
        // if no project, return false
    	if (project == null)
            return false;

        // get project
      	IModule module = ServerUtil.getModule(project);
        boolean found = false;
        // The debug flag picks the launch mode for every matching server.
        String launchMode = debug ? ILaunchManager.DEBUG_MODE : ILaunchManager.RUN_MODE;
        IServer[] servers = ServerCore.getServers();
        for (int i = 0; i < servers.length; i++) {
            IModule[] mod = servers[i].getModules();
            for(int m = 0; m < mod.length; m++) {
            	if(checkForModule(mod[m], module)) {
	        		try {
	            		servers[i].start(launchMode, monitor);
	            	} catch (CoreException e) {
	            		LogFactory.getLog(this.getClass().getName()).exception("Cannot start server : " + servers[i] + "." , e);
				    }
	            	// Found is set even when the start failed, so the return value reports a
	            	// match, not a successful start.
	            	found = true;
            	}
            }
        }

        return found;
    }


    /**
     * Stops, on the display thread, the servers associated with the specified project.
     *
     * @return boolean -- if a server for the project was found
     */
    public boolean stopServer(IProgressMonitor monitor, IProject project) {
        // if no project, return false
    	if (project == null)
            return false;

    	IModule module = ServerUtil.getModule(project);
        boolean found = false;
        final IServer[] servers = ServerCore.getServers();
        for (int i = 0; i < servers.length; i++) {
        	IModule[] mod = servers[i].getModules();
        	for(int m = 0; m < mod.length; m++) {
	        	if(checkForModule(mod[m], module)) {
	        		// The final copy is what lets the anonymous Runnable capture the current
	        		// server.
	        		final IServer currentServer = servers[i];
	        		// The stop runs later on the display thread, so the servers may still be
	        		// running when this method returns.
	        		Display.getDefault().asyncExec(new Runnable() {
	        		    @Override
	        			public void run() {
	        		    	StopAction.stop(currentServer, Display.getDefault().getActiveShell());
	        		    }
	        		});
	            	// Found is set before the stop has run.
	            	found = true;
	        	}
        	}
        }

        return found;
    }

}
