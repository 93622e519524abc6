package com.obnonor.tests.wtp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.obnonor.common.utils.ObnonorPreferences;
import com.obnonor.tests.UI;
import com.obnonor.tests.Workspace;
import com.obnonor.wtp.utils.ObnonorLaunchable;
import com.obnonor.wtp.utils.ObnonorModuleArtifact;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IWorkbenchWindowPulldownDelegate2;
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
		// the server the user made with Run on Server and kept as the module's own
		port = Wtp.freePort();
		ServerWorkingCopy wc = (ServerWorkingCopy) ServerCore.findServerType("org.eclipse.jst.server.tomcat.55")
				.createServer(null, null, (org.eclipse.wst.server.core.IRuntime) null, new NullProgressMonitor());
		wc.setHost("localhost");
		wc.setAttribute("port", port);
		server = wc.save(true, new NullProgressMonitor());
		ServerCore.setDefaultServer(ServerUtil.getModule(project), server, new NullProgressMonitor());
	}

	@AfterClass
	public static void stopServer() {
		Wtp.restore(perspective);
		if (server != null)
			server.stop(true);
	}

	/**
	 * J39: Run on the project starts its server, publishes it and runs the client against it, which
	 * gets the start page from the server and shows it.
	 */
	@Test
	public void runStartsTheServerAndTheClientOnIt() throws Exception {
		Wtp.select(project);
		List<String> dialogs = Wtp.watchDialogs();
		Wtp.runOnProject("com.obnonor.wtp.actions.Run", project);
		// the server's log of the requests it answers
		StringBuffer served = new StringBuffer();
		assertTrue(UI.waitFor(() -> process("org.eclipse.jst.server.tomcat.core.launchConfigurationType") != null, 90000));
		process("org.eclipse.jst.server.tomcat.core.launchConfigurationType").getStreamsProxy().getOutputStreamMonitor().addListener((text, monitor) -> served.append(text));
		assertTrue(UI.waitFor(() -> process("com.obnonor.designer.launchers.ObnonorClientLaunchConfigurationType") != null, 90000));
		assertEquals("[]", Wtp.stopWatching(dialogs).toString());
		assertEquals(IServer.STATE_STARTED, server.getServerState());
		IProcess client = process("com.obnonor.designer.launchers.ObnonorClientLaunchConfigurationType");
		String command = client.getAttribute(IProcess.ATTR_CMDLINE);
		assertTrue(command, command.contains("com.obnonor.client.applet.ClientPanel"));
		assertTrue(command, command.contains("-server http://localhost:" + port));
		assertTrue(command, command.contains("-appcontext /RunApp"));
		assertTrue(served.toString(), UI.waitFor(() -> served.toString().contains("GET /RunApp/java-index.xal 200"), 30000));
		UI.waitFor(client::isTerminated, 2000);
		assertFalse(client.getStreamsProxy().getErrorStreamMonitor().getContents(), client.isTerminated());
		client.terminate();
	}

	/** J39: the Run pull-down of the toolbar offers the client, debug and browser launches of the selected application. */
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
		assertEquals("[Run, Debug, Run in Browser, , Obnonor Server Management Console, , Configure Launch Settings, , Run Through TCP/IP Monitor]",
				texts.toString());
		assertEquals("Default Obnonor Client", menu.getItem(0).getMenu().getItem(0).getText());
		assertEquals("Default Web Browser", menu.getItem(2).getMenu().getItem(0).getText());
		menu.dispose();
	}

	/** J40, J42: Run in Browser publishes the application and opens its start page on the server in the browser. */
	@Test
	public void runInBrowserOpensTheStartPageThatTheServerServes() throws Exception {
		String url = openedInBrowser("com.obnonor.wtp.actions.RunInBrowser", project);
		assertTrue(url, url.startsWith(ObnonorPreferences.getObnonorServerAddress() + ":" + port + "/RunApp/index.jsp"));
		assertTrue(url, String.valueOf(Wtp.get(url)).contains("<title>Obnonor Application</title>"));
	}

	/** J39, J40: Obnonor Server Management Console on the application's module of its server opens the console page under the application's context, which the server serves. */
	@Test
	public void managementConsoleOpensThePageUnderTheContext() throws Exception {
		IModule[] modules = { ServerUtil.getModule(project) };
		String url = openedInBrowser("com.obnonor.wtp.actions.ServicesPage", new IServerModule() {
			public IServer getServer() {
				return server;
			}

			public IModule[] getModule() {
				return modules;
			}
		});
		assertEquals(ObnonorPreferences.getObnonorServerAddress() + ":" + port + "/RunApp/obnonor/manage/index.jsp", url);
		assertNotNull(url, Wtp.get(url));
	}

	/** The address that the menu action of the id on the selected object opens in the browser of the help system's settings. */
	private static String openedInBrowser(String actionId, Object selected) throws Exception {
		// the browser: a script that keeps the address it is given
		File dir = Files.createTempDirectory("browser").toFile();
		File opened = new File(dir, "opened.txt");
		File browser = new File(dir, "browser.sh");
		Wtp.write(browser, "#!/bin/sh\necho \"$1\" > " + opened.getAbsolutePath() + "\n");
		browser.setExecutable(true);
		InstanceScope.INSTANCE.getNode("org.eclipse.help.base").put("custom_browser_path", browser.getAbsolutePath() + " %1");
		InstanceScope.INSTANCE.getNode("org.eclipse.help.base").put("default_browser", "org.eclipse.help.base.custombrowser");

		List<String> dialogs = Wtp.watchDialogs();
		Wtp.runOnProject(actionId, selected);
		assertTrue(UI.waitFor(() -> opened.length() > 0, 90000));
		assertEquals("[]", Wtp.stopWatching(dialogs).toString());
		return new String(Files.readAllBytes(opened.toPath())).trim();
	}

	/** J42: the server core finds the Obnonor artifact of the project, its launchable and the Obnonor client for it. */
	@Test
	public void serverCoreRunsTheProjectThroughTheObnonorClient() throws Exception {
		IFile page = project.getFile("WebContent/index.jsp");
		ObnonorModuleArtifact artifact = null;
		for (IModuleArtifact found : ServerPlugin.getModuleArtifacts(page))
			if (found instanceof ObnonorModuleArtifact)
				artifact = (ObnonorModuleArtifact) found;
		assertNotNull(artifact);
		IModule module = artifact.getModule();
		assertEquals(ServerUtil.getModule(project), module);
		assertEquals(page, artifact.getInitFile());
		Object launchable = null;
		for (ILaunchableAdapter adapter : ServerPlugin.getLaunchableAdapters())
			if (launchable == null)
				launchable = adapter.getLaunchable(server, artifact);
		assertTrue(launchable instanceof ObnonorLaunchable);
		assertTrue(ServerPlugin.findClient("com.obnonor.wtp.client").supports(server, launchable, "run"));
	}

	/** The first process of a launch of the type. */
	private static IProcess process(String type) {
		for (ILaunch launch : DebugPlugin.getDefault().getLaunchManager().getLaunches()) {
			try {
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
