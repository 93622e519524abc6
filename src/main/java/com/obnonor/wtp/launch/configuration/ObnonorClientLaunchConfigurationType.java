package com.obnonor.wtp.launch.configuration;

import com.obnonor.common.natures.ObnonorProject;
import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.servers.ServerUtils;
import com.obnonor.common.utils.IDEHelper;
import com.obnonor.common.utils.PluginPreferenceStore;
import com.obnonor.common.utils.SafeMessageDialog;
import com.obnonor.common.wtp.xml.WebToolsProjectInfoParser;
import com.obnonor.common.xml.ClientConfigurationParser;
import com.obnonor.common.xml.XmlParser;
import com.obnonor.designer.ObnonorDesignerPlugin;
import com.obnonor.studio.log.LogFactory;
import com.obnonor.wtp.launch.util.LaunchHelper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTabGroup;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.launching.ExecutionArguments;
import org.eclipse.jdt.launching.IVMInstall;
import org.eclipse.jdt.launching.IVMRunner;
import org.eclipse.jdt.launching.VMRunnerConfiguration;
import org.eclipse.wst.server.core.IServer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The ObnonorClientLaunchConfigurationType is the launch configuration type 
 * designed to represent the run/debug configuration for the obnonor client. 
 */

public class ObnonorClientLaunchConfigurationType extends
		AbstractObnonorLaunchConfigurationType {

	/**
	 * Builds the client classpath and program arguments and hands them to the VM runner for the
	 * given mode. The monitor is split into 3 units, but only 2 are reported as worked before the
	 * runner is called.
	 */
	public void launchApp(ILaunchConfiguration configuration, String mode,
			ILaunch launch, IProgressMonitor monitor, IProject project)
			throws CoreException {

		if (monitor == null) {
			monitor = new NullProgressMonitor();
		}

		monitor.beginTask("Launching " + configuration.getName(), 3); //$NON-NLS-1$
		// check for cancellation
		if (monitor.isCanceled()) {
			return;
		}

		monitor.subTask("Verifying launch attributes..."); //$NON-NLS-1$

		// The runner comes from the VM install for this mode, so the run and debug modes get
		// different runners from the same configuration.
		IVMInstall install = verifyVMInstall(configuration);
		IVMRunner runner = install.getVMRunner(mode);
		File workingDir = verifyWorkingDirectory(configuration);
		String workingDirName = null;
		if (workingDir != null) {
			workingDirName = workingDir.getAbsolutePath();
		}

		String pgmArgs = getProgramArguments(configuration);
		String vmArgs = getVMArguments(configuration);
		ExecutionArguments execArgs = new ExecutionArguments(vmArgs, pgmArgs);
		Map vmAttributesMap = getVMSpecificAttributesMap(configuration);

		// Classpath
		String[] classpath = getClasspath(configuration);

		// update the java build path with the
		// nfcs for the different project types
		if (project != null) {
			ObnonorProject nwProject = ObnonorProject.create(project);

			// Client project entries come first, then the framework jars. Changing this order
			// changes which class wins when two entries define the same name.
			classpath = LaunchHelper.appendClientClassPath(classpath,
					nwProject);
			
			 // The plain nfc and its plugins are added only without jRex support. With jRex, four
			 // jRex jars are added in their place.
			 if (!nwProject.getObnonorProjectSettings().getjRexSupport()) {
				 // add the nfc
				 classpath = LaunchHelper.appendToClassPath(classpath, PluginPreferenceStore.
							 getNfcFileLocation(nwProject));

				 classpath = LaunchHelper.addPluginsToClasspath(classpath, nwProject);
			
			 } else {
				 // add the jRex nfc
				 classpath = LaunchHelper.appendToClassPath(classpath, PluginPreferenceStore.
							 getJRexNfcFileLocation(nwProject));

				 // add the jRex data nfc
				 classpath = LaunchHelper.appendToClassPath(classpath, PluginPreferenceStore.
							 getJRexDataFileLocation(nwProject));

				 // add the jRex ognl nfc
				 classpath = LaunchHelper.appendToClassPath(classpath, PluginPreferenceStore.
							 getJRexOgnlFileLocation(nwProject));

				 // add the jRex validation nfc
				 classpath = LaunchHelper.appendToClassPath(classpath, PluginPreferenceStore.
							 getJRexValidationFileLocation(nwProject));
			 }

		}

		// the project's settings, read once; empty for no project, so the client jars come from the
		// platform directory of the preferences
		ObnonorProjectSettings settings = new ObnonorProjectSettings(project);

		// add the corresponding images nfc
		classpath = LaunchHelper.appendToClassPath(classpath,
				settings.getObnonorClientImagesJar());

		// append clientJar
		if (project != null) {
			// The project wrapper is created again here. With jRex support on a project at version
			// 4.5.0 or later, the jRex client jar replaces the standard client jar.
			ObnonorProject nwProject = ObnonorProject.create(project);

			if (nwProject.getObnonorProjectSettings().getjRexSupport() &&
                nwProject.getObnonorProjectSettings().compareVersion("4","5","0") >= 0) {

				classpath = LaunchHelper.appendToClassPath(classpath, PluginPreferenceStore.
						getJRexClientFileLocation(nwProject));	

			} else {

				classpath = LaunchHelper.appendToClassPath(classpath,
						ObnonorProjectSettings.getInstance(project).getObnonorClientJar());

			}
		} else {

			// With no project, the standard client jar is still added, from the empty settings.
			classpath = LaunchHelper.appendToClassPath(classpath,
					settings.getObnonorClientJar());

		}

		// Add the client main
		String client_main = PluginPreferenceStore.getObnonorClientMainClass();

		VMRunnerConfiguration vmrConfig = new VMRunnerConfiguration(client_main,
				classpath);

		// A null result means no context could be found and the user has already been told, so the
		// launch stops quietly.
		String[] programArgs = getClientProgramArguments(project, settings, execArgs
				.getProgramArgumentsArray(), configuration);
		if (programArgs == null) {
			return;
		}
		vmrConfig.setProgramArguments(programArgs);
		vmrConfig.setVMArguments(execArgs.getVMArgumentsArray());
		vmrConfig.setWorkingDirectory(workingDirName);
		vmrConfig.setVMSpecificAttributesMap(vmAttributesMap);

		// Bootpath
		vmrConfig.setBootClassPath(getBootpath(configuration));

		// check for cancellation
		if (monitor.isCanceled()) {
			return;
		}

		// stop in main
		prepareStopInMain(configuration);

		monitor.worked(1);

		// set the default source locator if required
		monitor.subTask("Creating source locator..."); //$NON-NLS-1$
		setDefaultSourceLocator(launch, configuration);
		monitor.worked(1);

		// Launch the configuration
		runner.run(vmrConfig, launch, monitor);

		// check for cancellation
		if (monitor.isCanceled()) {
			return;
		}

		monitor.done();
	}

	/***************************************************************************
	 * Startup parameters for client
	 * 
	 * @param project
	 * @param settings the project's settings, as launchApp read them
	 * @param args
	 * @param configuration
	 * @return the client arguments, or null if no context is defined
	 * @throws CoreException
	 */
	private String[] getClientProgramArguments(IProject project, ObnonorProjectSettings settings, String[] args,
			ILaunchConfiguration configuration) throws CoreException {

		// Empty defaults mean that when the project wrapper is null and no custom URL is used, the
		// missing-context check below stops the launch.
		String appContext = "";
		String initialURL = "";

		ObnonorProject nwProject = ObnonorProject.create(project);

		// add the existing parameters
		Vector v = new Vector();

		// User program arguments go first, so the client switches added after them follow the
		// user's own.
		if (args != null) {
			for (int i = 0; i < args.length; i++) {
				v.add(args[i]);
			}
		}

		// A custom URL also replaces the project's app context. An empty custom context is
		// rejected by the check below.
		if (configuration.getAttribute("use_custom_url", false)) {

			initialURL = configuration.getAttribute("custom_url", "");
			appContext = configuration.getAttribute("custom_app_context", "");

		} else {

			if (nwProject != null) {
				initialURL = nwProject.getApplicationURL();
				WebToolsProjectInfoParser infoParser = new WebToolsProjectInfoParser(
						project);
				appContext = infoParser.getContextName();
			}
		}

		// The "-server" switch is added before the context check, but the list is thrown away if
		// that check fails.
		v.add("-server");

		if (appContext == null || appContext.length() == 0) {
			SafeMessageDialog
					.errorMessage(
							"Obnonor Studio - Context not defined",
							"This application does not have a context defined and will not be launched.\nCheck the application's properties to make sure a context has been set.");
			return null;
		}

		String host = _serverHost;
		String port = ObnonorDesignerPlugin
				.getObnonorStartPort(_serverPort);
		String serverURL = host + ":" + port;

		v.add(serverURL);

		int compare = settings.compareVersion("4", "2", "0");
		boolean jRexSupport = settings.getjRexSupport();

		// Projects at version 4.2.0 or later without jRex fetch their parameters from the running
		// server. Older projects read them from the client XML. jRex projects get only the two
		// fixed tag-map files.
		if (compare >= 0 && jRexSupport == false) {

			getPost42LaunchParameters(v, serverURL, appContext);

		} else if (jRexSupport == false) {

			getPre42LaunchParameters(v, nwProject, configuration);

		} else {
			v.add("-client-tag-mappings/tag-map-file0");
			v.add("dataPlugin.xml");

			v.add("-client-tag-mappings/tag-map-file1");
			v.add("validationPlugin.xml");
		}

		// The initial page is passed only when it has non-blank text.
		if (initialURL != null && initialURL.trim().length() > 0) {
			v.add("-initialPage");
			v.add(initialURL);
		}

		v.add("-appcontext");
		v.add(appContext);

		v.add("-debug-keys-enabled");
		v.add("true");

		v.add("-persistent-connection-ping-interval");
		v.add(PluginPreferenceStore.getPersistentConnectionPingInterval());

		if (nwProject != null) {
			String appType = nwProject.getApplicationType();

			if (appType != null) {
				v.add("-application-type");
				v.add(appType);
			}
		}

		
		// The location and size switches are appended last, after every other switch.
		LaunchHelper.getLocationAndSizeArguments(v, configuration);
		

		// rebuild the array
		String[] result = new String[v.size()];
		v.copyInto(result);

		return result;
	}

	/***************************************************************************
	 * Launches the Obnonor client
	 * 
	 * @param debug
	 * @param project
	 * @param server
	 */
	public static void runObnonorClientApplication(boolean debug,
			IProject project, IServer server) {
		// Every failure in this method is logged and shown rather than thrown, so callers get no
		// exception.
		try {
			if (project == null) {
				project = IDEHelper.getActiveProject();
			}

			if (project == null) {
				SafeMessageDialog
						.errorMessage("Obnonor Studio - Client Launch Failed",
								"The obnonor client failed to launch because no project was selected.");
				return;
			}

			// Only Java platform and Java toolkit projects are launched. Any other project returns
			// without a message.
			if (!ObnonorProject.isJavaPlatformProject(project)
					&& !ObnonorProject.isJavaToolkitProject(project)) {
				return;
			}

			ILaunchManager manager = DebugPlugin.getDefault()
					.getLaunchManager();
			ILaunchConfigurationType type = manager
					.getLaunchConfigurationType("com.obnonor.designer.launchers.ObnonorClientLaunchConfigurationType");

			ILaunchConfigurationWorkingCopy wc = type.newInstance(null,
					manager.generateUniqueLaunchConfigurationNameFrom("Default Obnonor Client"));

			// With a server, the server object is stored as the "deployed_server" attribute;
			// setAttributes replaces all attributes, so it comes before the defaults and the project.
			if (server != null) {
				Map attributes = new HashMap();
				attributes.put("deployed_server", server);
				wc.setAttributes(attributes);
			}

			AbstractLaunchConfigurationTabGroup tabGroup = new ObnonorClientConfigurationTabGroup();
			// The tab group is used only to write its defaults into the new working copy before
			// the overrides below.
			tabGroup.createTabs(null, "");
			tabGroup.setDefaults(wc);

			// The project is pinned by name, so the launch runs this project, not the active one.
			wc.setAttribute("use_selected_project", false);
			wc.setAttribute("use_project_name", true);
			wc.setAttribute("project_name", project.getName());

			LaunchHelper.launchObnonorClient(wc.getWorkingCopy(), debug,
					project);
		} catch (Exception e) {
			LogFactory.getLog(LaunchHelper.class.getName())
					.exception("The obnonor client failed to launch.", e, true);
		}
	}

	public static void runObnonorClientApplication(boolean debug,
			IProject project) {
		runObnonorClientApplication(debug, project, null);
	}

	/***************************************************************************
	 * Used by versions prior to 4.2
	 * 
	 * @param v
	 * @param nwProject
	 * @param configuration
	 * @throws CoreException
	 */
	public static void getPre42LaunchParameters(Vector<String> v,
			ObnonorProject nwProject, ILaunchConfiguration configuration)
			throws CoreException {

		// Fallback values are sent when there is no project or the XML has no setting: no
		// persistent connection and a white background.
		String persistantConnection = "false";
		String bgcolor = "#ffffff";

		if (nwProject != null) {

			// handle tags
			Vector tagMapFiles = ClientConfigurationParser
					.getTagMappingFiles(nwProject.getClientXmlDocument());

			for (int i = 0; i < tagMapFiles.size(); i++) {
				String mapFile = (String) tagMapFiles.elementAt(i);

				if (mapFile != null && mapFile.length() != 0) {
					// The suffix is the index in the parsed list, so skipping empty entries leaves
					// gaps. For example, files "a", "", "b" give -tag-map-file-0 and
					// -tag-map-file-2.
					v.add("-tag-map-file-" + i);
					v.add(mapFile);
				}
			}

			// handle style sheets
			Vector ssFiles = ClientConfigurationParser
					.getStylesheetFiles(nwProject.getClientXmlDocument());

			for (int i = 0; i < ssFiles.size(); i++) {
				String styleSheet = (String) ssFiles.elementAt(i);

				if (styleSheet != null && styleSheet.length() != 0) {
					v.add("-style-sheet-" + i);
					v.add(styleSheet);
				}
			}

			// handle default style sheet
			String defSheet = ClientConfigurationParser
					.getDefaultStylesheetFiles(nwProject.getClientXmlDocument());

			if (defSheet != null) {
				v.add("-default-style-sheet");
				v.add(defSheet);
			}

		}

		if (nwProject != null) {
			// This call can create a progress handler element in the project's client document
			// while only reading a colour.
			Element pgBar = ClientConfigurationParser
					.getOrCreateProgressHandler(nwProject.getClientXmlDocument());

			String colorVal = XmlParser.getStringValue(pgBar, "background-color");

			if (colorVal != null && !colorVal.trim().equals("")) {
				bgcolor = colorVal;
			}
		}

		// The attribute key is spelled "ovverride_project_settings", and the launch method below
		// writes the same spelling. Both must stay identical.
		boolean override = configuration.getAttribute(
				"ovverride_project_settings", false);

		if (override) {
			persistantConnection = ""
					+ configuration.getAttribute("persistent_connection", false);
		} else {

			if (nwProject != null) {
				Element configElem = ClientConfigurationParser
						.getDefaultSessionConfiguration(nwProject
								.getClientXmlDocument());

				if (configElem != null) {

					boolean pConn = ClientConfigurationParser
							.getPersistantConnection(nwProject
									.getClientXmlDocument(), configElem);
					persistantConnection = "" + pConn;
				}
			}
		}

		v.add("-persistent-connection");
		v.add("" + persistantConnection);

		v.add("-bgcolor");
		v.add("" + bgcolor);

	}

	/***************************************************************************
	 * The client switched over to a new XML format for parameters
	 * 
	 * @param v -
	 *            vector of current arguments
	 * @param serverUrl -
	 *            the base url
	 * @param appContext -
	 *            the context of the application
	 */
	public static void getPost42LaunchParameters(Vector<String> v, String serverUrl,
			String appContext) {

		// get the XML document from the server
		Document paramDocument = ServerUtils.getClientParameters(serverUrl,
				appContext);

		if (paramDocument == null) {
			return;
		}

		// Each element child of the root becomes a "-name value" pair in document order. Text and
		// comment nodes are skipped.
		NodeList nodeList = paramDocument.getDocumentElement().getChildNodes();

		for (int i = 0; i < nodeList.getLength(); i++) {
			Node node = nodeList.item(i);

			if (node instanceof Element) {
				Element element = (Element) node;
				String name = element.getAttribute("name");
				String value = element.getAttribute("value");

				name = "-" + name;

				// Values are adjusted for the current OS before they are added to the argument
				// list.
				value = handleSpecialCommandLineValue(value);

				v.addElement(name);
				v.addElement(value);
			}
		}

	}

	/***************************************************************************
	 * Some commandline parameters have special values. For instance, an image
	 * path with no value would return an empty string. The client needs this
	 * value to be two double quotes in Windows.
	 * 
	 * @param value
	 * @return the value to pass on the command line
	 */
	private static String handleSpecialCommandLineValue(String value) {

		String result = value;

		// Changes apply only on Windows. A blank value becomes two double quotes and "*" becomes
		// '*'. On other systems the value is passed through unchanged.
		if (System.getProperty("os.name").startsWith("Win")) {

			// convert ""
			if (value == null || value.trim().length() == 0) {
				result = "\"\"";
			}

			// convert '*'
			else if (value.equals("*")) {
				result = "'" + value + "'";
			}
		}

		return result;
	}

	/**
	 * Builds a throwaway configuration that uses the given URL and context. It forces the override
	 * of project settings so the persistentConnection flag is the one used.
	 */
	public static void runObnonorClientApplication(boolean debug,
			IJavaProject javaProject, String url, String appContext,
			boolean bConsoleLogging, boolean bErrorLogging,
			boolean persistantConnection) {

		ILaunchManager manager = DebugPlugin.getDefault().getLaunchManager();
		ILaunchConfigurationType type;

		try {
			type = manager
					.getLaunchConfigurationType("com.obnonor.designer.launchers.ObnonorClientLaunchConfigurationType");

			ILaunchConfigurationWorkingCopy wc = type.newInstance(null,
					manager.generateUniqueLaunchConfigurationNameFrom("Default Obnonor Client"));

			// create the tab delegate
			AbstractLaunchConfigurationTabGroup tabGroup = new ObnonorClientConfigurationTabGroup();
			tabGroup.createTabs(null, "");
			tabGroup.setDefaults(wc);

			wc.setAttribute("use_selected_project", false);
			wc.setAttribute("use_project_name", false);
			wc.setAttribute("use_custom_url", true);

			wc.setAttribute("custom_app_context", appContext);
			wc.setAttribute("project_name", javaProject.getProject().getName());
			wc.setAttribute("custom_url", url);
			wc.setAttribute("ovverride_project_settings", true);
			wc.setAttribute("persistent_connection", persistantConnection);

			// launch the client
			LaunchHelper
					.launchObnonorClient(wc.getWorkingCopy(), debug, javaProject
							.getProject());

		} catch (Exception e) {

			LogFactory.getLog(LaunchHelper.class.getName())
					.exception("The obnonor client failed to launch.", e, true);

		}

	}

}
