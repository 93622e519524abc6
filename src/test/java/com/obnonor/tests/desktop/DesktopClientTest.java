/*
 * Tests the desktop client facet end to end: installing and removing it, validating it against
 * platform folders, its two configuration editors, the resource dialog, cheat sheet actions and
 * the Run pulldown and launch configurations. A single project with the facet installed is built
 * once before all tests and shared by most of them, so files and settings one test writes stay
 * visible to tests run after it. Tests that need a different state create their own project under
 * a distinct name. SWT widgets are located by their label or first row text and driven by firing
 * events directly, with dialog handling registered through UI.whenShellOpens before the call that
 * opens the dialog.
 */
package com.obnonor.tests.desktop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.utils.ObnonorPreferences;
import com.obnonor.common.utils.ProjectHelper;
import com.obnonor.desktop.dialogs.ResourceDialog;
import com.obnonor.desktop.utils.Constants;
import com.obnonor.desktop.launch.actions.DesktopRunMenuActionHandler;
import com.obnonor.tests.UI;
import com.obnonor.tests.Workspace;
import com.obnonor.tests.arex.Fixtures;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.preference.IPreferenceNode;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.part.ISetSelectionTarget;
import org.eclipse.ui.ide.IDE;
import org.eclipse.wst.common.project.facet.core.IActionConfig;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.IFacetedProjectWorkingCopy;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;
import org.junit.BeforeClass;
import org.osgi.framework.Bundle;
import org.junit.Test;

public class DesktopClientTest {

	/**
	 * Facet id used for install, removal, validation and sorting; version "1.0" is always the one
	 * requested.
	 */
	private static final String FACET = "obnonor.desktop.client";
	/**
	 * Launch configuration type id; the string attributes set on its working copies below are what
	 * the launcher and its tab read back.
	 */
	private static final String LAUNCH_TYPE = "com.obnonor.desktop.launchers.ObnonorDesktopClientLaunchConfigurationType";

	/**
	 * Created by desktopSupportIsAdded with the facet already committed; edits such as the saved
	 * window title persist into later tests.
	 */
	private static IProject project;

	@BeforeClass
	public static void desktopSupportIsAdded() throws Exception {
		// The name DesktopApp reappears in the expected context path and in the
		// Applications/DesktopApp folders of the desktop workspace.
		project = javaApplication("DesktopApp", Workspace.platform());
		modifyFacet(project, true);
	}

	/** An Obnonor Java application on the given platform. */
	private static IProject javaApplication(String name, File platform) throws Exception {
		IProject p = Fixtures.webProject(name);
		ProjectHelper.addNature(p, "com.obnonor.common.obnonorProject");
		ObnonorProjectSettings.getInstance(p).setPlatformDirectory(p, platform.getPath());
		return p;
	}

	/** Adds or removes the Desktop Client facet, as the Project Facets page does. */
	private static void modifyFacet(IProject p, boolean install) throws CoreException {
		// Changes go to a working copy and reach the project only at commitChanges, where the
		// facet's install or uninstall work runs.
		IFacetedProjectWorkingCopy wc = ProjectFacetsManager.create(p).createWorkingCopy();
		IProjectFacetVersion fv = ProjectFacetsManager.getProjectFacet(FACET).getVersion("1.0");
		if (install)
			wc.addProjectFacet(fv);
		else
			wc.removeProjectFacet(fv);
		wc.commitChanges(new NullProgressMonitor());
	}

	private static IFile webInf(IProject p, String name) {
		// getFile needs no existing resource, so callers can assert on exists() both before and
		// after the facet acts.
		return p.getFile(ObnonorProjectSettings.getInstance(p).getWebInfDirectory() + "/" + name);
	}

	private static String text(IFile file) throws Exception {
		// Reads through the file system location rather than the workspace API, so content written
		// to disk is seen whatever the workspace's sync state.
		return new String(Files.readAllBytes(file.getLocation().toFile().toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void addingTheFacetInstallsTheClientAndBothConfigurations() throws Exception {
		IFile client = webInf(project, "obnonor-desktop-client.xml");
		assertTrue(client.exists());
		// The context path is derived from the project name: project DesktopApp gives /DesktopApp.
		assertTrue(text(client).contains("<context-path-override>/DesktopApp</context-path-override>"));
		// the desktop client starts at the application's start page
		assertTrue(text(client).contains("<initial-page>java-index.xal</initial-page>"));
		assertEquals("com.obnonor.desktop.editors.client.DesktopClientEditor", IDE.getDefaultEditor(client).getId());
		assertTrue(webInf(project, "obnonor-desktop-client-deployment.xml").exists());
		assertTrue(webInf(project, "client/desktop/obnonor-desktop-client.jar").exists());
		// Installing the facet also switches on the project setting for adding the desktop library
		// jar.
		assertTrue(ObnonorProjectSettings.getInstance(project).getAddDesktopLibJar());
	}

	@Test
	public void addDesktopSupportOpensTheLoadScreenProperties() throws Exception {
		// the Package Explorer hands the Java project to the properties
		IViewPart explorer = UI.window().getActivePage().showView("org.eclipse.jdt.ui.PackageExplorer");
		((ISetSelectionTarget) explorer).selectReveal(new StructuredSelection(project));
		// Waiting until the explorer reports a non-empty selection keeps the delegate from being
		// handed an empty one.
		UI.waitFor(() -> !explorer.getSite().getSelectionProvider().getSelection().isEmpty(), 5000);
		UI.window().getActivePage().activate(explorer); // the log console may have come to the front
		IObjectActionDelegate delegate = (IObjectActionDelegate) UI.actionDelegate("org.eclipse.ui.popupMenus",
				"com.obnonor.desktop.actions.AddDesktopSupport");
		// An empty anonymous Action serves only as the IAction handle the delegate methods
		// require.
		IAction action = new Action() {
		};
		// Part first, then selection, then run, in the order the workbench calls an object
		// contribution.
		delegate.setActivePart(action, explorer);
		delegate.selectionChanged(action, new StructuredSelection(project));
		// Matches the preference dialog by its shell data, picks the desktop client page by id,
		// fills the first Text with the splash image and the second with the time, then presses
		// Apply and Close; the ampersand mnemonic is stripped before comparing the label.
		UI.whenShellOpens(shell -> shell.getData() instanceof PreferenceDialog, shell -> {
			PreferenceDialog dialog = (PreferenceDialog) shell.getData();
			IPreferenceNode node = dialog.getPreferenceManager().getElements(PreferenceManager.PRE_ORDER).stream()
					.filter(n -> n.getId().equals("com.obnonor.desktop.propertypages.DesktopClientPropertyPage")).findFirst().get();
			dialog.getTreeViewer().setSelection(new StructuredSelection(node));
			List<Text> fields = UI.find(node.getPage().getControl(), Text.class);
			fields.get(0).setText("images/splash.png");
			fields.get(1).setText("1500");
			UI.find(shell, Button.class).stream().filter(b -> b.getText().replace("&", "").startsWith("Apply and Close"))
					.findFirst().get().notifyListeners(SWT.Selection, new Event());
		});
		delegate.run(action);
		// Both values must have been stored in the project settings by the time run returns.
		assertEquals("images/splash.png", ObnonorProjectSettings.getInstance(project).getProperty(Constants.SPLASH_LOCATION));
		assertEquals("1500", ObnonorProjectSettings.getInstance(project).getProperty(Constants.SPLASH_TIME));
	}

	@Test
	public void removingTheFacetTakesAwayWhatItAdded() throws Exception {
		// A separate project, so removing the facet leaves the shared one untouched.
		IProject other = javaApplication("DesktopRemoved", Workspace.platform());
		modifyFacet(other, true);
		modifyFacet(other, false);
		assertFalse(webInf(other, "obnonor-desktop-client.xml").exists());
		assertFalse(webInf(other, "obnonor-desktop-client-deployment.xml").exists());
		assertFalse(webInf(other, "client/desktop/obnonor-desktop-client.jar").exists());
		assertFalse(ObnonorProjectSettings.getInstance(other).getAddDesktopLibJar());
		// Besides the files and the jar setting, the facet itself must be gone from the project.
		assertFalse(ProjectFacetsManager.create(other).hasProjectFacet(ProjectFacetsManager.getProjectFacet(FACET)));
	}

	/** Validates adding the facet after a Java platform was chosen in the given folder. */
	private static IStatus validateInstall(String name, File platform) throws Exception {
		IProject p = javaApplication(name, platform);
		// The workspace preference is pointed at the same folder as the project's platform
		// directory before validation runs.
		ObnonorPreferences.getPreferenceStore().setValue("project_platform_file_name", platform.getPath());
		IFacetedProjectWorkingCopy wc = ProjectFacetsManager.create(p).createWorkingCopy();
		IProjectFacetVersion fv = ProjectFacetsManager.getProjectFacet(FACET).getVersion("1.0");
		wc.addProjectFacet(fv);
		// The working copy is never committed; only the install action's configuration is
		// validated.
		return ((IActionConfig) wc.getProjectFacetAction(fv.getProjectFacet()).getConfig()).validate();
	}

	@Test
	public void theFacetNeedsPlatform42AndItsDesktopClient() throws Exception {
		IStatus noClient = validateInstall("DesktopNoClient", Fixtures.platform("4.5.1.1", false));
		assertEquals(IStatus.ERROR, noClient.getSeverity());
		assertTrue(noClient.getMessage().contains("obnonor-desktop-client.jar"));
		IStatus old = validateInstall("DesktopOld", Fixtures.platform("4.1.0.1", true));
		assertTrue(old.getMessage().contains("4.2.0"));
		assertTrue(validateInstall("DesktopOk", Fixtures.platform("4.2.0.1", true)).isOK());
	}

	/** The facet installs after a platform facet chosen with it, which stores the platform folder its jar comes from. */
	@Test
	public void theFacetInstallsAfterThePlatformFacetChosenWithIt() throws Exception {
		// Base facets the sort treats as already installed.
		Set<IProjectFacetVersion> web = new HashSet<IProjectFacetVersion>(Arrays.asList(ProjectFacetsManager.getProjectFacet("java").getVersion("1.8"),
				ProjectFacetsManager.getProjectFacet("jst.web").getVersion("2.5")));
		for (String platform : new String[] { "obnonor.java.platform", "obnonor.ajax.platform" }) {
			List<IFacetedProject.Action> actions = new ArrayList<IFacetedProject.Action>();
			// The desktop facet is listed first on purpose, so the assertion holds only if sort
			// moves the platform facet ahead of it.
			for (IProjectFacetVersion fv : new IProjectFacetVersion[] { ProjectFacetsManager.getProjectFacet(FACET).getVersion("1.0"),
					ProjectFacetsManager.getProjectFacet(platform).getVersion("4.5") })
				actions.add(new IFacetedProject.Action(IFacetedProject.Action.Type.INSTALL, fv, null));
			ProjectFacetsManager.sort(web, actions);
			assertEquals(platform, actions.get(0).getProjectFacetVersion().getProjectFacet().getId());
		}
	}

	@Test
	public void editorsShowAndSaveBothConfigurations() throws Exception {
		// their own editors, also on files the facet did not make
		assertEquals("com.obnonor.desktop.editors.client.DesktopClientEditor", IDE.getEditorDescriptor("obnonor-desktop-client.xml", true, false).getId());
		assertEquals("com.obnonor.desktop.editors.deployment.DeploymentEditor",
				IDE.getEditorDescriptor("obnonor-desktop-client-deployment.xml", true, false).getId());
		IEditorPart deployment = IDE.openEditor(UI.window().getActivePage(),
				webInf(project, "obnonor-desktop-client-deployment.xml"));
		assertEquals("com.obnonor.desktop.editors.deployment.DeploymentEditor", deployment.getSite().getId());
		// Tables carry no ids; the resources table is the one whose first row is the root
		// directory "/".
		Table resources = UI.find(deployment.getSite().getShell(), Table.class).stream()
				.filter(t -> t.getItemCount() > 0 && "/".equals(t.getItem(0).getText())).findFirst().orElse(null);
		assertNotNull(resources);

		IFile clientFile = webInf(project, "obnonor-desktop-client.xml");
		IEditorPart client = IDE.openEditor(UI.window().getActivePage(), clientFile);
		assertEquals("com.obnonor.desktop.editors.client.DesktopClientEditor", client.getSite().getId());
		Text title = UI.find(client.getSite().getShell(), Text.class).stream()
				.filter(t -> "Obnonor Desktop Application".equals(t.getText())).findFirst().get();
		// Editing the title field must mark the editor dirty, and saving must write the new value
		// as the window-title element.
		title.setText("Orders");
		assertTrue(client.isDirty());
		client.doSave(new NullProgressMonitor());
		assertTrue(text(clientFile).contains("<window-title>Orders</window-title>"));
	}

	@Test
	public void deletedDeploymentRowsAreSaved() throws Exception {
		// A copy at the project root keeps the deletions away from the shared WEB-INF
		// configuration.
		IFile file = project.getFile("obnonor-desktop-client-deployment.xml");
		file.create(webInf(project, "obnonor-desktop-client-deployment.xml").getContents(), true, null);
		// Closing editors without saving removes their controls, so the table search on the shell
		// finds only this editor's tables.
		UI.window().getActivePage().closeAllEditors(false);
		IEditorPart deployment = IDE.openEditor(UI.window().getActivePage(), file);
		// the Delete key on the first excluded extension, then on the first resource
		for (String row : new String[] { "jsp", "/" }) {
			// The first row identifies the table: "jsp" for excluded extensions, "/" for
			// resources.
			Table table = UI.find(deployment.getSite().getShell(), Table.class).stream()
					.filter(t -> t.getItemCount() > 0 && row.equals(t.getItem(0).getText())).findFirst().get();
			table.setSelection(0);
			Event delete = new Event();
			// A KeyUp carrying the DEL key code stands in for pressing Delete; each deletion is
			// saved before the next table is handled.
			delete.keyCode = SWT.DEL;
			table.notifyListeners(SWT.KeyUp, delete);
			assertTrue(row, deployment.isDirty());
			deployment.doSave(new NullProgressMonitor());
		}
		// Element content is matched between tags, so ">jsp<" and ">/<" detect either row
		// surviving the save.
		assertFalse(text(file).contains(">jsp<"));
		assertFalse(text(file).contains(">/<"));
	}

	/** Edit on the recursive directory "/": the dialog shows it recursive, and OK keeps it so. */
	@Test
	public void editedResourceKeepsItsRecursiveFlag() throws Exception {
		// A copy in its own folder, so it cannot clash with the root copy made by
		// deletedDeploymentRowsAreSaved.
		IFile file = project.getFolder("edited").getFile("obnonor-desktop-client-deployment.xml");
		project.getFolder("edited").create(true, true, null);
		file.create(webInf(project, "obnonor-desktop-client-deployment.xml").getContents(), true, null);
		IEditorPart deployment = IDE.openEditor(UI.window().getActivePage(), file);
		Table table = UI.find(deployment.getSite().getShell(), Table.class).stream()
				.filter(t -> t.getItemCount() > 0 && "/".equals(t.getItem(0).getText())).findFirst().get();
		table.setSelection(0);
		// A one-element array lets the lambda report a value, since it may only capture
		// effectively final locals.
		boolean[] recursive = new boolean[1];
		UI.whenShellOpens(shell -> shell.getData() instanceof ResourceDialog, shell -> {
			recursive[0] = UI.find(shell, Button.class).stream().filter(b -> "Recursive".equals(b.getText())).findFirst().get().getSelection();
			UI.find(shell, Button.class).stream().filter(b -> "OK".equals(b.getText())).findFirst().get().notifyListeners(SWT.Selection, new Event());
		});
		// A double click opens the edit dialog for the selected "/" row; the handler records the
		// Recursive checkbox and presses OK.
		table.notifyListeners(SWT.MouseDoubleClick, new Event());
		assertTrue(recursive[0]);
		deployment.doSave(new NullProgressMonitor());
		// The file text is passed as the failure message so a mismatch shows what was saved.
		assertTrue(text(file), text(file).contains("<directory recursive=\"true\">/</directory>"));
	}

	/** Browse... in the resource dialog, its chooser cancelled: the name stays empty. */
	@Test
	public void cancelledBrowseLeavesTheResourceName() throws Exception {
		ResourceDialog dialog = new ResourceDialog(UI.window().getShell(), project, null);
		// Non-blocking open returns control to the test while the dialog stays up.
		dialog.setBlockOnOpen(false);
		dialog.open();
		Display display = dialog.getShell().getDisplay();
		Consumer<RuntimeException> handler = display.getRuntimeExceptionHandler();
		List<RuntimeException> failures = new ArrayList<RuntimeException>();
		// Runtime exceptions raised while events are dispatched are collected instead of going to
		// the previous handler, which the finally block restores.
		display.setRuntimeExceptionHandler(failures::add);
		try {
			// Closing the wizard's shell as soon as it opens acts as cancelling the chooser.
			UI.whenShellOpens(shell -> shell.getData() instanceof WizardDialog, Shell::close);
			UI.find(dialog.getShell(), Button.class).stream().filter(b -> "Browse...".equals(b.getText())).findFirst().get()
					.notifyListeners(SWT.Selection, new Event());
			// Comparing the list's string form to "[]" makes any collected exception appear in the
			// failure message.
			assertEquals("[]", failures.toString());
			// The first editable Text is the resource name, which must still be empty.
			assertEquals("", UI.find(dialog.getShell(), Text.class).stream().filter(Text::getEditable).findFirst().get().getText());
		} finally {
			display.setRuntimeExceptionHandler(handler);
			dialog.close();
		}
	}

	@Test
	public void cheatSheetStepsOpenBothConfigurationEditors() throws Exception {
		Bundle bundle = Platform.getBundle("com.obnonor.desktop");
		// The cheat sheet is read from the desktop bundle so the test can check it names each
		// action class.
		String sheet = new String(bundle.getEntry("cheatsheets/desktop-client.xml").openStream().readAllBytes(), StandardCharsets.UTF_8);
		// Opening web.xml first makes another editor active, so the later assertion shows each
		// action switched editors itself.
		IDE.openEditor(UI.window().getActivePage(), webInf(project, "web.xml"));
		for (String[] step : new String[][] { { "ShowDesktopClientConfigurationEditorAction", "com.obnonor.desktop.editors.client.DesktopClientEditor" },
				{ "ShowOfflineDeploymentConfigurationEditorAction", "com.obnonor.desktop.editors.deployment.DeploymentEditor" } }) {
			String name = "com.obnonor.desktop.actions.cheatsheet." + step[0];
			assertTrue(sheet.contains("class=\"" + name + "\""));
			((IAction) bundle.loadClass(name).getDeclaredConstructor().newInstance()).run();
			assertEquals(step[1], UI.window().getActivePage().getActiveEditor().getSite().getId());
		}
	}

	/** The Run pulldown of the desktop client, with an editor on the file active. */
	private static Menu runPulldown(IFile file) throws Exception {
		// The editor is opened first so the handler sees an active editor on the file; init must
		// precede getMenu.
		IDE.openEditor(UI.window().getActivePage(), file);
		DesktopRunMenuActionHandler handler = (DesktopRunMenuActionHandler) UI.actionDelegate("org.eclipse.ui.actionSets",
				"com.obnonor.desktop.actions.StartObnonorClient");
		handler.init(UI.window());
		return handler.getMenu(UI.window().getShell());
	}

	@Test
	public void runPulldownLaunchesTheDesktopClientInItsWorkspace() throws Exception {
		ILaunchManager manager = DebugPlugin.getDefault().getLaunchManager();
		// A null container makes a local configuration; it is saved so it appears in the pulldown.
		ILaunchConfigurationWorkingCopy wc = manager.getLaunchConfigurationType(LAUNCH_TYPE).newInstance(null, "DesktopApp client");
		// A fixed project instead of the selection, and no question before clearing, so the launch
		// runs without a prompt.
		wc.setAttribute("use_selected_project", false);
		wc.setAttribute("project_name", "DesktopApp");
		wc.setAttribute("ask_before_clearing", false);
		ILaunchConfiguration config = wc.doSave();
		// With no workspace_location set, the launch uses the project's desktop folder; a stale
		// file is planted there to show the launch clears it.
		File workspace = project.getFolder("desktop").getLocation().toFile();
		File stale = new File(workspace, "stale.txt");
		stale.getParentFile().mkdirs();
		Files.write(stale.toPath(), new byte[0]);

		// The pulldown's first item holds the submenu listing launch configurations by name.
		Menu run = runPulldown(webInf(project, "obnonor-desktop-client-deployment.xml")).getItem(0).getMenu();
		MenuItem item = Arrays.stream(run.getItems()).filter(i -> "DesktopApp client".equals(i.getText())).findFirst().get();
		assertTrue(item.isEnabled());
		item.notifyListeners(SWT.Selection, null);

		assertFalse(stale.exists());
		assertTrue(new File(workspace, "obnonor-desktop-launcher.jar").exists());
		assertTrue(new File(workspace, "Obnonor/client/desktopclient/4.5.1.1/obnonor-desktop-client.jar").exists());
		assertTrue(new File(workspace, "Applications/DesktopApp/Files/WEB-INF/obnonor-desktop-client.xml").exists());
		assertEquals("4.5.1.1", new String(Files.readAllBytes(new File(workspace, "Applications/DesktopApp/version.txt").toPath())));
		// The launch is found by its configuration so its process command line can be checked;
		// terminating stops the client once the checks are done.
		ILaunch launch = Arrays.stream(manager.getLaunches()).filter(l -> config.equals(l.getLaunchConfiguration())).findFirst().get();
		IProcess process = launch.getProcesses()[0];
		String commandLine = process.getAttribute(IProcess.ATTR_CMDLINE);
		assertTrue(commandLine, commandLine.contains("com.obnonor.client.desktop.DesktopLauncher"));
		assertTrue(commandLine, commandLine.contains("Applications" + File.separator + "DesktopApp"));
		launch.terminate();
	}

	@Test
	public void runConfigurationsSetTheDesktopWorkspace() throws Exception {
		ILaunchConfigurationWorkingCopy wc = DebugPlugin.getDefault().getLaunchManager().getLaunchConfigurationType(LAUNCH_TYPE)
				.newInstance(null, "DesktopApp elsewhere");
		wc.setAttribute("use_selected_project", false);
		wc.setAttribute("project_name", "DesktopApp");
		ILaunchConfiguration config = wc.doSave();
		File workspace = Files.createTempDirectory("desktop").toFile();
		String title = "Desktop client workspace";
		// Matches the Run Configurations dialog by the workspace group's title; setSelection fires
		// no event, so Selection is sent by hand before Apply, and the shell is closed in finally
		// even if a lookup fails.
		UI.whenShellOpens(shell -> UI.find(shell, Group.class).stream().anyMatch(g -> title.equals(g.getText())), shell -> {
			try {
				Group group = UI.find(shell, Group.class).stream().filter(g -> title.equals(g.getText())).findFirst().get();
				UI.find(group, Text.class).get(0).setText(workspace.getPath());
				Button ask = UI.find(group, Button.class).stream().filter(b -> b.getText().startsWith("Ask")).findFirst().get();
				ask.setSelection(false);
				ask.notifyListeners(SWT.Selection, new Event());
				UI.find(shell, Button.class).stream().filter(b -> "Apply".equals(b.getText().replace("&", ""))).findFirst().get()
						.notifyListeners(SWT.Selection, new Event());
			} finally {
				shell.close();
			}
		});
		openRunConfigurations(config);
		// Read back from the saved configuration once the dialog has closed.
		assertEquals(workspace.getPath(), config.getAttribute("workspace_location", ""));

		// Launching with the new location must copy the application into the temporary folder.
		config.launch(ILaunchManager.RUN_MODE, new NullProgressMonitor());
		assertTrue(new File(workspace, "Applications/DesktopApp/Files/WEB-INF/obnonor-desktop-client.xml").exists());
	}

	@Test
	public void runConfigurationsTakeAnEmptyDesktopWorkspace() throws Exception {
		ILaunchConfigurationWorkingCopy wc = DebugPlugin.getDefault().getLaunchManager().getLaunchConfigurationType(LAUNCH_TYPE)
				.newInstance(null, "DesktopApp in project");
		wc.setAttribute("use_selected_project", false);
		wc.setAttribute("project_name", "DesktopApp");
		ILaunchConfiguration config = wc.doSave();
		List<String> errors = new ArrayList<String>();
		String title = "Desktop client workspace";
		UI.whenShellOpens(shell -> UI.find(shell, Group.class).stream().anyMatch(g -> title.equals(g.getText())), shell -> {
			try {
				// the location stays empty (the project's folder); only the question is turned off
				Group group = UI.find(shell, Group.class).stream().filter(g -> title.equals(g.getText())).findFirst().get();
				Button ask = UI.find(group, Button.class).stream().filter(b -> b.getText().startsWith("Ask")).findFirst().get();
				ask.setSelection(false);
				ask.notifyListeners(SWT.Selection, new Event());
				// Any Text mentioning "workspace location" is taken as an error message; none may
				// be shown for an empty location.
				UI.find(shell, Text.class).stream().filter(t -> t.getText().contains("workspace location")).forEach(t -> errors.add(t.getText()));
				UI.find(shell, Button.class).stream().filter(b -> "Apply".equals(b.getText().replace("&", ""))).findFirst().get()
						.notifyListeners(SWT.Selection, new Event());
			} finally {
				shell.close();
			}
		});
		openRunConfigurations(config);
		assertEquals("[]", errors.toString());
		// The default of true means false is read only if Apply stored the unchecked question.
		assertFalse(config.getAttribute("ask_before_clearing", true));
	}

	/** Run > Run Configurations... on the configuration (the test bundle does not require org.eclipse.debug.ui). */
	private static void openRunConfigurations(ILaunchConfiguration config) throws Exception {
		// Reached by reflection because the test bundle does not require org.eclipse.debug.ui; the
		// dialog opens in the run launch group with no status.
		Platform.getBundle("org.eclipse.debug.ui").loadClass("org.eclipse.debug.ui.DebugUITools")
				.getMethod("openLaunchConfigurationDialog", Shell.class, ILaunchConfiguration.class, String.class, IStatus.class)
				.invoke(null, UI.window().getShell(), config, "org.eclipse.debug.ui.launchGroup.run", null);
	}

	@Test
	public void runPulldownIsDisabledWithoutTheFacet() throws Exception {
		// A project with the nature and platform but no desktop facet.
		IProject plain = javaApplication("NoDesktop", Workspace.platform());
		Menu menu = runPulldown(webInf(plain, "web.xml"));
		// The pulldown still has items, yet every one of them must be disabled.
		assertTrue(menu.getItemCount() > 0);
		assertTrue(Arrays.stream(menu.getItems()).noneMatch(MenuItem::isEnabled));
	}
}
