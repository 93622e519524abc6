/*
 * Checks whether the configured server answers on its address and port and, when the auto-start
 * preference is on, starts it through ServerManager and polls until it responds, showing progress
 * in a cancelable dialog. testConnectionToServer is the probe behind both the first check and the
 * polling loop. getClientParameters fetches and parses an XML document from a project path on a
 * server, reports any failure in an error dialog and then returns null.
 */
package com.obnonor.common.servers;

import com.obnonor.common.ObnonorCommonPlugin;
import com.obnonor.common.utils.ObnonorPreferences;
import com.obnonor.common.utils.PluginPreferenceStore;
import com.obnonor.common.utils.SafeMessageDialog;
import com.obnonor.common.xml.XmlParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class ServerUtils{
	
	public ServerUtils(){}
	
	public static void checkForServer(final IProject project, IEditorPart part) {
		if(!ObnonorCommonPlugin.getPreferencesPropertyBoolean("auto_start_server")){
			return;
		}

		IRunnableWithProgress work =
		new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor) throws InvocationTargetException {
				// The task totals 14 units: one each for the three steps before polling plus one
				// per retry, and the loop allows at most 11 retries (counts 0 through 10).
				monitor.beginTask("Checking to see if the server is running", 14); //$NON-NLS-1$
				monitor.worked(1);
				// A server that already answers ends the task at once, and nothing is started.
				if(ServerUtils.testConnectionToServer())
					return;
				// The pause between probes, in milliseconds, as Thread.sleep takes it.
				long interval = ObnonorCommonPlugin.getPreferencesPropertyInt("start_server_interval"); //  $NON-NLS-1$
				monitor.worked(1);
				monitor.setTaskName("Starting Obnonor Server.");
				// A start is requested only when no controller reports the project's server as
				// started, but the waiting loop runs either way.
				if(!(ServerManager.getInstance().isServerStarted(project)))
					ServerManager.getInstance().startServer(project, monitor, false);
				monitor.setTaskName("Waiting for server to start."); //$NON-NLS-1$
				monitor.worked(1);
				int retryCount = 0;
				boolean connected = ServerUtils.testConnectionToServer();
				// Polls until connected, until eleven retries have run, or until cancel. Each pass
				// probes and then sleeps, so even a successful probe is followed by one sleep;
				// with an interval of 500 the wait is at most about 5.5 seconds plus probe time.
				while (!connected && retryCount <= 10 && !monitor.isCanceled()) {
					connected = ServerUtils.testConnectionToServer();
					try {
						Thread.sleep(interval);
					}
					catch (Exception e) {}
					retryCount++;
					monitor.setTaskName("Waiting for server to start. " //$NON-NLS-1$
							+ "Retry #" + retryCount); //$NON-NLS-1$
					monitor.worked(1);
				}

				// Failure is signalled by throwing; ProgressMonitorDialog.run passes the exception
				// out to the catch below, which shows its message.
				if (connected)
					monitor.done();
				else {
					String cookieServer= ObnonorPreferences.getObnonorServerAddress();
					String cookiePort= ObnonorPreferences.getObnonorPortNumber();

					throw new InvocationTargetException(new Throwable(), "Failed to connect to server (" //$NON-NLS-1$
							+ cookieServer + ") port (" + cookiePort + ")."); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
		};
		// The dialog's parent is the active workbench window's shell when there is one; otherwise
		// a new Shell is created so the dialog still has a parent.
		Shell shell = null;
		IWorkbench wb = PlatformUI.getWorkbench();
		if (wb != null) {
			IWorkbenchWindow win = wb.getActiveWorkbenchWindow();
			if (win != null)
				shell = win.getShell();
		}
		if (shell == null)
			shell = new Shell();
		ProgressMonitorDialog pmd = new ProgressMonitorDialog(shell);

		try {
			// Runs the work in a forked thread with cancel enabled; an InterruptedException is
			// ignored without any message.
			pmd.run(true, true, work);
		} catch (InterruptedException ie) {
			//ignoring
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			SafeMessageDialog.errorMessage("Connect to server error", e.getMessage());
		}
	}

	public static boolean testConnectionToServer() {

		try {
			String cookieServer = ObnonorPreferences.getObnonorServerAddress();
			String cookiePort = ObnonorPreferences.getObnonorPortNumber();
			URL url = new URL(cookieServer + ":" + cookiePort);
			URLConnection connection = url.openConnection();
			BufferedReader input = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			input.close();
		} catch (MalformedURLException ex) {
			return false;
		} catch (IOException ex) {
			return false;
		}

		return true;
	}
	
	public static Document getClientParameters(String url, String projectName){
		Document projectDom = null;
		
		String path = PluginPreferenceStore.getClientParametersJsp();
		path = url + projectName + "/" + path;
		try{
			URL projURL = new URL(path);
			URLConnection connection = projURL.openConnection();
			InputStream projectStream = connection.getInputStream();
			projectDom = XmlParser.readWithException(projectStream);
			projectStream.close();
		} catch (MalformedURLException e) {
			// Each handled failure shows a dialog and leaves projectDom null.
			SafeMessageDialog.errorMessage("Obnonor Studio - Launch Error", "URL " + path + " is not well formed.");
		} catch (IOException io) {
			SafeMessageDialog.errorMessage("Obnonor Studio - Launch Error", "Cannot connect to " + path + 
			".  Make sure the project " + projectName + " is started correctly!");
		} catch (ParserConfigurationException pce) {
			SafeMessageDialog.errorMessage("Obnonor Studio - Launch Error", 
					"Obnonor Studio could not load client parameters from " + path + 
					" for the project " + projectName + ".  Make sure this file exists!");
		} catch (SAXException se) {
			SafeMessageDialog.errorMessage("Obnonor Studio - Launch Error", 
					"Obnonor Studio could not load client parameters from " + path + 
					" for the project " + projectName + ".  Make sure this file exists!");
		}
		
		// This is null after any handled failure, so callers must check it before use.
		return projectDom;
	}

}
