package com.obnonor.wtp.clients;

import com.obnonor.common.utils.FileUtil;
import com.obnonor.common.utils.PluginPreferenceStore;
import com.obnonor.common.utils.SafeMessageDialog;
import com.obnonor.common.wtp.xml.WebToolsProjectInfoParser;
import com.obnonor.wtp.launch.configuration.ObnonorBrowserLaunchConfigurationType;
import com.obnonor.wtp.launch.configuration.ObnonorClientLaunchConfigurationType;
import com.obnonor.wtp.launch.util.LaunchHelper;
import com.obnonor.wtp.utils.ObnonorLaunchable;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.wst.server.core.IServer;
import org.eclipse.wst.server.core.ServerPort;
import org.eclipse.wst.server.core.model.ClientDelegate;

/**
 * Obnonor client to show that entry point can be for a client other than a java class, jsp.
 */
public class ObnonorClient
	extends ClientDelegate
{
	public static String BROWSER_MODE = "browser";

	public static String SERVICEPAGE_MODE = "servicepage";

	/**
	 * Check to see whether the launchable/client/mode combination is supported.
	 * 
	 * @return <code>true</code> if the launchable/client/mode is supported, <code>false</code>.
	 * otherwise
	 */
	public boolean supports(IServer server, Object launchable, String mode)
	{
		// support only obnonor launchables for server.
		if (launchable instanceof ObnonorLaunchable)
			return true;
		return false;
	}

	/**
	 * Client implementation must provide this for a new type of client to run out of the server. This client will simply launch
	 * the webbrowser with the given launchable resource.
	 * 
	 * @return IStatus the status returned by the client implementation.
	 */
	public IStatus launch(IServer server, Object launchable, String mode, ILaunch launch)
	{
		if (launchable instanceof ObnonorLaunchable)
		{
			ObnonorLaunchable nl = (ObnonorLaunchable) launchable;
			IProject project = nl.getModule().getProject();
			// portnumber should be the one that contains the servlet container
			String ip = "http://" + server.getHost();
			// get the  ows port number.
			ServerPort[] svrPorts = server.getServerPorts(new NullProgressMonitor());
			// Falls back to the preference start port when the server reports no port whose
			// protocol is http; only the first http port found is used.
			String portno = PluginPreferenceStore.getObnonorStartPort();
			for (int i = 0; i < svrPorts.length; ++i )
			{
				if ("http".compareToIgnoreCase(svrPorts[i].getProtocol()) == 0)
				{
					portno = String.valueOf(svrPorts[i].getPort());
					break;
				}
			}
			IFile mainFile = nl.getInitFile();
			// Run and debug both start the client launch configuration; the debug flag is true
			// only in debug mode.
			if (mode.equals(ILaunchManager.RUN_MODE) || mode.equals(ILaunchManager.DEBUG_MODE))
			{

				if (mainFile != null)
				{
					String mp = FileUtil.convertFileToWebFolderRelativeString(mainFile);
					// A file outside the web folder gives a null or empty app-relative path, so an
					// error dialog is shown and nothing is launched.
					if (mp == null || mp.length() == 0)
					{
						SafeMessageDialog.errorMessage("Obnonor Studio - Error", "Can not run the selected page because it is not in the web folder and will not be reachable.");
						// Every branch returns null instead of a status, including modes that
						// match none of the branches.
						return null;
					}
					WebToolsProjectInfoParser wp = new WebToolsProjectInfoParser(project);
					String context = wp.getContextName();
					IJavaProject javaProject = JavaCore.create(project);
					ObnonorClientLaunchConfigurationType.runObnonorClientApplication(mode.equals(ILaunchManager.DEBUG_MODE), javaProject.getProject(), server);
					return null;
				}
				else
				{
					ObnonorClientLaunchConfigurationType.runObnonorClientApplication(mode.equals(ILaunchManager.DEBUG_MODE), project, server);
					return null;
				}
			}
			else if (mode.equals(BROWSER_MODE))
			{
				if (mainFile != null)
				{

					String mp = FileUtil.convertFileToWebFolderRelativeString(mainFile);
					if (mp == null || mp.length() == 0)
					{
						SafeMessageDialog.errorMessage("Obnonor Studio - Error", "Can not run the selected page because it is not in the web folder and will not be reachable.");
						return null;
					}
					ObnonorBrowserLaunchConfigurationType.launchApplicationInBrowser(project, mp, server);
					return null;
				}
				else
				{
					// A null page is passed on when the launchable has no init file.
					ObnonorBrowserLaunchConfigurationType.launchApplicationInBrowser(project, null, server);
					return null;
				}
			}
			else if (mode.equals(SERVICEPAGE_MODE))
			{
				// get project info
				WebToolsProjectInfoParser wp = new WebToolsProjectInfoParser(project);
				String context = wp.getContextName();
				String urlLocation = ip + ":" + portno + (context.startsWith("/") ? context : "/" + context) + PluginPreferenceStore.getManagementConsolePage();
				LaunchHelper.startInDefaultBrowser(urlLocation);
				return null;
			}
		}
		return null;
	}
}
