package com.obnonor.tests.wtp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.obnonor.common.ui.editors.ApplicationOverviewInput;
import com.obnonor.common.utils.ObnonorPreferences;
import com.obnonor.tests.UI;
import com.obnonor.tests.Workspace;
import com.obnonor.wtp.launch.configuration.ObnonorBrowserLaunchConfigurationType;
import com.obnonor.wtp.utils.ObnonorLaunchable;
import com.obnonor.wtp.utils.ObnonorModuleArtifact;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.ICoreRunnable;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IWorkbenchWindowPulldownDelegate2;
import org.eclipse.ui.forms.widgets.ImageHyperlink;
import org.eclipse.ui.ide.IDE;
import org.eclipse.wst.server.core.IModule;
import org.eclipse.wst.server.core.IModuleArtifact;
import org.eclipse.wst.server.core.IServer;
import org.eclipse.wst.server.core.ServerCore;
import org.eclipse.wst.server.core.ServerUtil;
import org.eclipse.wst.server.core.internal.ILaunchableAdapter;
import org.eclipse.wst.server.core.internal.ServerPlugin;
import org.eclipse.wst.server.core.internal.ServerWorkingCopy;
import org.eclipse.wst.server.ui.IServerModule;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Running the application: its server (the stand-in Tomcat host, a process on this machine) and the client or browser. */
public class RunApplicationTest {

	private static IProject project;
	private static IServer server;
	private static int port;

	private static String perspective;

	@BeforeClass
	public static void applicationAndItsServer() throws Exception {
		perspective = Wtp.perspective();
		project = Wtp.createApplication("RunApp", Workspace.platform());
		// the server the user made with Run on Server, holding the application, and kept as the module's own
		port = Wtp.freePort();
		// A Tomcat 5.5 server with no runtime, made as a working copy so its host, port and
		// modules can be set before saving.
		ServerWorkingCopy wc = (ServerWorkingCopy) ServerCore.findServerType("org.eclipse.jst.server.tomcat.55")
				.createServer(null, null, (org.eclipse.wst.server.core.IRuntime) null, new NullProgressMonitor());
		wc.setHost("localhost");
		wc.setAttribute("port", port);
		// Adds the application's module and removes none.
		ServerUtil.modifyModules(wc, new IModule[] { ServerUtil.getModule(project) }, new IModule[0], new NullProgressMonitor());
		server = wc.save(true, new NullProgressMonitor());
		// The module's default server, so a run of the project uses this server.
		ServerCore.setDefaultServer(ServerUtil.getModule(project), server, new NullProgressMonitor());
	}

	@AfterClass
	public static void stopServer() {
		Wtp.restore(perspective);
		// Null when setup failed before the server was saved.
		if (server != null)
			server.stop(true);
	}

	/**
	 * Run on the application's module of its server (Servers view), with another application's
	 * file in the editor, starts the server, publishes the application and runs the client of the
	 * module's project against it, which gets the start page from the server and shows it.
	 */
	@Test
	public void runOnTheModuleStartsTheServerAndTheClientOfItsProject() throws Exception {
		IFile other = Workspace.application("Kiosk").getFile("notes.txt");
		// An editor on another application's file, so the run has to take its project from the
		// module, not from the editor.
		Workspace.write(other, "Kiosk\n");
		// the editor shows the other application's file alone, not the start page the new application opened
		UI.window().getActivePage().closeAllEditors(false);
		IDE.openEditor(UI.window().getActivePage(), other);
		List<String> dialogs = Wtp.watchDialogs();
		Wtp.runOnProject("com.obnonor.wtp.actions.Run", module());
		// the server's log of the requests it answers
		StringBuffer served = new StringBuffer();
		// Up to 90 s for the server's process to appear.
		assertTrue(UI.waitFor(() -> process("org.eclipse.jst.server.tomcat.core.launchConfigurationType") != null, 90000));
		// Only output written after the listener is added is kept.
		process("org.eclipse.jst.server.tomcat.core.launchConfigurationType").getStreamsProxy().getOutputStreamMonitor().addListener((text, monitor) -> served.append(text));
		IProcess client = client(dialogs);
		assertEquals(IServer.STATE_STARTED, server.getServerState());
		String command = client.getAttribute(IProcess.ATTR_CMDLINE);
		assertTrue(command, command.contains("com.obnonor.client.applet.ClientPanel"));
		assertTrue(command, command.contains("-server http://localhost:" + port));
		assertTrue(command, command.contains("-appcontext /RunApp"));
		// The start page, answered with status 200, within 30 s.
		assertTrue(served.toString(), UI.waitFor(() -> served.toString().contains("GET /RunApp/java-index.xal 200"), 30000));
		// The client may not have ended within 2 s; its error output is the message when it has.
		UI.waitFor(client::isTerminated, 2000);
		assertFalse(client.getStreamsProxy().getErrorStreamMonitor().getContents(), client.isTerminated());
		client.terminate();
		UI.window().getActivePage().closeAllEditors(false);
	}

	/** The Run application link of the Application Overview runs the client of the overview's project. */
	@Test
	public void overviewRunsTheClientOfItsProject() throws Exception {
		ApplicationOverviewInput.openApplicationOverview(project);
		List<String> dialogs = Wtp.watchDialogs();
		Event click = new Event();
		// Button 1 is the left button; the link acts on MouseUp.
		click.button = 1;
		// Only visible links, since other pages of the overview may hold a link of the same text.
		for (ImageHyperlink link : UI.find(UI.window().getShell(), ImageHyperlink.class))
			if (link.isVisible() && "Run application".equals(link.getText()))
				link.notifyListeners(SWT.MouseUp, click);
		IProcess client = client(dialogs);
		assertTrue(client.getAttribute(IProcess.ATTR_CMDLINE), client.getAttribute(IProcess.ATTR_CMDLINE).contains("-appcontext /RunApp"));
		client.terminate();
		UI.window().getActivePage().closeAllEditors(false);
	}

	/** The process of the client that the run started, once it runs, no message shown on the way. */
	private static IProcess client(List<String> dialogs) {
		assertTrue(dialogs.toString(), UI.waitFor(() -> process(CLIENT) != null, 90000));
		// No message shown between the watch and the client starting.
		assertEquals("[]", Wtp.stopWatching(dialogs).toString());
		return process(CLIENT);
	}

	/** The Run pull-down of the toolbar offers the client, debug and browser launches of the selected application. */
	@Test
	public void runPulldownOffersTheLaunchesOfTheApplication() throws Exception {
		Wtp.select(project);
		IWorkbenchWindowPulldownDelegate2 pulldown = (IWorkbenchWindowPulldownDelegate2) Wtp.action("org.eclipse.ui.actionSets",
				"com.obnonor.arex.actions.RunMenuActionHandler")[0];
		pulldown.init(UI.window());
		Menu menu = pulldown.getMenu(UI.window().getShell());
		List<String> texts = new ArrayList<String>();
		for (MenuItem item : menu.getItems())
			texts.add(item.getText());
		// The empty strings are the separators between the groups.
		assertEquals("[Run, Debug, Run in Browser, , Obnonor Server Management Console, , Configure Launch Settings, , Run Through TCP/IP Monitor]",
				texts.toString());
		// The first entry of each submenu is its default launch.
		assertEquals("Default Obnonor Client", menu.getItem(0).getMenu().getItem(0).getText());
		assertEquals("Default Web Browser", menu.getItem(2).getMenu().getItem(0).getText());
		// Disposed here since nothing else owns this menu.
		menu.dispose();
	}

	/** Run in Browser publishes the application and opens its start page on the server in the browser. */
	@Test
	public void runInBrowserOpensTheStartPageThatTheServerServes() throws Exception {
		String url = openedInBrowser(m -> Wtp.runOnProject("com.obnonor.wtp.actions.RunInBrowser", project));
		// startsWith, since more may follow the start page in the address.
		assertTrue(url, url.startsWith(ObnonorPreferences.getObnonorServerAddress() + ":" + port + "/RunApp/index.jsp"));
		// String.valueOf turns no answer into "null", so the assertion fails instead of throwing.
		assertTrue(url, String.valueOf(Wtp.get(url)).contains("<title>Obnonor Application</title>"));
	}

	/** Obnonor Server Management Console on the application's module of its server opens the console page under the application's context, which the server serves. */
	@Test
	public void managementConsoleOpensThePageUnderTheContext() throws Exception {
		String url = openedInBrowser(m -> Wtp.runOnProject("com.obnonor.wtp.actions.ServicesPage", module()));
		assertEquals(ObnonorPreferences.getObnonorServerAddress() + ":" + port + "/RunApp/obnonor/manage/index.jsp", url);
		assertNotNull(url, Wtp.get(url));
	}

	/** The application's module of its server, as the Servers view shows it. */
	private static IServerModule module() {
		IModule[] modules = { ServerUtil.getModule(project) };
		// Gives the Run and console actions the same server and module that the Servers view
		// holds.
		return new IServerModule() {
			public IServer getServer() {
				return server;
			}

			public IModule[] getModule() {
				return modules;
			}
		};
	}

	/**
	 * "Use this URL to launch client" with overridden server settings, which names no project, runs the
	 * client against that server, context and page with the client of the preferences' platform, and the browser
	 * opens the start page under that context with the page as its initial page.
	 */
	@Test
	public void customUrlRunsTheClientAndTheBrowserWithoutAProject() throws Exception {
		// The custom URL settings name no project, so the client runs without one.
		ILaunch launch = customUrl(CLIENT).launch(ILaunchManager.RUN_MODE, null);
		String command = launch.getProcesses()[0].getAttribute(IProcess.ATTR_CMDLINE);
		// Terminated before the assertions, so a failure leaves no client running.
		launch.terminate();
		assertTrue(command, command.contains("-server http://127.0.0.1:" + port));
		assertTrue(command, command.contains("-initialPage java-index.xal -appcontext /RunApp"));
		// The client comes from WEB-INF/client of the preferences' platform.
		assertTrue(command, command.contains(new File(Workspace.platform(), "WEB-INF/client").getPath()));
		String url = openedInBrowser(m -> customUrl("com.obnonor.designer.launchers.ObnonorBrowserLaunchConfigurationType")
				.launch(ILaunchManager.RUN_MODE, null));
		assertEquals("http://127.0.0.1:" + port + "/RunApp/index.jsp?initialPage=java-index.xal", url);
	}

	/** The browser of the launch settings opens the address also where its path holds a space. */
	@Test
	public void browserWhosePathHoldsASpaceOpensTheAddress() throws Exception {
		File dir = Files.createTempDirectory("my browser").toFile();
		File opened = new File(dir, "opened.txt");
		File browser = new File(dir, "browser.sh");
		// The file name is in single quotes because the folder's name holds a space.
		Wtp.write(browser, "#!/bin/sh\necho \"$1\" > '" + opened.getAbsolutePath() + "'\n");
		browser.setExecutable(true);
		ILaunchConfigurationWorkingCopy wc = DebugPlugin.getDefault().getLaunchManager()
				.getLaunchConfigurationType("com.obnonor.designer.launchers.ObnonorBrowserLaunchConfigurationType").newInstance(null, "RunAppBrowser");
		wc.setAttribute("use_default_browser", false);
		wc.setAttribute("browser_location", browser.getAbsolutePath());
		ObnonorBrowserLaunchConfigurationType.launchWithBrowser(wc, "http://127.0.0.1:" + port + "/RunApp/index.jsp");
		assertTrue(UI.waitFor(() -> opened.length() > 0, 10000));
		// trim drops the newline echo writes.
		assertEquals("http://127.0.0.1:" + port + "/RunApp/index.jsp", new String(Files.readAllBytes(opened.toPath())).trim());
	}

	/** A configuration of the type as its tabs write the custom URL, the overridden server and the default browser. */
	private static ILaunchConfigurationWorkingCopy customUrl(String type) throws org.eclipse.core.runtime.CoreException {
		// A configuration that is never saved, built with the attributes the launch tabs write.
		ILaunchConfigurationWorkingCopy wc = DebugPlugin.getDefault().getLaunchManager().getLaunchConfigurationType(type).newInstance(null, "RunAppURL");
		wc.setAttribute("use_default_browser", true);
		wc.setAttribute("use_selected_project", false);
		wc.setAttribute("use_custom_url", true);
		wc.setAttribute("custom_app_context", "/RunApp");
		wc.setAttribute("custom_url", "java-index.xal");
		wc.setAttribute("override_server_settings", true);
		wc.setAttribute("server_address", "http://127.0.0.1");
		// The port is kept as a string.
		wc.setAttribute("port_number", String.valueOf(port));
		return wc;
	}

	/** The address that the run opens in the browser of the help system's settings. */
	private static String openedInBrowser(ICoreRunnable run) throws Exception {
		// the browser: a script that keeps the address it is given
		File dir = Files.createTempDirectory("browser").toFile();
		File opened = new File(dir, "opened.txt");
		File browser = new File(dir, "browser.sh");
		Wtp.write(browser, "#!/bin/sh\necho \"$1\" > " + opened.getAbsolutePath() + "\n");
		browser.setExecutable(true);
		// %1 becomes the address, so the script gets it as $1.
		InstanceScope.INSTANCE.getNode("org.eclipse.help.base").put("custom_browser_path", browser.getAbsolutePath() + " %1");
		// Makes the help system use the custom browser above.
		InstanceScope.INSTANCE.getNode("org.eclipse.help.base").put("default_browser", "org.eclipse.help.base.custombrowser");

		List<String> dialogs = Wtp.watchDialogs();
		run.run(null);
		// Up to 90 s, since the run may first start and publish to the server.
		assertTrue(UI.waitFor(() -> opened.length() > 0, 90000));
		assertEquals("[]", Wtp.stopWatching(dialogs).toString());
		// trim drops the newline echo writes.
		return new String(Files.readAllBytes(opened.toPath())).trim();
	}

	/** The server core finds the Obnonor artifact of the project, its launchable and the Obnonor client for it. */
	@Test
	public void serverCoreRunsTheProjectThroughTheObnonorClient() throws Exception {
		IFile page = project.getFile("WebContent/index.jsp");
		ObnonorModuleArtifact artifact = artifact(page);
		assertNotNull(artifact);
		IModule module = artifact.getModule();
		assertEquals(ServerUtil.getModule(project), module);
		assertEquals(page, artifact.getInitFile());
		Object launchable = launchable(artifact);
		assertTrue(launchable instanceof ObnonorLaunchable);
		assertTrue(ServerPlugin.findClient("com.obnonor.wtp.client").supports(server, launchable, "run"));
		// a class under src is not in the web folder: the client says so instead of running it
		IFile source = project.getFile("src/Refused.java");
		source.create(new java.io.ByteArrayInputStream("class Refused {}".getBytes()), true, null);
		List<String> dialogs = Wtp.watchDialogs();
		ServerPlugin.findClient("com.obnonor.wtp.client").launch(server, launchable(artifact(source)), "run", null);
		List<String> seen = Wtp.stopWatching(dialogs);
		// Exactly one message, which says the file is not in the web folder.
		assertTrue(seen.toString(), seen.size() == 1 && seen.get(0).contains("it is not in the web folder"));
	}

	/** The Obnonor module artifact that the server core's module artifact adapters find for the file. */
	private static ObnonorModuleArtifact artifact(IFile file) {
		ObnonorModuleArtifact artifact = null;
		// When several adapters give an Obnonor artifact, the last one found is kept.
		for (IModuleArtifact found : ServerPlugin.getModuleArtifacts(file))
			if (found instanceof ObnonorModuleArtifact)
				artifact = (ObnonorModuleArtifact) found;
		return artifact;
	}

	/** The launchable of the first launchable adapter that has one for the artifact on the server. */
	private static Object launchable(IModuleArtifact artifact) throws Exception {
		Object launchable = null;
		for (ILaunchableAdapter adapter : ServerPlugin.getLaunchableAdapters())
			if (launchable == null)
				launchable = adapter.getLaunchable(server, artifact);
		return launchable;
	}

	/**
	 * The launch configuration type of the Obnonor client.
	 */
	private static final String CLIENT = "com.obnonor.designer.launchers.ObnonorClientLaunchConfigurationType";

	/** The first process of a running launch of the type. */
	private static IProcess process(String type) {
		for (ILaunch launch : DebugPlugin.getDefault().getLaunchManager().getLaunches()) {
			try {
				// A launch may have no configuration; one whose type is gone throws, and is
				// skipped below.
				if (launch.getLaunchConfiguration() != null && type.equals(launch.getLaunchConfiguration().getType().getIdentifier())
						&& launch.getProcesses().length > 0)
					return launch.getProcesses()[0];
			} catch (org.eclipse.core.runtime.CoreException e) {
				// a launch of a configuration that is gone
			}
		}
		return null;
	}
}
