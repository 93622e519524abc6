/*
 * A singleton registry that sends each server request to every registered IRestartServer and
 * merges their boolean answers into one. Callers first register controllers with addRestartServer,
 * then ask whether a project's server is started, or start, stop or restart it.
 * askThenRestartServer combines the started check with a yes/no dialog before restarting. A null
 * progress monitor is replaced with a NullProgressMonitor, so controllers never receive null.
 */
package com.obnonor.common.servers;

import com.obnonor.common.utils.SafeMessageDialog;

import java.util.Vector;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

public class ServerManager{
	
	private final Vector<IRestartServer> _serverVector = new Vector<IRestartServer>();

	private ServerManager(){}
	private static ServerManager _instance = null;

	/**
	 * Creates the single instance lazily under a class lock, so concurrent first calls share one
	 * object.
	 */
	public static ServerManager getInstance(){
		synchronized(ServerManager.class){
			if(_instance == null)
				_instance = new ServerManager();
		}
		return _instance;
	}

	/**
	 * Duplicates, judged by equals, are ignored, so each controller is called at most once per
	 * request.
	 */
	public void addRestartServer(IRestartServer server){
		if(!_serverVector.contains(server)){
			_serverVector.addElement(server);
		}
	}

	public void removeRestartServer(IRestartServer server){
		if(_serverVector.contains(server)){
			_serverVector.removeElement(server);
		}
	}

	/**
	 * Returns true as soon as one controller reports started, and later controllers are not asked;
	 * with no controllers registered the loop never runs and the result is false.
	 */
	public boolean isServerStarted(IProject project){
		boolean bStarted = false;
		for(int i=0; i<_serverVector.size(); i++){
			bStarted = _serverVector.elementAt(i).isServerStarted(project);
			if(bStarted){
				return bStarted;
			}
		}
		return bStarted;
	}

	public boolean restartServer(IProject project, IProgressMonitor monitor){
		boolean bRestarted = false;
		if(monitor==null)
			monitor = new NullProgressMonitor();
		
		// Every controller is called even after one succeeds, so the result is true if any
		// returned true; for example, answers false, true, false give true.
		for(int i=0; i<_serverVector.size(); i++){
			boolean restarted = _serverVector.elementAt(i).restartServer(project, monitor);
			if(restarted){
				bRestarted = restarted;
			}
		}

		return bRestarted;
	}

	public boolean startServer(IProject project, IProgressMonitor monitor, boolean bDebug){
		boolean bStarted = false;
		if(monitor==null)
			monitor = new NullProgressMonitor();
			
		for(int i=0; i<_serverVector.size(); i++){
			boolean started = _serverVector.elementAt(i).startServer(monitor, bDebug, project);
			if(started){
				bStarted = started;
			}
		}

		return bStarted;
	}

	public boolean stopServer(IProject project, IProgressMonitor monitor){
		boolean bStopped = false;
		if(monitor==null)
			monitor = new NullProgressMonitor();

		for(int i=0; i<_serverVector.size(); i++){
			boolean stopped = _serverVector.elementAt(i).stopServer(monitor, project);
			if(stopped){
				bStopped = stopped;
			}
		}

		return bStopped;
	}
	
	public void askThenRestartServer(IProject project, IProgressMonitor monitor, String title, String message){
		// The dialog appears only when some controller reports the project's server as started;
		// otherwise nothing happens.
		if(isServerStarted(project)){
			boolean restart = SafeMessageDialog.questionMessage(title, message);
			if(restart){
				if(monitor == null)
					monitor = new NullProgressMonitor();
				getInstance().restartServer(project, monitor);
			}
		}
	}

}
