package com.obnonor.tests.arex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.obnonor.arex.actions.UpgradeMenuActionHandler;
import com.obnonor.arex.launch.actions.ArexLaunchAction;
import com.obnonor.arex.launch.actions.RunMenuActionHandler;
import com.obnonor.arex.wizards.project.ArexPlatformSelectionPage;
import com.obnonor.arex.wizards.project.ArexToolkitSelectionPage;
import com.obnonor.common.actions.ApplicationOverviewAction;
import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.tests.UI;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.ISetSelectionTarget;
import org.eclipse.wst.common.project.facet.core.IFacetedProjectWorkingCopy;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;
import org.eclipse.wst.server.core.IModule;
import org.eclipse.wst.server.core.IServer;
import org.eclipse.wst.server.core.IServerWorkingCopy;
import org.eclipse.wst.server.core.ServerCore;
import org.eclipse.wst.server.core.ServerUtil;
import org.eclipse.wst.server.core.internal.ServerWorkingCopy;
import org.junit.BeforeClass;
import org.junit.Test;

public class ArexApplicationTest {

	private static File platform;
	private static IProject project;

	@BeforeClass
	public static void ajaxApplication() throws Exception {
		platform = Fixtures.platform("4.5.1.100", false);
		project = Fixtures.webProject("AjaxApp");
		addFacet(project, "obnonor.ajax.platform", new ArexPlatformSelectionPage(), platform);
	}

	/** Adds the facet, its platform chosen on its wizard page, as the facets wizard does. */
	private static ArexPlatformSelectionPage addFacet(IProject p, String facet, ArexPlatformSelectionPage page, File dir)
			throws Exception {
		IFacetedProjectWorkingCopy wc = ProjectFacetsManager.create(p).createWorkingCopy();
		IProjectFacetVersion fv = ProjectFacetsManager.getProjectFacet(facet).getVersion("4.5");
		wc.addProjectFacet(fv);
		page.setConfig(wc.getProjectFacetAction(fv.getProjectFacet()).getConfig());
		page.createControl(new Shell(UI.window().getShell()));
		UI.find(page.getControl(), Text.class).get(0).setText(dir.getPath());
		if (page.isPageComplete()) {
			page.transferStateToConfig();
			wc.commitChanges(new NullProgressMonitor());
		}
		page.getControl().getShell().dispose();
		return page;
	}

	private static boolean hasContainer(IProject p, String path) throws Exception {
		return Arrays.stream(JavaCore.create(p).getRawClasspath())
				.anyMatch(e -> e.getEntryKind() == IClasspathEntry.CPE_CONTAINER && e.getPath().toString().equals(path));
	}

	@Test
	public void ajaxPlatformFacetInstallsThePlatform() throws Exception {
		assertTrue(project.hasNature("com.obnonor.arex.ObnonorArexProject"));
		IFile index = project.getFile("WebContent/ajax-index.html");
		assertTrue(index.exists());
		assertEquals("4.5.1.100", ObnonorProjectSettings.getInstance(project).getPlatformVersion());
		assertTrue(hasContainer(project, "com.obnonor.designer.classpath.ClasspathContainerEntry"));
		assertTrue(Arrays.stream(project.getDescription().getBuildSpec())
				.anyMatch(c -> c.getBuilderName().equals("com.obnonor.designer.ObnonorInfoGatherBuilder")));
	}

	@Test
	public void ajaxToolkitFacetInstallsTheToolkit() throws Exception {
		IProject toolkit = Fixtures.webProject("AjaxToolkit");
		addFacet(toolkit, "obnonor.ajax.toolkit", new ArexToolkitSelectionPage(), platform);
		assertTrue(toolkit.hasNature("com.obnonor.arex.AjaxToolkitNature"));
		String index = new String(toolkit.getFile("WebContent/ajax-index.html").getContents().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(index.contains("obnonor-ajax-toolkit.zip"));
	}

	@Test
	public void platformPageChecksTheFolderAndPicksTheSyntax() throws Exception {
		ArexPlatformSelectionPage none = addFacet(Fixtures.webProject("AjaxNone"), "obnonor.ajax.platform",
				new ArexPlatformSelectionPage(), new File(platform, "missing"));
		assertFalse(none.isPageComplete());
		assertEquals(none.PLATFORM_NOT_SUPPORTED, none.getErrorMessage());

		IProject dojoe = Fixtures.webProject("AjaxNew");
		ArexPlatformSelectionPage newer = addFacet(dojoe, "obnonor.ajax.platform", new ArexPlatformSelectionPage(),
				Fixtures.platform("4.5.20.1", false));
		assertTrue(newer.isNewAjaxType());
		assertTrue(dojoe.hasNature("com.obnonor.dojoe.ObnonorDojoeProject"));
	}

	@Test
	public void overviewOpensForTheAjaxApplication() throws Exception {
		IDE.openEditor(UI.window().getActivePage(), project.getFile("WebContent/ajax-index.html"));
		new ApplicationOverviewAction().run(null);
		IEditorPart editor = UI.window().getActivePage().getActiveEditor();
		assertEquals("com.obnonor.arex.editors.ArexApplicationOverview", editor.getSite().getId());
		assertEquals("AjaxApp Overview", editor.getTitle());
	}

	@Test
	public void runPulldownOffersTheAjaxRuns() throws Exception {
		IDE.openEditor(UI.window().getActivePage(), project.getFile("WebContent/ajax-index.html"));
		RunMenuActionHandler handler = (RunMenuActionHandler) UI.actionDelegate("org.eclipse.ui.actionSets",
				"com.obnonor.arex.actions.RunMenuActionHandler");
		handler.init(UI.window());
		assertTrue(handler.getAction() instanceof ArexLaunchAction);
		Menu menu = handler.getMenu(UI.window().getShell());
		assertEquals(Arrays.asList("Run in Mozilla", "Debug in Mozilla", "Run in Browser"),
				Arrays.stream(menu.getItems()).limit(3).map(MenuItem::getText).toList());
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
		ILaunchConfigurationWorkingCopy wc = manager.getLaunchConfigurationType("com.obnonor.arex.launchConfigurationType")
				.newInstance(null, "AjaxApp on server");
		wc.setAttribute("use_selected_project", false);
		wc.setAttribute("project_name", "AjaxApp");
		wc.setAttribute("start_page", "ajax-index.html");
		wc.launch(ILaunchManager.RUN_MODE, new NullProgressMonitor());

		assertTrue(UI.waitFor(() -> server.getServerState() == IServer.STATE_STARTED, 60000));
		UI.waitForJobs(30000);
		try (InputStream in = new URL("http://localhost:18765/AjaxApp/ajax-index.html").openStream()) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("obnonor-ajax-platform.zip"));
		} finally {
			server.stop(true);
		}
	}

	@Test
	public void upgradeInstallsTheChosenPlatform() throws Exception {
		IProject upgraded = Fixtures.webProject("AjaxUpgraded");
		addFacet(upgraded, "obnonor.ajax.platform", new ArexPlatformSelectionPage(), platform);
		File newer = Fixtures.platform("4.5.2.200", false);
		// the upgrade wizard: the newer platform, then Finish
		Display.getCurrent().timerExec(500, new Runnable() {
			public void run() {
				Shell shell = Display.getCurrent().getActiveShell();
				if (shell == null || !shell.getText().startsWith("Upgrade Obnonor Platform Support")) {
					Display.getCurrent().timerExec(500, this);
					return;
				}
				UI.find(shell, Text.class).get(0).setText(newer.getPath());
				UI.find(shell, Button.class).stream().filter(b -> b.getText().contains("Finish")).findFirst().get()
						.notifyListeners(SWT.Selection, null);
			}
		});
		// the toolbar's Add or Upgrade Obnonor Support, the project selected in the Project Explorer of a
		// workbench perspective (shown in the Welcome perspective, which has no place for views, the explorer
		// would go to the window's area outside all perspectives, and perspectives opened later leave their
		// own explorer place empty)
		PlatformUI.getWorkbench().showPerspective("org.eclipse.ui.resourcePerspective", UI.window());
		IViewPart explorer = UI.window().getActivePage().showView("org.eclipse.ui.navigator.ProjectExplorer");
		UI.waitForJobs(10000);
		((ISetSelectionTarget) explorer).selectReveal(new StructuredSelection(upgraded));
		assertTrue(UI.waitFor(() -> !explorer.getSite().getSelectionProvider().getSelection().isEmpty(), 5000));
		UI.window().getActivePage().activate(explorer); // the log console may have come to the front
		UpgradeMenuActionHandler action = (UpgradeMenuActionHandler) UI.actionDelegate("org.eclipse.ui.actionSets",
				"com.obnonor.arex.actions.UpgradeMenuActionHandler");
		IAction proxy = new Action() {
		};
		action.init(UI.window());
		action.selectionChanged(proxy, new StructuredSelection(upgraded));
		action.run(proxy);

		assertEquals("4.5.2.200", ObnonorProjectSettings.getInstance(upgraded).getPlatformVersion());
		String index = new String(upgraded.getFile("WebContent/ajax-index.html").getContents().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(index, index.contains("4.5.2.200"));
	}
}
