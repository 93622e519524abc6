/*
 * Launches the desktop client in a separate JVM for a workspace project. launch checks that the
 * project is enabled for the platform and for desktop support, then launchObnonorClient builds the
 * classpath and chooses a workspace directory, defaulting to a folder inside the project. It may
 * clear that directory, lays out the launcher jar, client jar, application configuration and
 * version file there through createPhysicalDesktopArea, and runs the configured main class with
 * that directory as its working directory. The path constants are joined by plain string
 * concatenation, so which ones carry a leading or trailing separator decides the resulting paths.
 */
package com.obnonor.desktop.launch.configuration;

import com.obnonor.common.natures.ObnonorProject;
import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.utils.FileUtil;
import com.obnonor.common.utils.PluginPreferenceStore;
import com.obnonor.common.utils.SafeMessageDialog;
import com.obnonor.common.utils.StringUtil;
import com.obnonor.desktop.utils.PreferenceStore;
import com.obnonor.wtp.launch.util.LaunchHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.jdt.launching.AbstractJavaLaunchConfigurationDelegate;
import org.eclipse.jdt.launching.ExecutionArguments;
import org.eclipse.jdt.launching.IVMRunner;
import org.eclipse.jdt.launching.VMRunnerConfiguration;

public class ObnonorDesktopClientLaunchConfigurationType extends AbstractJavaLaunchConfigurationDelegate
{
	/**
	 * INFO_TXT_FILE_NAME and FILES_DIRECTORY begin with a separator and APPLICATIONS_DIRECTORY
	 * ends with one, so each is appended directly to a path without an extra separator.
	 */
	private static final String INFO_TXT_FILE_NAME = File.separator + "version.txt";

	private static final String OBNONOR_DIRECTORY = "Obnonor" + File.separator
			+ "client" + File.separator + "desktopclient";

	private static final String FILES_DIRECTORY = File.separator + "Files";

	private static final String APPLICATIONS_DIRECTORY = "Applications"
			+ File.separator;

	public final static String OBNONOR_DESKTOP_CLIENT_LAUNCH_CONFIGURATION = "com.obnonor.desktop.launchers.ObnonorDesktopClientLaunchConfigurationType";

	/**
	 * The build runs before any check, so even a launch that is then refused has already triggered
	 * a build.
	 */
	public void launch(ILaunchConfiguration configuration, String mode, ILaunch launch, IProgressMonitor monitor) throws CoreException
	{
		IProject project = LaunchHelper.getProject(configuration);
		boolean useCustomUrl = configuration.getAttribute("use_custom_url", false);
		
		LaunchHelper.doBuild(monitor);
		boolean isObnonorProject = ObnonorProject.isJavaPlatformProject(project);

		// A missing project with no custom URL ends the launch without showing a message.
		if ((project == null)&& (useCustomUrl == false))
		{
			launch.terminate();
			return;
		}
		else if (!(isObnonorProject))
		{
			SafeMessageDialog.errorMessage("Obnonor Studio - Launch Error",
					"The selected a project ("
							+ (project == null ? "" : project.getName())
							+ ") has not been enabled with Obnonor.");
			return;
		}

		// Desktop support is read from the project settings' desktop-library flag; projects
		// without it get an error dialog and no JVM is started.
		boolean isDesktopProject = ObnonorProjectSettings.getInstance(project)
				.getAddDesktopLibJar();

		if (!(isDesktopProject))
		{
			SafeMessageDialog.errorMessage("Obnonor Studio - Launch Error",
					"The selected a project (" + project.getName()
							+ ") has not been enabled with Desktop support.");
			return;
		} else
		{
			// Launch client
			launchObnonorClient(configuration, mode, launch, monitor, project);
		}
	}

	public void launchObnonorClient(ILaunchConfiguration configuration, String mode, ILaunch launch, IProgressMonitor monitor, IProject project) throws CoreException
	{
		if (monitor == null)
		{
			monitor = new NullProgressMonitor();
		}

		// The task has three units, but only two worked(1) calls are made before the VM runner
		// takes over the monitor.
		monitor.beginTask("Launching " + configuration.getName(), 3);

		if (monitor.isCanceled())
		{
			return;
		}

		monitor.subTask("Verifying launch attributes...");

		// verifyVMInstall resolves the configured JRE and fails with a CoreException if there is
		// none, so nothing is created on disk before this point.
		IVMRunner vmRunner = verifyVMInstall(configuration).getVMRunner(mode);

		String programArguments = getProgramArguments(configuration);
		String vmArguments = getVMArguments(configuration);

		ExecutionArguments execArgs = new ExecutionArguments(vmArguments, programArguments);

		Map vmAttributesMap = getVMSpecificAttributesMap(configuration);

		String[] classpath = getClasspath(configuration);

		if (project != null)
		{
			ObnonorProject obnonorProject = ObnonorProject.create(project);
			
			classpath = LaunchHelper.appendToClassPath(classpath, PluginPreferenceStore.getNfcFileLocation(obnonorProject));
			classpath = LaunchHelper.appendToPreLoadedClassPath(classpath, obnonorProject);
		}
		
		ObnonorProjectSettings developerSettings = ObnonorProjectSettings.getInstance(project);
		
		classpath = LaunchHelper.appendToClassPath(classpath, developerSettings.getObnonorClientImagesJar());

		String customWorkspace = configuration.getAttribute(ObnonorDesktopClientConfigurationTab.WORKSPACE_LOCATION, "");
		
		// A blank or whitespace-only location means the project's desktop folder is used; it is
		// created if missing and then turned into an absolute OS path.
		if (customWorkspace == null || customWorkspace.trim().length() == 0) {
			IFolder prefsFolder = project.getFolder(PreferenceStore.getProjectDesktopFolder());
			
			if (!(prefsFolder.exists())) {
				prefsFolder.create(true, true, monitor);
			}
			
			customWorkspace = prefsFolder.getRawLocation().toOSString();
		}
		
		// Clearing happens before createPhysicalDesktopArea; in the reverse order it would delete
		// the jars and files that were just copied. A "no" answer to the question keeps the old
		// contents and continues the launch.
		if (configuration.getAttribute(ObnonorDesktopClientConfigurationTab.CLEAR_WORSPACE, true)) {
			if (configuration.getAttribute(ObnonorDesktopClientConfigurationTab.ASK_BEFORE_CLEARING, true)) {
				if (SafeMessageDialog.questionMessage("Obnonor Studio - Desktop Client", "Do you really want to clear the desktop client workspace in \n" + customWorkspace + "?")) {
					clearWorkspace(customWorkspace);
				}	
			} else {
				clearWorkspace(customWorkspace);
			}
		}
		
		createPhysicalDesktopArea(customWorkspace, project, monitor);
		
		// This launcher jar is the copy that createPhysicalDesktopArea has just written into the
		// workspace, so that call has to come first.
		String[] clientLauncherClasspath = LaunchHelper.appendToClassPath(classpath, customWorkspace + File.separator + PreferenceStore.getDesktopClientLauncherName());

		String desktopClientMainClass = PreferenceStore.getObnonorDesktopClientMainClass();

		VMRunnerConfiguration runConfig = new VMRunnerConfiguration(desktopClientMainClass, clientLauncherClasspath);

		// Using the workspace as the working directory is what lets the relative application path
		// passed as an argument resolve to the directory created under it.
		runConfig.setWorkingDirectory(customWorkspace);

		String[] clientProgramArguments = getClientProgramArguments(project, execArgs.getProgramArgumentsArray(), configuration);

		// A null argument array stops the launch silently, after the workspace has already been
		// prepared.
		if (clientProgramArguments == null)
		{
			return;
		}

		runConfig.setProgramArguments(clientProgramArguments);

		runConfig.setVMArguments(execArgs.getVMArgumentsArray());
		runConfig.setVMSpecificAttributesMap(vmAttributesMap);
		runConfig.setBootClassPath(getBootpath(configuration));

		if (monitor.isCanceled())
		{
			return;
		}
		
		prepareStopInMain(configuration);

		monitor.worked(1);
		monitor.subTask("Creating source locator...");

		setDefaultSourceLocator(launch, configuration);

		monitor.worked(1);

		// The runner starts the JVM and registers it with the launch; the cancellation check
		// afterwards only decides whether done() is called.
		vmRunner.run(runConfig, launch, monitor);
		if (monitor.isCanceled())
		{
			return;
		}

		monitor.done();
	}

	/**
	 * The argument order is: user arguments, the application path, optional splash options, then
	 * location and size. For example, user args ["-x"], project "Demo" and splash_location "s.png"
	 * give ["-x", "Applications/Demo", "-splash", "s.png", ...] on a system that uses "/".
	 */
	private String[] getClientProgramArguments(IProject project,
			String[] arrayOfProgramArguments, ILaunchConfiguration configuration) throws CoreException
	{
		ObnonorProjectSettings devSettings = ObnonorProjectSettings.getInstance(project);

		Vector argumentsList = new Vector();

		if (arrayOfProgramArguments != null)
		{
			for (int i = 0; i < arrayOfProgramArguments.length; ++i)
			{
				argumentsList.add(arrayOfProgramArguments[i]);
			}
		}

		// This path is relative; the client resolves it against the working directory, which is
		// the workspace root where createPhysicalDesktopArea made the same Applications directory.
		argumentsList.add(APPLICATIONS_DIRECTORY + project.getName());

		String property = devSettings
				.getProperty("splash_location");

		// Blank or missing splash settings add no flags at all, rather than a flag with an empty
		// value.
		if ((property != null)&& (property.trim().length() != 0))
		{
			argumentsList.add("-splash");
			argumentsList.add(property);
		}

		property = devSettings
				.getProperty("splash_time");

		if ((property != null)&& (property.trim().length() != 0))
		{
			argumentsList.add("-splashTime");
			argumentsList.add(property);
		}
		
		// The return value is ignored, so this call only contributes by adding entries to the list
		// it is given, which places them after the splash options.
		LaunchHelper.getLocationAndSizeArguments(argumentsList, configuration);
		
		String[] arguments = new String[argumentsList.size()];
		argumentsList.copyInto(arguments);

		return arguments;
	}

	/**
	 * Lays out the desktop client launcher, client jar, application
	 * configuration and version file under the given workspace root.
	 */
	private void createPhysicalDesktopArea(String applicationPhysicalRoot,
			IProject project, IProgressMonitor monitor) {
		createDirectory(applicationPhysicalRoot);

		monitor.setTaskName("Creating Obnonor desktop client launcher.");

		File desktopClientFile = new File(applicationPhysicalRoot
				+ File.separator
				+ PreferenceStore.getDesktopClientLauncherName());

		// The launcher jar sits at the workspace root under the name that launchObnonorClient
		// appends to the classpath.
		FileUtil.copyFileNewIO(new File(getObnonorDesktopLauncherJar(ObnonorProjectSettings
				.getInstance(project))), desktopClientFile);

		String _platformVersion = ObnonorProjectSettings.getInstance(project)
				.getPlatformVersion();

		// For example root/Obnonor/client/desktopclient/4.5/ when the platform version is "4.5".
		String applicationDesktopClient = applicationPhysicalRoot
				+ File.separator + OBNONOR_DIRECTORY + File.separator
				+ _platformVersion + File.separator;

		createDirectory(applicationDesktopClient);

		monitor.setTaskName("Creating Obnonor desktop client.");

		File desktopClientInstallFile = new File(applicationDesktopClient
				+ File.separator
				+ PreferenceStore.getDesktopClientInstallName());

		FileUtil.copyFileNewIO(new File(
				getObnonorDesktopClientJar(ObnonorProjectSettings
						.getInstance(project))), desktopClientInstallFile);

		monitor.setTaskName("Creating application directory for "
				+ project.getName() + ".");

		// With root "/ws" and project "Demo" this gives "/ws/Applications/Demo", because
		// APPLICATIONS_DIRECTORY already ends with a separator.
		String applicationDirectory = applicationPhysicalRoot + File.separator
				+ APPLICATIONS_DIRECTORY + project.getName();

		createDirectory(applicationDirectory + FILES_DIRECTORY);

		monitor.setTaskName("Creating application configuration file.");

		new File(applicationDirectory + FILES_DIRECTORY + File.separator + "WEB-INF" + File.separator).mkdirs();

		IFile webInfConfigurationFile = project
				.getFile(ObnonorProjectSettings.getInstance(project).getWebInfDirectory()
						+ File.separator + PreferenceStore.getDesktopClientName());

		File targetFile = new File(applicationDirectory + FILES_DIRECTORY + File.separator + "WEB-INF" + File.separator
				+ PreferenceStore.getDesktopClientName());

		// The source is the project's own WEB-INF copy of the desktop client file, read from its
		// raw filesystem location.
		FileUtil.copyFileNewIO(webInfConfigurationFile.getRawLocation().toFile(), targetFile);

		monitor.setTaskName("Creating application information file.");

		try
		{
			// The leading separator in INFO_TXT_FILE_NAME places the file directly inside the
			// application directory, for example "/ws/Applications/Demo/version.txt".
			File file = new File(applicationDirectory + INFO_TXT_FILE_NAME);

			if (!file.exists())
			{
				file.createNewFile();
			}

			// Opening the stream truncates any earlier file, so the file ends up holding only the
			// current platform version as UTF-8 bytes; write errors are printed and the launch
			// goes on.
			FileOutputStream fout = new FileOutputStream(file);
			fout.write(StringUtil.changeToUTF8Bytes(_platformVersion));
			fout.close();

		} catch (FileNotFoundException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	private void createDirectory(String directoryLocation)
	{
		File directory = new File(directoryLocation);

		if (!(directory.exists()))
		{
			directory.mkdirs();
		}
	}

	private void clearWorkspace(String workspaceLocation)
	{
		this.clearDirectory(new File(workspaceLocation));
	}

	/**
	 * Deletes depth-first so each subdirectory is already empty when its own delete is called,
	 * since File.delete does not remove non-empty directories; the location passed in is emptied
	 * but not removed.
	 */
	private void clearDirectory(File location)
	{
		File[] directoryListing = location.listFiles();

		// Nothing to clear when the location does not exist yet
		if (directoryListing == null)
		{
			return;
		}

		for (int i = 0; i < directoryListing.length; ++i)
		{
			if (directoryListing[i].isDirectory())
			{
				clearDirectory(directoryListing[i]);

				File dir = directoryListing[i];
				dir.delete();
			}
			else directoryListing[i].delete();
		}
	}

	/**
	 * The platform directory and the install location are joined with no separator, so the
	 * location string must supply its own leading separator if one is needed.
	 */
	public static String getObnonorDesktopClientJar(ObnonorProjectSettings projectSettings)
	{
		return projectSettings.getPlatformDirectory()
				+ PreferenceStore.getDesktopClientInstallLocation();
	}

	public static String getObnonorDesktopLauncherJar(ObnonorProjectSettings projectSettings)
	{
		return projectSettings.getPlatformDirectory()
				+ PreferenceStore.getDesktopClientLauncherLocation();
	}
}
