/*
 * Drives the Ajax tooling through the workbench UI as a user would, then checks the natures,
 * files, editors, data sources, launches and upgrades it yields. A single AjaxApp project gets the
 * Ajax platform facet once before any test, and most tests share it through the static fields, so
 * files a test creates in it stay for the tests after. Helpers open wizards without blocking, find
 * their widgets by type and label, and fire SWT events so the wizards' own listeners run. Run and
 * debug tests start a Tomcat server on a free port and make the help system's browser a script
 * that writes the opened address to a file, which the test polls.
 */
package com.obnonor.tests.arex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.obnonor.arex.actions.UpgradeMenuActionHandler;
import com.obnonor.arex.editors.ArexApplicationOverview;
import com.obnonor.arex.launch.actions.ArexLaunchAction;
import com.obnonor.arex.launch.actions.RunMenuActionHandler;
import com.obnonor.arex.wizards.project.ArexPlatformSelectionPage;
import com.obnonor.common.actions.ApplicationOverviewAction;
import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.utils.ObnonorPreferences;
import com.obnonor.data.utils.DataSourceHelper;
import com.obnonor.data.wizards.datasource.ConfigDataSourceWizard;
import com.obnonor.designer.editors.ObnonorXmlEditor;
import com.obnonor.designer.wizards.data.ObnonorDataWizardDialog;
import com.obnonor.tests.UI;
import com.obnonor.tests.Workspace;
import com.obnonor.visualeditor.element.ElementModel;
import com.obnonor.visualeditor.ui.Designer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.ImageHyperlink;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.intro.IIntroManager;
import org.eclipse.ui.part.ISetSelectionTarget;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;
import org.eclipse.wst.common.project.facet.ui.ModifyFacetedProjectWizard;
import org.eclipse.wst.server.core.IModule;
import org.eclipse.wst.server.core.IServer;
import org.eclipse.wst.server.core.IServerWorkingCopy;
import org.eclipse.wst.server.core.ServerCore;
import org.eclipse.wst.server.core.ServerUtil;
import org.eclipse.wst.server.core.internal.ServerWorkingCopy;
import org.eclipse.wst.server.ui.IServerModule;
import org.junit.BeforeClass;
import org.junit.Test;

public class ArexApplicationTest {

	/**
	 * Platform folder from Workspace.platform(), set once before the tests and given again to the
	 * facet wizard by tests that make projects of their own.
	 */
	private static File platform;
	/**
	 * Project shared by most tests; open() and newJsonFileOfAPageInAFolderIsReadAsTheSource create
	 * files and a folder in it, and creating them a second time would fail.
	 */
	private static IProject project;

	/**
	 * Runs once before all tests; addFacet's page is ignored here, so if the platform folder is
	 * refused, Finish is not pressed and the tests' assertions on the project fail instead.
	 */
	@BeforeClass
	public static void ajaxApplication() throws Exception {
		// Go to the workbench from the Welcome page, as the user does before working on a project: while
		// the Welcome page (a view outside all perspectives) is the active part, the views shown (the log
		// console) go outside all perspectives too, and perspectives opened later leave their places empty
		IIntroManager intro = PlatformUI.getWorkbench().getIntroManager();
		// The Welcome page is closed only when it is showing, since closeIntro needs a non-null
		// intro part.
		if (intro.getIntro() != null)
			intro.closeIntro(intro.getIntro());
		PlatformUI.getWorkbench().showPerspective("org.eclipse.ui.resourcePerspective", UI.window());
		platform = Workspace.platform();
		// The project is written on disk with the Java and Dynamic Web Module facets, so the facet
		// wizard can add the Ajax platform on top.
		project = Fixtures.webProject("AjaxApp");
		addFacet(project, "Obnonor Ajax Platform", platform);
	}

	/**
	 * Checks the facet of the label on the Project Facets page of the project, types the platform
	 * folder on the page that follows and, if it takes the folder, presses Finish; that page.
	 */
	private static ArexPlatformSelectionPage addFacet(IProject p, String label, File dir) throws Exception {
		// The wizard works on the project's faceted working copy; pressing Finish is what applies
		// the checked facet to the project.
		WizardDialog dialog = new WizardDialog(UI.window().getShell(), new ModifyFacetedProjectWizard(ProjectFacetsManager.create(p)));
		// Without blocking, open() returns at once, so this same UI thread can drive the dialog's
		// widgets before it closes.
		dialog.setBlockOnOpen(false);
		dialog.open();
		try {
			// The first table of the dialog is taken as the facet list.
			Table facets = UI.find(dialog.getShell(), Table.class).get(0);
			// startsWith lets the label match an item whose text carries more after it; get()
			// throws when no facet matches, failing the test.
			TableItem item = Arrays.stream(facets.getItems()).filter(i -> i.getText().startsWith(label)).findFirst().get();
			item.setChecked(true);
			// setChecked alone fires no event, so the check-box click is sent too for the wizard
			// to see the facet as chosen.
			select(facets, item, SWT.CHECK);
			press(dialog, "Next");
			ArexPlatformSelectionPage page = (ArexPlatformSelectionPage) dialog.getCurrentPage();
			// The first text field of the platform page is the folder field; setText fires the
			// field's modify listeners, which validate the folder before isPageComplete is read.
			UI.find(page.getControl(), Text.class).get(0).setText(dir.getPath());
			// Finish is pressed only when the page accepts the folder, so a refused folder leaves
			// the page's error message for the caller to check.
			if (page.isPageComplete())
				press(dialog, "Finish");
			return page;
		} finally {
			// Finish closes and disposes the dialog; the check keeps close() for a dialog still
			// open, where it acts as Cancel.
			if (dialog.getShell() != null && !dialog.getShell().isDisposed())
				dialog.close();
		}
	}

	/** The item chosen, as the user clicks it (detail SWT.CHECK: its check box). */
	private static void select(Control control, Item item, int detail) {
		// The widget's selection is set before the event, so listeners that read getSelection()
		// see the same item the event names.
		if (control instanceof Table)
			((Table) control).setSelection((TableItem) item);
		else if (control instanceof Tree)
			((Tree) control).setSelection((TreeItem) item);
		Event event = new Event();
		event.item = item;
		event.detail = detail;
		// Listeners run at once on this thread, so the wizard has reacted before select returns.
		control.notifyListeners(SWT.Selection, event);
	}

	/** Presses the dialog's button of the label, as the user does. */
	private static void press(WizardDialog dialog, String label) {
		// Button texts are compared without mnemonic marks and the arrow suffix, so "&Next >"
		// matches "Next" and "&Finish" matches "Finish".
		Button button = UI.find(dialog.getShell(), Button.class).stream()
				.filter(b -> b.getText().replace("&", "").replace(" >", "").equals(label)).findFirst().get();
		// Waits up to 2 s for the button to be enabled; on timeout the failure message carries the
		// current page's error message.
		assertTrue(label + " is disabled: " + dialog.getCurrentPage().getErrorMessage(), UI.waitFor(button::isEnabled, 2000));
		button.notifyListeners(SWT.Selection, new Event());
		// Facet installs and file creation run as jobs, so up to 30 s are given for them to end
		// before the next step reads their results.
		UI.waitForJobs(30000);
	}

	/**
	 * True when the project's raw classpath has a container entry whose path equals the given
	 * string exactly.
	 */
	private static boolean hasContainer(IProject p, String path) throws Exception {
		return Arrays.stream(JavaCore.create(p).getRawClasspath())
				.anyMatch(e -> e.getEntryKind() == IClasspathEntry.CPE_CONTAINER && e.getPath().toString().equals(path));
	}

	@Test
	public void ajaxPlatformFacetInstallsThePlatform() throws Exception {
		assertTrue(project.hasNature("com.obnonor.arex.ObnonorArexProject"));
		IFile index = project.getFile("WebContent/ajax-index.html");
		assertTrue(index.exists());
		assertEquals("4.5.1.1", ObnonorProjectSettings.getInstance(project).getPlatformVersion());
		assertTrue(hasContainer(project, "com.obnonor.designer.classpath.ClasspathContainerEntry"));
		assertTrue(Arrays.stream(project.getDescription().getBuildSpec())
				.anyMatch(c -> c.getBuilderName().equals("com.obnonor.designer.ObnonorInfoGatherBuilder")));
	}

	@Test
	public void ajaxToolkitFacetInstallsTheToolkit() throws Exception {
		IProject toolkit = Fixtures.webProject("AjaxToolkit");
		addFacet(toolkit, "Obnonor Ajax Toolkit", platform);
		assertTrue(toolkit.hasNature("com.obnonor.arex.AjaxToolkitNature"));
		assertTrue(toolkit.getFile("WebContent/ajax-index.html").exists());
		assertTrue(toolkit.getFile("WebContent/java-index.html").exists());
		// The installer's log in the project is read as UTF-8 text and passed as the message, so a
		// failure shows the whole log.
		String log = new String(toolkit.getFile("obnonor-installer.txt").getContents().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(log, log.startsWith("Installing obnonor-ajax-toolkit.zip"));
	}

	@Test
	public void platformPageChecksTheFolderAndPicksTheSyntax() throws Exception {
		// A folder that does not exist is refused, so addFacet returns the page without pressing
		// Finish.
		ArexPlatformSelectionPage none = addFacet(Fixtures.webProject("AjaxNone"), "Obnonor Ajax Platform",
				new File(platform, "missing"));
		assertFalse(none.isPageComplete());
		assertEquals(none.PLATFORM_NOT_SUPPORTED, none.getErrorMessage());

		IProject dojoe = Fixtures.webProject("AjaxNew");
		// a newer platform, whose Ajax platform archive is a Dojoe one
		File newerPlatform = Workspace.platform("4.5.20.1");
		ArexPlatformSelectionPage newer = addFacet(dojoe, "Obnonor Ajax Platform", newerPlatform);
		assertTrue(newer.isNewAjaxType());
		assertTrue(dojoe.hasNature("com.obnonor.dojoe.ObnonorDojoeProject"));
	}

	@Test
	public void overviewOpensForTheAjaxApplication() throws Exception {
		IDE.openEditor(UI.window().getActivePage(), project.getFile("WebContent/ajax-index.html"));
		// The overview is expected to become the active editor, for the project of the editor
		// opened just before.
		new ApplicationOverviewAction().run(null);
		IEditorPart editor = UI.window().getActivePage().getActiveEditor();
		assertEquals("com.obnonor.arex.editors.ArexApplicationOverview", editor.getSite().getId());
		assertEquals("AjaxApp Overview", editor.getTitle());
	}

	/**
	 * Ajax: on the source page of a data source's configuration (Data view > Edit
	 * Configuration), a new Ajax MCO made with its defaults becomes the data source's source, whose
	 * object is the JSON of the MCO's .js file.
	 */
	@Test
	public void newAjaxMcoBecomesTheSourceOfADataSource() throws Exception {
		ObnonorXmlEditor editor = open(project.getFile("WebContent/orders.xal"));
		Designer designer = editor.getObnonorVisualEditor().getDesigner();
		// The data source element of the new UI file is found by its id and turned into the model
		// the configuration wizard edits.
		ElementModel orders = designer.getElementModelByFileElement(designer.getElementsByID("orders"));
		WizardDialog dialog = ajaxSource(orders, "MCO", "New Ajax MCO");
		try {
			// The MCO page's defaults are kept, so the MCO is named jsMco and its file is
			// src-js/JsMco.js, as the assertions below expect.
			press(dialog, "Next"); // the new MCO: id jsMco, file src-js/JsMco.js
			press(dialog, "Next"); // the attributes of the data source
			press(dialog, "Finish");
		} finally {
			if (dialog.getShell() != null && !dialog.getShell().isDisposed())
				dialog.close();
		}
		assertEquals("mco:jsMco", orders.getAttribute("source"));
		assertTrue(project.getFile("WebContent/src-js/JsMco.js").getLocation().toFile().isFile());
		assertEquals("src-js/JsMco.js", designer.getElementsByID("jsMco").getAttribute("src"));
		Properties read = DataSourceHelper.getObjectDataSourceProperties(orders);
		// The MESSAGE property is the failure message, so a wrong path shows what the data source
		// helper reported.
		assertEquals(read.getProperty("MESSAGE"), "/AjaxApp/WebContent/src-js/JsMco.js", read.getProperty("FILEPATH"));
		editor.getSite().getPage().closeEditor(editor, false);
	}

	/**
	 * Ajax: a new JSON file of the data source wizard, for a UI file in a folder of the web
	 * application folder, is made in the web application folder, and the Data view reads it there.
	 */
	@Test
	public void newJsonFileOfAPageInAFolderIsReadAsTheSource() throws Exception {
		// The folder is created new, so this test can run only once on the shared project.
		project.getFolder("WebContent/pages").create(true, true, null);
		ObnonorXmlEditor editor = open(project.getFile("WebContent/pages/sub.xal"));
		Designer designer = editor.getObnonorVisualEditor().getDesigner();
		ElementModel orders = designer.getElementModelByFileElement(designer.getElementsByID("orders"));
		WizardDialog dialog = ajaxSource(orders, "JSON File", "New JSON File");
		try {
			press(dialog, "Next"); // the new file, in the web application folder
			// The second text field of the new-file page is the file name; "subdata" gives the
			// file subdata.js.
			UI.find(dialog.getCurrentPage().getControl(), Text.class).get(1).setText("subdata");
			press(dialog, "Next"); // the attributes of the data source
			press(dialog, "Finish");
		} finally {
			if (dialog.getShell() != null && !dialog.getShell().isDisposed())
				dialog.close();
		}
		// The source is relative to the web application folder, not to the pages folder of the UI
		// file, as the path read back shows.
		assertEquals("subdata.js", orders.getAttribute("source"));
		Properties read = DataSourceHelper.getObjectDataSourceProperties(orders);
		assertEquals(read.getProperty("MESSAGE"), "/AjaxApp/WebContent/subdata.js", read.getProperty("FILEPATH"));
		editor.getSite().getPage().closeEditor(editor, false);
	}

	/** The UI file with the object data source "orders", made and opened in the UI editor. */
	private static ObnonorXmlEditor open(IFile file) throws Exception {
		// A minimal UI file with one empty object data source, id "orders"; creating it fails if
		// the file already exists.
		file.create(new ByteArrayInputStream(("<xal xmlns=\"http://openxal.org/ui/html\" xmlns:data=\"http://openxal.org/core/data\">"
				+ "<data:objectDataSource id=\"orders\"/></xal>").getBytes(StandardCharsets.UTF_8)), true, null);
		// Set to NEVER so opening the UI file asks nothing about switching perspective; a prompt
		// would block this thread.
		ObnonorPreferences.getPreferenceStore().setValue("switch_perspective_on_ui_file_open", MessageDialogWithToggle.NEVER);
		ObnonorXmlEditor editor = (ObnonorXmlEditor) IDE.openEditor(UI.window().getActivePage(), file, true);
		// Waits up to 10 s for jobs started by opening the editor, so the designer model is ready
		// for the caller.
		UI.waitForJobs(10000);
		return editor;
	}

	/** Edit Configuration of the data source, on its source page the creator of the group of Ajax chosen; the open dialog. */
	private static WizardDialog ajaxSource(ElementModel dataSource, String group, String creator) {
		// Opened without blocking, like the facet wizard, so the caller can press its buttons
		// afterwards.
		WizardDialog dialog = new ObnonorDataWizardDialog(UI.window().getShell(), new ConfigDataSourceWizard(dataSource));
		dialog.setBlockOnOpen(false);
		dialog.open();
		Control page = dialog.getCurrentPage().getControl();
		// The first tree of the source page lists source types; the "Ajax" node's child named by
		// group is chosen.
		Tree types = UI.find(page, Tree.class).get(0);
		TreeItem ajax = Arrays.stream(types.getItems()).filter(i -> i.getText().equals("Ajax")).findFirst().get();
		select(types, Arrays.stream(ajax.getItems()).filter(i -> i.getText().equals(group)).findFirst().get(), SWT.NONE);
		// The second table of the page lists the creators of the chosen group; the one named by
		// creator is chosen, leaving Next to open its pages.
		Table projectSources = UI.find(page, Table.class).get(1);
		select(projectSources, Arrays.stream(projectSources.getItems()).filter(i -> i.getText().equals(creator))
				.findFirst().get(), SWT.NONE);
		return dialog;
	}

	@Test
	public void runPulldownOffersTheAjaxRuns() throws Exception {
		IDE.openEditor(UI.window().getActivePage(), project.getFile("WebContent/ajax-index.html"));
		// The delegate is the one the action set declares for this id, so the test runs the same
		// class the toolbar would.
		RunMenuActionHandler handler = (RunMenuActionHandler) UI.actionDelegate("org.eclipse.ui.actionSets",
				"com.obnonor.arex.actions.RunMenuActionHandler");
		// init must come before getAction and getMenu, which work from the window's active editor.
		handler.init(UI.window());
		assertTrue(handler.getAction() instanceof ArexLaunchAction);
		Menu menu = handler.getMenu(UI.window().getShell());
		// Only the first three items are compared, so later items of the menu do not affect the
		// test.
		assertEquals(Arrays.asList("Run in Mozilla", "Debug in Mozilla", "Run in Browser"),
				Arrays.stream(menu.getItems()).limit(3).map(MenuItem::getText).toList());
	}

	/** Run in Browser of the Run pull-down publishes the application and opens its start page on its server in the browser. */
	@Test
	public void runInBrowserOpensTheStartPageOnTheServer() throws Exception {
		// The browser script is set before any launch, so the address the launch opens is written
		// to this file.
		File opened = browser();
		// Each server gets its own free port, so the start page address below can be predicted.
		int port = freePort();
		IServer server = defaultServer(project, port);

		IDE.openEditor(UI.window().getActivePage(), project.getFile("WebContent/ajax-index.html"));
		RunMenuActionHandler handler = (RunMenuActionHandler) UI.actionDelegate("org.eclipse.ui.actionSets",
				"com.obnonor.arex.actions.RunMenuActionHandler");
		handler.init(UI.window());
		// Item 2 is Run in Browser, the third of the order checked by
		// runPulldownOffersTheAjaxRuns.
		MenuItem runInBrowser = handler.getMenu(UI.window().getShell()).getItem(2);
		assertEquals("Run in Browser", runInBrowser.getText());
		try {
			runInBrowser.notifyListeners(SWT.Selection, new Event());
			// The file stays empty until the script runs; up to 90 s are given for publishing,
			// starting the server and opening the browser.
			assertTrue(UI.waitFor(() -> opened.length() > 0, 90000));
			String url = new String(Files.readAllBytes(opened.toPath()), StandardCharsets.UTF_8).trim();
			// For example, with port 40123 the address must begin with the server address
			// preference, then ":40123/AjaxApp/ajax-index.html".
			assertTrue(url, url.startsWith(ObnonorPreferences.getObnonorServerAddress() + ":" + port + "/AjaxApp/ajax-index.html"));
			// Fetching the address proves the server really serves the published start page.
			try (InputStream in = new URL(url).openStream()) {
				assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("uiFile=\"ajax-index.xal\""));
			}
		} finally {
			// The server is stopped even when an assertion fails, so it does not keep its port for
			// later tests.
			server.stop(true);
		}
	}

	/** Dojoe: Run in browser of the overview of a Dojoe application opens its start page on its server in the browser. */
	@Test
	public void overviewRunsTheDojoeApplicationInTheBrowser() throws Exception {
		IProject dojoe = Fixtures.webProject("DojoeApp");
		// The newer platform makes DojoeApp a Dojoe application, as
		// platformPageChecksTheFolderAndPicksTheSyntax checks.
		addFacet(dojoe, "Obnonor Ajax Platform", Workspace.platform("4.5.20.1"));
		File opened = browser();
		int port = freePort();
		IServer server = defaultServer(dojoe, port);

		IDE.openEditor(UI.window().getActivePage(), dojoe.getFile("WebContent/ajax-index.html"));
		new ApplicationOverviewAction().run(null);
		ArexApplicationOverview overview = (ArexApplicationOverview) UI.window().getActivePage().getActiveEditor();
		ImageHyperlink run = UI.find(overview.getPartControl(), ImageHyperlink.class).stream()
				.filter(l -> l.getText().equals("Run in browser")).findFirst().get();
		Event click = new Event();
		// Button 1 is the left button; the hyperlink is sent a MouseUp, as a left click ends.
		click.button = 1;
		try {
			run.notifyListeners(SWT.MouseUp, click);
			assertTrue(UI.waitFor(() -> opened.length() > 0, 90000));
			String url = new String(Files.readAllBytes(opened.toPath()), StandardCharsets.UTF_8).trim();
			assertTrue(url, url.startsWith(ObnonorPreferences.getObnonorServerAddress() + ":" + port + "/DojoeApp/ajax-index.html"));
		} finally {
			server.stop(true);
		}
	}

	/** Debug on the application's module in the Servers view opens its start page on the module's server in the browser, in debug mode. */
	@Test
	public void debugOnTheModuleOpensTheStartPageOnItsServer() throws Exception {
		File opened = browser();
		int port = freePort();
		// The project's web module, both added to the server and named by the Servers view element
		// built below.
		IModule[] modules = { ServerUtil.getModule(project) };
		// A Tomcat 5.5 server with no runtime, made only to carry the port and the module.
		IServerWorkingCopy swc = ServerCore.findServerType("org.eclipse.jst.server.tomcat.55").createServer(null, null,
				(org.eclipse.wst.server.core.IRuntime) null, new NullProgressMonitor());
		((ServerWorkingCopy) swc).setAttribute("port", port);
		// Unlike defaultServer, the module is added to the server itself, as a module listed under
		// it in the Servers view.
		swc.modifyModules(modules, null, new NullProgressMonitor());
		IServer server = swc.save(true, new NullProgressMonitor());
		// Stands for the module's node in the Servers view, the selection the Debug popup action
		// works on.
		IServerModule module = new IServerModule() {
			public IServer getServer() {
				return server;
			}

			public IModule[] getModule() {
				return modules;
			}
		};

		IObjectActionDelegate handler = (IObjectActionDelegate) UI.actionDelegate("org.eclipse.ui.popupMenus", "com.obnonor.arex.action.Debug");
		// A bare action the delegate can label and enable, as the workbench's proxy would be.
		IAction debug = new Action() {
		};
		debug.setId("com.obnonor.arex.action.Debug");
		handler.selectionChanged(debug, new StructuredSelection(module));
		// selectionChanged sets the action's text from the selected module, so the label is known
		// before it runs.
		assertEquals("Debug in Mozilla", debug.getText());
		try {
			handler.run(debug);
			assertTrue(UI.waitFor(() -> opened.length() > 0, 90000));
			String url = new String(Files.readAllBytes(opened.toPath()), StandardCharsets.UTF_8).trim();
			assertTrue(url, url.startsWith(ObnonorPreferences.getObnonorServerAddress() + ":" + port + "/AjaxApp/ajax-index.html"));
			// Besides the browser, a debug-mode launch of the Ajax launch configuration type must
			// have been registered.
			assertTrue(Arrays.stream(DebugPlugin.getDefault().getLaunchManager().getLaunches()).anyMatch(l -> ILaunchManager.DEBUG_MODE
					.equals(l.getLaunchMode()) && "com.obnonor.arex.launchConfigurationType".equals(type(l))));
		} finally {
			server.stop(true);
		}
	}

	/** The id of the type of the launch's configuration. */
	private static String type(ILaunch launch) {
		// Gives null when the configuration or its type cannot be read, so that launch simply does
		// not match in the caller.
		try {
			return launch.getLaunchConfiguration().getType().getIdentifier();
		} catch (CoreException e) {
			return null;
		}
	}

	/** A port that no one listens on. */
	private static int freePort() throws Exception {
		// Port 0 lets the system pick an unused port; the socket is closed on return, releasing
		// the port for the server.
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	/** A Tomcat server on the port, made the default server of the project's module. */
	private static IServer defaultServer(IProject p, int port) throws Exception {
		IServerWorkingCopy swc = ServerCore.findServerType("org.eclipse.jst.server.tomcat.55").createServer(null, null,
				(org.eclipse.wst.server.core.IRuntime) null, new NullProgressMonitor());
		((ServerWorkingCopy) swc).setAttribute("port", port);
		IServer server = swc.save(true, new NullProgressMonitor());
		// As the default server of the project's module, it is the server Run in Browser starts
		// and publishes to.
		ServerCore.setDefaultServer(ServerUtil.getModule(p), server, new NullProgressMonitor());
		return server;
	}

	/** The browser of the help system's settings: a script that keeps the address it is given; the file it keeps it in. */
	private static File browser() throws Exception {
		// A new temporary folder per call, so each test polls its own opened.txt, empty until the
		// script runs.
		File dir = Files.createTempDirectory("browser").toFile();
		File opened = new File(dir, "opened.txt");
		File browser = new File(dir, "browser.sh");
		// The script writes its first argument, the address, into opened.txt, replacing what was
		// there.
		Files.write(browser.toPath(), ("#!/bin/sh\necho \"$1\" > " + opened.getAbsolutePath() + "\n").getBytes(StandardCharsets.UTF_8));
		browser.setExecutable(true);
		// The help system replaces %1 with the address to open, so the script receives it as its
		// first argument.
		InstanceScope.INSTANCE.getNode("org.eclipse.help.base").put("custom_browser_path", browser.getAbsolutePath() + " %1");
		// Makes the custom browser above the one the help system opens addresses with.
		InstanceScope.INSTANCE.getNode("org.eclipse.help.base").put("default_browser", "org.eclipse.help.base.custombrowser");
		return opened;
	}

	@Test
	public void runOnTheServerServesTheApplication() throws Exception {
		IServerWorkingCopy swc = ServerCore.findServerType("org.eclipse.jst.server.tomcat.55").createServer(null, null,
				(org.eclipse.wst.server.core.IRuntime) null, new NullProgressMonitor());
		((ServerWorkingCopy) swc).setAttribute("port", 18765);
		IServer server = swc.save(true, new NullProgressMonitor());
		IModule module = ServerUtil.getModule(project);
		assertNotNull(module);
		ServerCore.setDefaultServer(module, server, new NullProgressMonitor());

		ILaunchManager manager = DebugPlugin.getDefault().getLaunchManager();
		// A launch configuration of the Ajax type, made in memory and launched without being
		// saved.
		ILaunchConfigurationWorkingCopy wc = manager.getLaunchConfigurationType("com.obnonor.arex.launchConfigurationType")
				.newInstance(null, "AjaxApp on server");
		// With use_selected_project false, the project is taken from project_name rather than from
		// the workbench selection.
		wc.setAttribute("use_selected_project", false);
		wc.setAttribute("project_name", "AjaxApp");
		wc.setAttribute("start_page", "ajax-index.html");
		wc.launch(ILaunchManager.RUN_MODE, new NullProgressMonitor());

		// Launching starts the default server; up to 60 s are given for it to reach the started
		// state.
		assertTrue(UI.waitFor(() -> server.getServerState() == IServer.STATE_STARTED, 60000));
		// Publishing the module runs as jobs after the start, so the page is fetched only once
		// they end.
		UI.waitForJobs(30000);
		try (InputStream in = new URL("http://localhost:18765/AjaxApp/ajax-index.html").openStream()) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("uiFile=\"ajax-index.xal\""));
		} finally {
			server.stop(true);
		}
	}

	@Test
	public void upgradeInstallsTheChosenPlatform() throws Exception {
		IProject upgraded = Fixtures.webProject("AjaxUpgraded");
		addFacet(upgraded, "Obnonor Ajax Platform", platform);
		File newer = Workspace.platform("4.5.2.200");
		// The start page is deleted so that its return shows the upgrade installed the platform's
		// files again.
		upgraded.getFile("WebContent/ajax-index.html").delete(true, null);
		// the upgrade wizard: the newer platform, then Finish
		Display.getCurrent().timerExec(500, new Runnable() {
			public void run() {
				Shell shell = Display.getCurrent().getActiveShell();
				// Reschedules itself every 500 ms until the active shell is the upgrade wizard.
				if (shell == null || !shell.getText().startsWith("Upgrade Obnonor Platform Support")) {
					Display.getCurrent().timerExec(500, this);
					return;
				}
				// The first text field of the wizard is the platform folder, set to the newer
				// platform.
				UI.find(shell, Text.class).get(0).setText(newer.getPath());
				UI.find(shell, Button.class).stream().filter(b -> b.getText().contains("Finish")).findFirst().get()
						.notifyListeners(SWT.Selection, null);
			}
		});
		// the toolbar's Add or Upgrade Obnonor Support, the project selected in the Project Explorer
		IViewPart explorer = UI.window().getActivePage().showView("org.eclipse.ui.navigator.ProjectExplorer");
		// Waits up to 10 s for the view's jobs, so the project is there to select.
		UI.waitForJobs(10000);
		((ISetSelectionTarget) explorer).selectReveal(new StructuredSelection(upgraded));
		// Up to 5 s are given for the selection to reach the view's selection provider.
		assertTrue(UI.waitFor(() -> !explorer.getSite().getSelectionProvider().getSelection().isEmpty(), 5000));
		UI.window().getActivePage().activate(explorer); // the log console may have come to the front
		UpgradeMenuActionHandler action = (UpgradeMenuActionHandler) UI.actionDelegate("org.eclipse.ui.actionSets",
				"com.obnonor.arex.actions.UpgradeMenuActionHandler");
		IAction proxy = new Action() {
		};
		action.init(UI.window());
		// The project is passed to the delegate directly, as the selection the toolbar action
		// would receive.
		action.selectionChanged(proxy, new StructuredSelection(upgraded));
		action.run(proxy);

		// The wizard has closed by now, so the project settings hold the platform version it
		// installed.
		assertEquals("4.5.2.200", ObnonorProjectSettings.getInstance(upgraded).getPlatformVersion());
		assertTrue(upgraded.getFile("WebContent/ajax-index.html").exists());
	}
}
