/*
 * Base launch delegate that finds a project and a server for a configuration, builds the workspace
 * and opens the application through the subclass's launchApp. launch copies its arguments into
 * fields, and the inner job and UI runnable read those fields later, so launch must run first.
 * With overridden server settings, host and port come from the configuration and launchApp runs
 * straight away. Otherwise, the server from the "deployed_server" attribute or from ServerManager
 * goes to startServer with an NxLaunchJob. That job may restart the server, waits for it, reads
 * its HTTP port and then calls launchApp asynchronously on the display thread.
 */
package com.obnonor.wtp.launch.configuration;

import com.obnonor.common.utils.ObnonorPreferences;
import com.obnonor.common.utils.PluginPreferenceStore;
import com.obnonor.common.utils.SafeMessageDialog;
import com.obnonor.wtp.launch.util.LaunchHelper;
import com.obnonor.wtp.launch.util.ServerManager;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.model.ILaunchConfigurationDelegate;
import org.eclipse.jdt.launching.AbstractJavaLaunchConfigurationDelegate;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.wst.server.core.IModule;
import org.eclipse.wst.server.core.IServer;
import org.eclipse.wst.server.core.ServerPort;
import org.eclipse.wst.server.core.internal.ServerPreferences;

public abstract class AbstractObnonorLaunchConfigurationType extends AbstractJavaLaunchConfigurationDelegate implements ILaunchConfigurationDelegate{
	
	/**
	 * These fields hold the arguments of the latest launch call, which NxLaunchJob and its UI
	 * runnable read after launch returns. A second launch on the same instance replaces what a
	 * pending job will use.
	 */
	protected ILaunchConfiguration _configuration;
	protected String _mode;
	protected ILaunch _launch;
	protected IProgressMonitor _monitor;
	protected IProject _project;
	protected String _serverHost;
	/**
	 * Static, so one value is shared by all instances and kept between launches;
	 * launchWebApplication uses the plugin start port only while this is still null.
	 */
	protected static String _serverPort;
			
	public void launch(ILaunchConfiguration configuration, String mode, ILaunch launch, IProgressMonitor monitor) throws CoreException {		
		_configuration = configuration;
		_mode = mode;
		_launch = launch;
		_monitor = monitor;		
		// May be null; when "use_custom_url" is true the launch goes on without a project.
		_project = LaunchHelper.getProject(configuration);
		
		boolean use_custom_url = configuration.getAttribute("use_custom_url", false);
		
		// abort if the project does not exist and the custom URL is not turned ON			
		if (_project == null && !use_custom_url){
			// Ends the launch object rather than leaving it registered with nothing running.
			launch.terminate();
			return;
		}									
		
		// Runs before any server is looked up or started.
		LaunchHelper.doBuild(monitor);
		IServer server = null;
		
		// get the server from configuration launch attributes of the assoc java launch tab group
		server = (IServer)configuration.getAttributes().get("deployed_server");
		if (server == null){	
			
			// if it is the override_server_settings button selected
			boolean override_server_settings = configuration.getAttribute("override_server_settings", false);
			// With overridden settings the server is never started; host and port come straight
			// from the configuration and launchApp runs at once, on the UI thread as it touches widgets.
			if(override_server_settings){
				_serverHost = configuration.getAttribute("server_address", "http://localhost");
				_serverPort = configuration.getAttribute("port_number", "8080");
				Display.getDefault().syncCall(() -> { launchApp(_configuration, _mode, _launch, _monitor, _project); return null; });
				return;
			}
			
			// Reached only when the configuration carries no server and settings are not
			// overridden; a null result ends the launch quietly below.
			server = ServerManager.getInstance().getServer(_project, mode, monitor);
		}
		//exit if a valid server is still not found
		if (server == null){ return; }					
		
		// get the project module
		IModule module = ServerManager.getModule(_project);					
		// A project with no module gives an empty array, which NxLaunchJob skips when polling
		// module state.
		IModule[] modules = (module != null)  ? new IModule[] {module} : new IModule[0];
		
		NxLaunchJob job = new NxLaunchJob(_project.getName(), modules, server, module);
		// The server is always started in run mode, whatever mode was requested, with the shell of
		// the active or first workbench window as the dialog parent.
		ServerManager.getInstance().startServer(server, ILaunchManager.RUN_MODE, job, getActiveWorkbenchWindow().getShell(), _serverPort);
	}

	/**
	 * This method returns the currently active workbench window.
	 * @return
	 */
	private IWorkbenchWindow getActiveWorkbenchWindow() {
		// getActiveWorkbenchWindow returns null off the UI thread or when no window has focus, so
		// the first open window is used instead.
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (window == null ) {
			IWorkbenchWindow [] windows = PlatformUI.getWorkbench().getWorkbenchWindows();
			if (windows.length>0) {
				window = windows[0];
			}
		}
		// Still null when the workbench has no windows.
		return window;
	}
	
	public static final String RESTART_BEFORE_LAUNCH_MSG = "Would you like to restart the Server first before launching the application if it is in Restart state?";

	/**
	 * Implementations open the application; both paths in this class call it on the display
	 * thread, with the fields saved by launch.
	 */
	public abstract void launchApp(ILaunchConfiguration configuration, String mode, ILaunch launch, IProgressMonitor monitor, IProject _project)
			throws CoreException;
	
	/**
	 * This class is used to launch a time consuming Job, so we need to do this is a separate thread
	 */
	class NxLaunchJob extends Job{
	    private final IModule[] modules;
		private final IServer server;
		private final IModule module;
		/**
		 * Written by run and launchWebApplication, and set to an error by the UI runnable, which
		 * may run after the value has already been returned.
		 */
		protected IStatus status;
		
	    private NxLaunchJob(String name, IModule[] modules, IServer server, IModule module) {
	        super(name);
	        this.modules = modules;
	        this.server = server;
	        this.module = module;
	    }
	    
	    protected IStatus run(IProgressMonitor monitor) {
	    	
	    	status = Status.OK_STATUS;
	    	
			String launchMsg = "Launching Application...";
			// The restart choice only arises when the server reports it needs a restart; otherwise
			// the application is launched directly.
			if (server != null && server.getServerRestartState()){
				String title = "Obnonor Application Project - Obnonor Studio";
		   		String msg = "The Server is in a Restart state.  Would you like to restart it first before launching the application?";
		   		
		    	boolean ret = false;
		    	boolean performRestart = false;
		   		String restartPerference = ObnonorPreferences.getPreferenceStore().getString("restart_before_launch");

		   		// An empty or missing preference, or "prompt", asks the user; "always" restarts
		   		// without asking; any other value, such as "never", launches without a restart.
		   		if (restartPerference == null || restartPerference.trim().length() == 0){
		   			performRestart = true; 
		   		}else if ("prompt".equals(restartPerference)){
		   			performRestart = true;
		   		}
		   		
		   		if (performRestart){
		   			// The dialog's toggle writes the user's choice back into
		   			// "restart_before_launch", so later launches may skip the question.
		   			ret = (SafeMessageDialog.questionMessageWithToggle(title, msg, ObnonorPreferences.getPreferenceStore(), "restart_before_launch") == IDialogConstants.YES_ID);
		   		}else{
			   		if ("always".equals(restartPerference)){
			   			ret = true;
			   		}
		   		}
		   		
		   		if (ret){
		   			// if user opt to restart then we should always restart the server
		   			System.out.println("Restarting Server...");
					ObnonorJavaRestartServerJob rjob = new ObnonorJavaRestartServerJob(server, _mode);
					rjob.setName("Restarting server...");
					rjob.setUser(true);
					rjob.schedule();
			    
					// Blocks this job on the job family named by the server core plugin id, with
					// no progress monitor; a failure is only printed and the launch goes ahead.
					try{
						//block this thread until the JOB is completed 
						Job.getJobManager().join("org.eclipse.wst.server.core", null);
					}catch (Exception e) {
						e.printStackTrace();
					}
		   			
		   			// launch app inside a ASYNC GUI call
		   			launchMsg = "Launching Application after Restart...";
		   			status = launchWebApplication(monitor, launchMsg);		   			
		   		}else{
		   			launchMsg = "Launching Application without Restart...";
		   			status = launchWebApplication(monitor, launchMsg);
		   		}
			}else{
				// launch app inside a ASYNC GUI call
				launchMsg = "Launching Application...";
				status = launchWebApplication(monitor, launchMsg);
			}
			
	    	return status;
	    }
	    
	    protected IStatus launchWebApplication(IProgressMonitor monitor, final String finalLaunchMessage) {
	    	status = Status.OK_STATUS;
			
			if (server != null && module != null) {
				// Module state is sampled before the wait and after each poll, so the checks below
				// see the last value read.
				int moduleState = server.getModuleState(modules);
				int timeWaited = 0;
				int serverStartTimeout = ServerPreferences.getInstance().getModuleStartTimeout();
				// timeWaited counts milliseconds in 2000 ms steps, so a timeout value of 30000
				// allows at most 15 polls before giving up.
				while (server.getServerState() != IServer.STATE_STARTED && timeWaited < serverStartTimeout) {
					if (monitor.isCanceled())
						return status;
					try {
						Thread.sleep(2000);
					} catch (Exception ex) {
					}
					timeWaited += 2000;
					moduleState = server.getModuleState(modules);
				} 
				
				
				// Cancellation, a module still starting, or a stopped server each return OK
				// without calling launchApp.
				if (monitor.isCanceled())
					return status;
				if (moduleState == IServer.STATE_STARTING)
					return status;					
				if (server.getServerState() == IServer.STATE_STOPPED)
					return status;
					
			}		

			_serverHost = "http://" + server.getHost();
			
			ServerPort[] ports = server.getServerPorts(new NullProgressMonitor());
			
			// The plugin start port is only a fallback; the first port whose protocol equals
			// "http", ignoring case, replaces it.
			if (_serverPort == null){
				_serverPort = PluginPreferenceStore.getObnonorStartPort();
			}
			
			for (int i = 0; i < ports.length; i++){
				if ("http".compareToIgnoreCase(ports[i].getProtocol()) == 0){ 
					_serverPort = String.valueOf(ports[i].getPort());
					break;
				}
			}
			
			// asyncExec returns at once, so the status returned below never reflects an exception
			// from launchApp; that error only lands in the status field.
			Display.getDefault().asyncExec(new Runnable() {
				public void run(){
					try {
						System.out.println(finalLaunchMessage);
						launchApp(_configuration, _mode, _launch, _monitor, _project);
					} catch (Exception ex) {
						ex.printStackTrace(); 
						Status status = new Status(Status.ERROR, "com.obnonor.designer", 0, "Error launching Obnonor application in run mode", ex);
						NxLaunchJob.this.status = status;
					}
				}
			});
			
			return status;
	    }
	}
	
}
