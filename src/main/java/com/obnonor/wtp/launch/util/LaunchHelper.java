/*
 * Static helpers for launching an Obnonor client: finding the target project and start URL,
 * opening a browser, running the launch under a progress dialog, and building the client's size
 * and position arguments and its classpath. Work that touches SWT widgets or monitors is sent to
 * the UI thread with Display.syncExec, and the result is read back from small Runnable holders.
 * Each classpath helper takes an array, appends paths taken from the project's client XML or
 * plugin folders, and returns a new, longer array, so callers chain the calls and keep the
 * returned value.
 */
package com.obnonor.wtp.launch.util;

import com.obnonor.common.natures.ObnonorProject;
import com.obnonor.common.pluginprojectinfo.PluginInfo;
import com.obnonor.common.utils.FileUtil;
import com.obnonor.common.utils.IDEHelper;
import com.obnonor.common.utils.PluginPreferenceStore;
import com.obnonor.common.utils.SafeMessageDialog;
import com.obnonor.common.xml.XmlParser;
import com.obnonor.wtp.launch.configuration.ObnonorClientSizeConfigurationTab;

import java.lang.reflect.InvocationTargetException;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.ISourceLocator;
import org.eclipse.debug.core.sourcelookup.ISourceContainer;
import org.eclipse.debug.core.sourcelookup.ISourceLookupDirector;
import org.eclipse.help.browser.IBrowser;
import org.eclipse.help.internal.browser.BrowserManager;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.launching.sourcelookup.containers.JavaProjectSourceContainer;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class LaunchHelper
{	
	/**
	 * Takes the project from the active IDE selection when use_selected_project is true, which is
	 * the default; otherwise it looks the project up by project_name. The result may be null. The
	 * error dialog appears only when no custom URL is in use, since getApplicationStartURL ignores
	 * the project in that case.
	 */
	public static IProject getProject(ILaunchConfiguration configuration) throws CoreException
	{
		IProject project = null;
		
		boolean useCustomURL = configuration.getAttribute("use_custom_url", false); //$NON-NLS-1$
		
		if (configuration.getAttribute("use_selected_project", true)) //$NON-NLS-1$
		{
			ProjectRunnable runnable = new ProjectRunnable();
			// syncExec blocks until the runnable has run on the UI thread, so its project field is
			// already set when it is read on the next line.
			Display.getDefault().syncExec(runnable);
			project = runnable.project;
		}
		else
		{
			String projectName = configuration.getAttribute("project_name", ""); //$NON-NLS-1$ //$NON-NLS-2$
			IWorkspaceRoot workspaceRoot = ResourcesPlugin.getWorkspace().getRoot();
			// An empty name leaves project null. A non-empty name always yields a workspace
			// handle, whether or not that project exists.
			if (projectName != null && projectName.length() != 0) 
				project = workspaceRoot.getProject(projectName);
		}
		 
		if (project == null && (!useCustomURL))
		{
			Display.getDefault().syncExec(new Runnable() 
			{
				public void run() 
				{
					MessageDialog.openError(Display.getDefault().getActiveShell(), 
								"Obnonor Studio - Project Not Found",
								"Unable to determine the selected project.");	
				}
			});
		}
		
		return project;
	}
	
	/**
	 * Uses custom_url when use_custom_url is set, otherwise the project's application URL. A null,
	 * empty or whitespace-only result, such as "  ", shows an error dialog and is returned as
	 * null.
	 */
	public static String getApplicationStartURL(ILaunchConfiguration configuration, 
												IProject project) throws CoreException
	{
		String url = ""; //$NON-NLS-1$
		if (configuration.getAttribute("use_custom_url", false)) //$NON-NLS-1$
		{
			url = configuration.getAttribute("custom_url", ""); //$NON-NLS-1$ //$NON-NLS-2$
		}
		else
		{
		    ObnonorProject obnonorProject = ObnonorProject.create(project);
		    if (obnonorProject != null)
		    	url = obnonorProject.getApplicationURL();
		}
		
		if (url == null || url.length() == 0 || url.trim().length() == 0)
		{	 SafeMessageDialog.errorMessage(
					"Obnonor Studio - Invalid Application URL", 
		    		"The project doesn't contain a valid starting URL.");
			url = null;	
		}
		
		return url;
	}

	public static void startInDefaultBrowser(String url)
	{
		// On Windows the URL is handed to the OS through SWT Program. On other systems it opens in
		// a browser from the Eclipse help BrowserManager, and any exception that browser throws is
		// dropped.
		if (System.getProperty("os.name").startsWith("Win"))
		{
			Program.launch(url);
		}
		else
		{
			IBrowser browser = BrowserManager.getInstance().createBrowser();
			try
			{
				browser.displayURL(url);
			}
			catch (Exception e)
			{
			}
		}
	}

	/**
	 * Launches the configuration in run or debug mode inside a cancellable progress dialog whose
	 * operation runs on a forked thread. It then adds the project as a Java source container to
	 * the launch's source lookup. Launch errors are shown in a dialog instead of being thrown to
	 * the caller.
	 */
	public static void launchObnonorClient(final ILaunchConfiguration launchConfiguration,
									final boolean bDebug,
									final IProject project) throws CoreException
    {
		IRunnableWithProgress op = new IRunnableWithProgress() 
		{
			public void run(IProgressMonitor monitor)
			throws InvocationTargetException 
			{
			    try
				{
					String mode = "run";
					if (bDebug)
						mode = "debug";
					// Force the source locator to know about our project too.
					IJavaProject javaProject = JavaCore.create(project);
					ISourceLocator locator = launchConfiguration.launch(mode, monitor).getSourceLocator();
					
					if (locator instanceof ISourceLookupDirector)
					{
						ISourceContainer[] sourceMap = ((ISourceLookupDirector)locator).getSourceContainers();
						JavaProjectSourceContainer container = new JavaProjectSourceContainer(javaProject);
						// Builds a copy one slot longer: the existing containers keep their order
						// and the project container goes last. For example, three containers
						// become four, with the project at index 3.
						ISourceContainer[] newSourceMap = new ISourceContainer[sourceMap.length + 1];
						for (int index=0; index < sourceMap.length; index++)
						{
							newSourceMap[index] = sourceMap[index];
						}	
						newSourceMap[sourceMap.length] = container;
						((ISourceLookupDirector)locator).setSourceContainers(newSourceMap);
					}
				}
				catch (CoreException e)
				{
					SafeMessageDialog.errorMessage("Obnonor Studio - Client Launch Error", 
							"The client failed to launch because of the following error.\n" + e.getMessage());
					e.printStackTrace();
				}      	
			}	
		};
		
        try 
        {
            Shell shell = Display.getDefault().getActiveShell();
            // The dialog runs with fork and cancelable both true. Interrupted and wrapped
            // exceptions from the dialog are not passed on to the caller.
            new ProgressMonitorDialog(shell).run(true, true, op);
        } 
        catch (InterruptedException e) {} 
        catch (InvocationTargetException e) {}
	}
	
	/**
	 * Runs an incremental workspace build on the calling thread with the given monitor. It returns
	 * true whether or not the build threw.
	 */
	public static boolean doBuild(final IProgressMonitor monitor)
	{
		try
		{
			Display.getDefault().syncExec(new Runnable()
			{
				public void run()
				{
				}
			});
			ResourcesPlugin.getWorkspace().build(IncrementalProjectBuilder.INCREMENTAL_BUILD, monitor);
		}
		catch (CoreException e)
		{
			e.printStackTrace();
		}
		return true;
	}
	
	/**
	 * Holds the active project read on the UI thread, so the caller can pick it up after syncExec
	 * returns.
	 */
	private static class ProjectRunnable implements Runnable
	{
		public IProject project=null;
		public ProjectRunnable()
		{
			
		}
		
		public void run()
		{
			project = IDEHelper.getActiveProject();
		}
	}
	
	/**
	 * Appends -width and -height with the stored strings, then -x and -y. When centring is off
	 * these are the stored position; when it is on they are computed to centre the window in the
	 * first monitor's client area.
	 */
	public static void getLocationAndSizeArguments(Vector<String> args, ILaunchConfiguration config) throws CoreException
	{
		String widthValue = config.getAttribute(ObnonorClientSizeConfigurationTab.CLIENT_WIDTH, "800"); //$NON-NLS-1$
		args.add("-width"); //$NON-NLS-1$
		args.add(widthValue);
		
		String heightValue = config.getAttribute(ObnonorClientSizeConfigurationTab.CLIENT_HEIGHT, "600"); //$NON-NLS-1$
		args.add("-height"); //$NON-NLS-1$
		args.add(heightValue);
	
		boolean initiallyCentered = config.getAttribute(ObnonorClientSizeConfigurationTab.CLIENT_CENTERED, true);
		if (!initiallyCentered)
		{
			String value = config.getAttribute(ObnonorClientSizeConfigurationTab.CLIENT_XPOS, "50"); //$NON-NLS-1$
			args.add("-x"); //$NON-NLS-1$
			args.add(value);
			
			value = config.getAttribute(ObnonorClientSizeConfigurationTab.CLIENT_YPOS, "50"); //$NON-NLS-1$
			args.add("-y"); //$NON-NLS-1$
			args.add(value);
		}
		else
		{
			int width = 0;
			int height = 0;
			int x = 0;
			int y = 0;
			try
			{
				// A size that fails to parse counts as 0 in the centring arithmetic only; the raw
				// string has already been added as an argument.
				width = new Integer(widthValue).intValue();
			}
			catch (Exception e) {}
			
			try
			{
				height = new Integer(heightValue).intValue();
			}
			catch (Exception e) {}
			
			PositionRunnable runnable = new PositionRunnable();
			Display.getDefault().syncExec(runnable);
			
			// Example: a client area at x=0 that is 1920 wide, with a width of 800, gives
			// (1920-800)/2+0 = 560. Adding the area's x offset puts the result in display
			// coordinates, and integer division drops any half pixel.
			x = (runnable._clientArea.width-width)/2 + runnable._clientArea.x; 
			args.add("-x"); //$NON-NLS-1$
			args.add(String.valueOf(x));
			
			// Likewise, a client-area height of 1080 and a height of 600 give (1080-600)/2 = 240
			// plus the area's y offset.
			y = (runnable._clientArea.height-height)/2 + runnable._clientArea.y; 
			args.add("-y"); //$NON-NLS-1$
			args.add(String.valueOf(y));
		}	
	}
	
	/**
	 * Reads the client area on the UI thread, where Display.getCurrent is non-null. It uses the
	 * first monitor the display lists, or the whole display's client area if none are listed.
	 */
	private static class PositionRunnable implements Runnable
	{
		public Rectangle _clientArea=null;
		
		public PositionRunnable()
		{
		}
		
		public void run()
		{			
			Monitor[] monitors = Display.getCurrent().getMonitors();
			if (monitors.length != 0)  
				_clientArea = monitors[0].getClientArea();
			else
				_clientArea = Display.getCurrent().getClientArea();
		}
	}
	
	/**
	 * Returns a new array with path added at the end; the input array is left unmodified. A null
	 * classPath gives a one-element array, and {"a.jar"} plus "b" gives {"a.jar", "b"}.
	 */
	public static String[] appendToClassPath(String[] classPath, String path) throws CoreException
	{
		Vector<String> classPathList = new Vector<String>();
		if (classPath != null)
		{
			for (int index=0; index < classPath.length; index++)
				classPathList.add(classPath[index]);
		}
		classPathList.add(path);
		classPath = new String[classPathList.size()];
		classPathList.copyInto(classPath);
		return classPath;
	}
	
	/**
	 * Order matters here: directory entries come first, then client-classpath archives, then
	 * pre-loaded archives, each group appended after the one before.
	 */
	public static String[] appendClientClassPath(String[] classPath, ObnonorProject obnonorProject) throws CoreException
	{
		classPath = appendDirectoryClassPath(classPath, obnonorProject);
		classPath = appendArchiveClassPath(classPath, obnonorProject);
		return appendToPreLoadedClassPath(classPath, obnonorProject);
	}
	
	/**
	 * Takes every directory element under the first client-classpath element, converts its path
	 * attribute to a project-relative path, and appends that file's file system location. If there
	 * is no client-classpath element, the array is returned unchanged.
	 */
	public static String[] appendDirectoryClassPath(String[] classPath, ObnonorProject obnonorProject) throws CoreException
	{
		Document document = obnonorProject.getClientXmlDocument();
		Element element = XmlParser.getFirstElementByTagName(document, "client-classpath");
		if (element != null)
		{
			NodeList nodelist = element.getElementsByTagName("directory");
			for (int index=0; index < nodelist.getLength(); index++)
			{
				element = (Element)nodelist.item(index);
				String path = element.getAttribute("path");
				// Convert absolute path to project relative path
				path = FileUtil.convertToProjectRelativeString(obnonorProject, path);	
				IFile file = obnonorProject.getProject().getFile(path);
				path = file.getLocation().toOSString();
				classPath = appendToClassPath(classPath, path);
			}	
		}
		return classPath;
	}
	
	public static String[] appendArchiveClassPath(String[] classPath, ObnonorProject obnonorProject) throws CoreException
	{
		Document document = obnonorProject.getClientXmlDocument();
		Element element = XmlParser.getFirstElementByTagName(document, "client-classpath");
		if (element != null)
		{
			NodeList nodelist = element.getElementsByTagName("archive");
			for (int index=0; index < nodelist.getLength(); index++)
			{
				element = (Element)nodelist.item(index);
				// DOM getAttribute returns an empty string for a missing attribute, so an archive
				// without a url falls back to its path attribute.
				String path = element.getAttribute("url");
				if (path == null || path.length() == 0)
					path = element.getAttribute("path");
				path = FileUtil.convertToProjectRelativeString(obnonorProject, path);	
				IFile file = obnonorProject.getProject().getFile(path);
				path = file.getLocation().toOSString();
				classPath = appendToClassPath(classPath, path);
			}	
		}
		return classPath;
	}
	
	/**
	 * Works like appendArchiveClassPath, but reads archive entries under the first
	 * pre-loaded-in-applet-def element.
	 */
	public static String[] appendToPreLoadedClassPath(String[] classPath, ObnonorProject obnonorProject) throws CoreException
	{
		Document document = obnonorProject.getClientXmlDocument();
		Element element = XmlParser.getFirstElementByTagName(document, "pre-loaded-in-applet-def");
		if (element != null)
		{
			NodeList nodelist = element.getElementsByTagName("archive");
			for (int index=0; index < nodelist.getLength(); index++)
			{
				element = (Element)nodelist.item(index);
				String path = element.getAttribute("url");
				if (path == null || path.length() == 0)
					path = element.getAttribute("path");
				path = FileUtil.convertToProjectRelativeString(obnonorProject, path);	
				IFile file = obnonorProject.getProject().getFile(path);
				path = file.getLocation().toOSString();
				classPath = appendToClassPath(classPath, path);
			}	
		}
		return classPath;
	}
	
	/**
	 * Collects jar names from the preloaded plugin folder, then the runtime plugin folder, then
	 * the fixed name StandaloneClient. Each name loses its last extension, so charts.jar becomes
	 * charts, and every member of the matching subfolder of the plugin library folder is appended.
	 * Names with no existing folder are skipped. A CoreException ends the loop and returns
	 * whatever has been appended so far.
	 */
	public static String[] addPluginsToClasspath(String[] classPath, ObnonorProject project)
	{
		try
		{
			PluginInfo pInfo = PluginInfo.getInstance(project.getProject());
			String[] pluginJARs = PluginInfo.getPluginJarNames(pInfo.getPreloadedPluginFolder());
			String[] runtimePlugins = PluginInfo.getPluginJarNames(pInfo.getPluginFolder());
			List<String> libNames = new LinkedList<String>();
			if (pluginJARs != null)
			{
				for (int index=0; index < pluginJARs.length; index++)
					libNames.add(pluginJARs[index]);
			}
			if (runtimePlugins != null)
			{
				for (int index=0; index < runtimePlugins.length; index++)
					libNames.add(runtimePlugins[index]);
			}
			
			libNames.add("StandaloneClient");
			
			IFolder pluginsFolder = project.getProject().getFolder(PluginPreferenceStore.getPluginLibLocation());
			for (int index=0; index < libNames.size(); index++)
			{
				String name = libNames.get(index);
				int period = name.lastIndexOf(".");
				if (period != -1)
					name = name.substring(0, period);
				IFolder pluginFolder = pluginsFolder.getFolder(name);
				if (pluginFolder.exists())
				{
					IResource[] resources = pluginFolder.members();
					for (int jndex=0; jndex < resources.length; jndex++)
						classPath = appendToClassPath(classPath, resources[jndex].getLocation().toOSString());
				}
			}	
		}
		catch (CoreException ce)
		{
			ce.printStackTrace();
		}
		
		return classPath;
	}
	
	/**
	 * Starts the given browser executable with the URL as its only argument. If exec fails, only
	 * the exception's message is printed.
	 */
	public static void startInBrowser(String browser, String url)
	{
		Runtime rt = Runtime.getRuntime();
		try
		{
			// The browser path and URL are passed as separate arguments, so spaces in either are
			// kept.
			rt.exec(new String[] { browser, url });
		}
		catch (Exception e)
		{
			System.out.println(e.getMessage());
		}
	}	
}
