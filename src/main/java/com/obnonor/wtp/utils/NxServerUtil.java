/*
 * Finds a running or starting server that hosts a project's module and builds an http URL into
 * that module's context. createFullURL relies on getDeployedServer and returns null when no such
 * server exists.
 */
package com.obnonor.wtp.utils;

import com.obnonor.common.utils.PluginPreferenceStore;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.wst.server.core.IModule;
import org.eclipse.wst.server.core.IServer;
import org.eclipse.wst.server.core.ServerPort;
import org.eclipse.wst.server.core.ServerUtil;

public class NxServerUtil {

	/**
	 * Returns the first server in array order whose state is started or starting. It returns null
	 * for a null project, a project with no module, or no matching server.
	 */
	public static IServer getDeployedServer (IProject nxProject) {
		IServer result = null;
		if (nxProject == null) return result;
		IModule module = ServerUtil.getModule(nxProject);
		if (module == null) return result;
		IServer[] servers = ServerUtil.getServersByModule(module, null);
		if (servers == null) return result;
		for (int i = 0 ; i < servers.length; i ++){
			int state = servers[i].getServerState();
			if (state == IServer.STATE_STARTED || state == IServer.STATE_STARTING){
				result = servers[i];
				break;
			}
		}
		return result;
	}
	
	public static URL createFullURL(IProject nxProject, String path) throws MalformedURLException{
  		String fullURL="http://";
  		IServer server = NxServerUtil.getDeployedServer(nxProject);
  		if(server==null) 
  			return null;
  		IModule module = ServerUtil.getModule(nxProject);
  		if (server != null){
  			ServerPort[] ports = server.getServerPorts(new NullProgressMonitor());
  			// Falls back to the Obnonor start port preference when the server reports no http
  			// port.
  			String port = PluginPreferenceStore.getObnonorStartPort();
  	  		// If several ports report http, the last one wins.
  	  		for (int i = 0 ; i < ports.length; i ++){
  	  			if ("http".compareToIgnoreCase(ports[i].getProtocol()) == 0)
  	  				port =String.valueOf(ports[i].getPort());
  	  		}
  			fullURL += server.getHost() + ":" + port + "/" + module.getName() +  (path.startsWith("/") ? path : "/"+path);
  		}
		return new URL(fullURL);
	}
}
