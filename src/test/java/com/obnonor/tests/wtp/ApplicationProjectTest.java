package com.obnonor.tests.wtp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obnonor.arex.wizards.project.ArexPlatformSelectionPage;
import com.obnonor.common.natures.ObnonorProject;
import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.utils.ObnonorPreferences;
import com.obnonor.common.wizards.projects.ObnonorApplicationSummaryPage;
import com.obnonor.common.xml.WebDescriptorParser;
import com.obnonor.common.xml.XmlParser;
import com.obnonor.tests.UI;
import com.obnonor.tests.Workspace;
import com.obnonor.wtp.dialogs.XmlRequestDialog;
import com.obnonor.wtp.wizards.AddRefSupportPage;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;

/** The application project that the new application wizard makes, and what the project menu does to it. */
public class ApplicationProjectTest {

	/**
	 * Made once in newApplication and shared by every test, so tests that write into App01 (its
	 * obnonor-ref.xml, a class in src-shared, its web.xml) leave their changes for the tests that
	 * follow.
	 */
	private static File platform;
	private static IProject project;

	/**
	 * The perspective open before the class ran, put back by restorePerspective.
	 */
	private static String perspective;

	@BeforeClass
	public static void newApplication() throws Exception {
		perspective = Wtp.perspective();
		platform = Workspace.platform();
		project = Wtp.createApplication("App01", platform);
	}

	@AfterClass
	public static void restorePerspective() {
		Wtp.restore(perspective);
	}

	/** The new application wizard makes a Java platform application on the platform. */
	@Test
	public void newApplicationWizardMakesAJavaPlatformProjectWithItsFacets() throws Exception {
		assertTrue(project.exists());
		IFacetedProject faceted = ProjectFacetsManager.create(project);
		assertTrue(faceted.hasProjectFacet(ProjectFacetsManager.getProjectFacet("java")));
		assertTrue(faceted.hasProjectFacet(ProjectFacetsManager.getProjectFacet("jst.web")));
		assertTrue(faceted.hasProjectFacet(ProjectFacetsManager.getProjectFacet("obnonor.java.platform")));
		assertTrue(ObnonorProject.isJavaPlatformProject(project));
		// the platform's files are in the web content folder, with the folders the platform page named
		assertTrue(project.getFile("WebContent/WEB-INF/obnonor-client.xml").exists());
		assertTrue(project.getFile("WebContent/java-index.xal").exists());
		assertTrue(project.getFolder("src-client").exists());
		assertTrue(project.getFolder("src-shared").exists());
		ObnonorProjectSettings settings = ObnonorProjectSettings.getInstance(project);
		// The stored platform directory ends with a separator: a platform at /p/platform is kept
		// as /p/platform/.
		assertEquals(platform.getAbsolutePath() + File.separator, settings.getPlatformDirectory());
		boolean container = false;
		// The loop does not stop at a match; |= keeps the flag true once any raw entry is the
		// container.
		for (IClasspathEntry entry : JavaCore.create(project).getRawClasspath())
			container |= entry.getPath().toString().equals("com.obnonor.designer.classpath.ClasspathContainerEntry");
		assertTrue(container);
		assertTrue(project.getFile("WebContent/stylesheet.xss").exists());
		assertEquals("java-index.xal", ObnonorProject.create(project).getApplicationURL());
	}

	/** The platform page takes only a folder with the platform archive, of a version no older than the facet's. */
	@Test
	public void platformPageRefusesFoldersWithoutAFittingPlatform() throws Exception {
		WizardDialog dialog = Wtp.toPlatformPage("App02");
		try {
			// A new empty folder holds no platform archive, so Next stays off and the page shows a
			// message.
			Wtp.type(dialog, Files.createTempDirectory("empty").toString());
			assertFalse(Wtp.enabled(dialog, "Next"));
			assertNotNull(dialog.getCurrentPage().getErrorMessage());
			// A platform older than the facet is refused like a missing one.
			Wtp.type(dialog, Workspace.platform("4.2.0.1").getAbsolutePath()); // the facet is 4.5
			assertFalse(Wtp.enabled(dialog, "Next"));
			Wtp.type(dialog, platform.getAbsolutePath());
			assertTrue(Wtp.enabled(dialog, "Next"));
			assertNull(dialog.getCurrentPage().getErrorMessage());
		} finally {
			dialog.close();
		}
		// Closing on the platform page leaves no App02 behind, so the project is only made past
		// that page.
		assertFalse(project.getWorkspace().getRoot().getProject("App02").exists());
	}

	/** With NXML projects allowed, Use Nxml Syntax of the platform page makes an NXML application with its index.nxml. */
	@Test
	public void useNxmlSyntaxMakesAnNxmlApplication() throws Exception {
		// Set before the wizard opens, since the check box is tested on the platform page.
		ObnonorPreferences.getPreferenceStore().setValue("allow_create_nxml_project", true); //$NON-NLS-1$
		WizardDialog dialog = Wtp.toPlatformPage("App05"); //$NON-NLS-1$
		try {
			Wtp.type(dialog, platform.getAbsolutePath());
			tick(dialog, "Use Nxml Syntax"); //$NON-NLS-1$
			Wtp.press(dialog, "Next"); //$NON-NLS-1$
			Wtp.press(dialog, "Finish"); //$NON-NLS-1$
			UI.waitForJobs(60000);
		} finally {
			// Reset in finally, so the tests that follow see the default whether or not the wizard
			// got through.
			ObnonorPreferences.getPreferenceStore().setToDefault("allow_create_nxml_project"); //$NON-NLS-1$
			// Finish closes the dialog itself; close again only when it is still up.
			if (dialog.getShell() != null && !dialog.getShell().isDisposed())
				dialog.close();
		}
		IProject nxmlApp = project.getWorkspace().getRoot().getProject("App05"); //$NON-NLS-1$
		assertTrue(ObnonorProject.isNxmlProject(nxmlApp));
		assertTrue(nxmlApp.getFile("WebContent/index.nxml").exists()); //$NON-NLS-1$
	}

	/** The project name page refuses an empty name and the name of a project that exists, with a message. */
	@Test
	public void namePageRefusesEmptyAndExistingNames() throws Exception {
		WizardDialog dialog = Wtp.open(Wtp.PROJECT_WIZARD);
		try {
			Wtp.press(dialog, "Next");
			// The empty name and App01's name must both be refused; the name is the assertion's
			// message, so a failure shows which one.
			for (String name : new String[] { "", project.getName() }) {
				Wtp.type(dialog, name);
				assertFalse(name, Wtp.enabled(dialog, "Next"));
				assertNotNull(name, dialog.getCurrentPage().getErrorMessage());
			}
		} finally {
			dialog.close();
		}
	}

	/**
	 * Beside the Java platform, the Ajax platform facet's page follows (its folder checked
	 * against the facets but this host's Java facet), and the reference framework page only when
	 * the platform page asks for it.
	 */
	@Test
	public void facetPagesFollowThePlatformPage() throws Exception {
		WizardDialog dialog = Wtp.open(Wtp.PROJECT_WIZARD);
		try {
			toAjaxPlatformPage(dialog, "App03");
			assertTrue(dialog.getCurrentPage() instanceof ArexPlatformSelectionPage);
			Wtp.type(dialog, platform.getAbsolutePath());
			assertNull(dialog.getCurrentPage().getErrorMessage());
			assertTrue(Wtp.enabled(dialog, "Next"));
		} finally {
			dialog.close();
		}
		WizardDialog withRef = toRefPage("App04");
		try {
			assertTrue(withRef.getCurrentPage() instanceof AddRefSupportPage);
		} finally {
			withRef.close();
		}
	}

	/** An application made with the Ajax platform facet ticked has the Java platform's client and shared sources on its build path. */
	@Test
	public void ajaxPlatformFacetLeavesTheJavaPlatformBuildPath() throws Exception {
		WizardDialog dialog = Wtp.open(Wtp.PROJECT_WIZARD);
		try {
			toAjaxPlatformPage(dialog, "App07");
			// At most two pages; the loop stops as soon as the summary shows, and the platform
			// folder is typed on each page on the way.
			for (int i = 0; i < 2 && !(dialog.getCurrentPage() instanceof ObnonorApplicationSummaryPage); i++) {
				Wtp.type(dialog, platform.getAbsolutePath());
				Wtp.press(dialog, "Next"); // the Ajax platform's page, then the Java platform's, which makes the project
			}
			finish(dialog);
		} finally {
			if (dialog.getShell() != null && !dialog.getShell().isDisposed())
				dialog.close();
		}
		List<String> sources = new ArrayList<String>();
		for (IClasspathEntry entry : JavaCore.create(project.getWorkspace().getRoot().getProject("App07")).getRawClasspath())
			sources.add(entry.getPath().toString());
		assertTrue(sources.toString(), sources.containsAll(Arrays.asList("/App07/src-client", "/App07/src-shared")));
	}

	/** An application made with the reference framework page records the version and the build that the framework archive names. */
	@Test
	public void referenceFrameworkPageRecordsTheArchivesVersion() throws Exception {
		WizardDialog dialog = toRefPage("App06");
		try {
			// The sample is the same as the framework's own file, so only the version and build in
			// the archive matter here.
			Wtp.type(dialog, refArchive("<ref/>").getPath());
			Wtp.press(dialog, "Next"); // makes the project; the summary
			finish(dialog);
		} finally {
			if (dialog.getShell() != null && !dialog.getShell().isDisposed())
				dialog.close();
		}
		ObnonorProjectSettings settings = ObnonorProjectSettings.getInstance(project.getWorkspace().getRoot().getProject("App06"));
		assertEquals("2.1.0", settings.getReferenceFrameworkVersion());
		assertEquals("3", settings.getReferenceFrameworkBuild());
	}

	/** Takes the new application wizard to the Ajax platform facet's page of an application of the name with that facet ticked. */
	private static void toAjaxPlatformPage(WizardDialog dialog, String name) {
		Wtp.press(dialog, "Next");
		Wtp.type(dialog, name);
		Wtp.press(dialog, "Next");
		// The first table of the page is the facet list.
		Table facets = UI.find(dialog.getCurrentPage().getControl(), Table.class).get(0);
		// get() throws when no facet row starts with the label, which fails the test there.
		TableItem ajax = Arrays.stream(facets.getItems()).filter(i -> i.getText().startsWith("Obnonor Ajax Platform")).findFirst().get();
		// setChecked alone tells no listener; the Selection event with detail CHECK is what a
		// click on the box sends.
		ajax.setChecked(true);
		Event check = new Event();
		check.item = ajax;
		check.detail = SWT.CHECK;
		facets.notifyListeners(SWT.Selection, check);
		// The facets are validated after the event; Next is back on within 2 s or the press below
		// has no effect.
		UI.waitFor(() -> Wtp.enabled(dialog, "Next"), 2000);
		Wtp.press(dialog, "Next");
		// At most two platform pages before the Ajax one; stops as soon as the Ajax page shows.
		for (int i = 0; i < 2 && !(dialog.getCurrentPage() instanceof ArexPlatformSelectionPage); i++) {
			Wtp.type(dialog, platform.getAbsolutePath());
			Wtp.press(dialog, "Next"); // the platform page: no reference framework, so on to the Ajax page
		}
	}

	/** The new application wizard on the reference framework page of an application of the name, asked for on the platform page. */
	private static WizardDialog toRefPage(String name) throws Exception {
		WizardDialog dialog = Wtp.toPlatformPage(name);
		Wtp.type(dialog, platform.getAbsolutePath());
		// With this ticked, Next goes to the reference framework page.
		tick(dialog, "Reference Framework Support");
		Wtp.press(dialog, "Next");
		return dialog;
	}

	/** Ticks the dialog's check box of the label, as a click does. */
	private static void tick(WizardDialog dialog, String label) {
		// Matched on the exact label; get() throws when no button has it.
		Button box = UI.find(dialog.getShell(), Button.class).stream().filter(b -> b.getText().equals(label)).findFirst().get();
		// setSelection does not notify; the Selection event runs the box's listeners as a click
		// would.
		box.setSelection(true);
		box.notifyListeners(SWT.Selection, new Event());
	}

	/** A reference framework archive of version 2.1.0 build 3 whose framework jar installs {@code <ref/>} as WEB-INF/obnonor-ref.xml, and its sample jar the sample's. */
	private static File refArchive(String sample) throws Exception {
		File archive = File.createTempFile("ref", ".zip");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(archive))) {
			// Major 2, minor 1, patch 0 and build-number 3 read back as version "2.1.0" and build
			// "3".
			zip.putNextEntry(new ZipEntry("ref-version.xml"));
			zip.write(("<version><major-version>2</major-version><minor-version>1</minor-version><patch-version>0</patch-version>"
					+ "<build-number>3</build-number></version>").getBytes());
			// Each jar entry is itself a zip, written through a second ZipOutputStream over the
			// outer one.
			for (String[] jar : new String[][] { { "obnonor-ref.jar", "<ref/>" }, { "obnonor-ref-sample.jar", sample } }) {
				zip.putNextEntry(new ZipEntry(jar[0]));
				ZipOutputStream inner = new ZipOutputStream(zip);
				inner.putNextEntry(new ZipEntry("WebContent/WEB-INF/obnonor-ref.xml"));
				inner.write(jar[1].getBytes());
				// finish, not close: close would also close the outer stream, while finish ends
				// the inner zip and leaves the outer one open for the next entry.
				inner.finish();
			}
		}
		return archive;
	}

	/** Finish on the summary, then waits for the application and its build. */
	private static void finish(WizardDialog dialog) {
		Wtp.press(dialog, "Finish");
		// Lets the UI events queued by Finish run, for up to 10 s, before waiting up to 60 s for
		// the build.
		UI.drain(10000);
		UI.waitForBuild(60000);
	}

	/** Add Reference Framework Support with Load sample asks before it replaces the project's obnonor-ref.xml, and Yes puts the sample's there. */
	@Test
	public void loadSampleAsksBeforeReplacingTheProjectsRefFile() throws Exception {
		File ref = project.getFile("WebContent/WEB-INF/obnonor-ref.xml").getLocation().toFile();
		// Written on disk, so the project's file differs from the sample's and the wizard has
		// something to ask about.
		Wtp.write(ref, "<ref><pages><page name=\"myPage\"/></pages></ref>");
		File archive = refArchive("<ref><pages><page name=\"samplePage\"/></pages></ref>");
		// The dialogs shown until stopWatching are collected in asked; the file only gets the
		// sample when the question is answered Yes.
		List<String> asked = Wtp.watchDialogs("Yes");
		UI.runWizard(() -> run("com.obnonor.common.popup.AddRefSupportAction", project), shell -> {
			WizardDialog dialog = (WizardDialog) shell.getData();
			Wtp.type(dialog, archive.getPath());
			tick(dialog, "Load Obnonor Reference Framework Samples.");
			Wtp.press(dialog, "Finish");
		});
		assertTrue(Wtp.stopWatching(asked).toString().contains("WEB-INF/obnonor-ref.xml was changed"));
		assertTrue(Files.readString(ref.toPath()).contains("samplePage"));
	}

	/** Add Obnonor Support on a Java project (no JRE on its build path yet) with Reference Framework Support ticked goes on to Add Reference Framework Support. */
	@Test
	public void addSupportWithReferenceFrameworkGoesOnToItsWizard() throws Exception {
		IProject plain = project.getWorkspace().getRoot().getProject("Plain01");
		// A project with only the Java nature and its root as the one source entry, so no JRE
		// container is on its build path.
		plain.create(null);
		plain.open(null);
		IProjectDescription description = plain.getDescription();
		description.setNatureIds(new String[] { JavaCore.NATURE_ID });
		plain.setDescription(description, null);
		JavaCore.create(plain).setRawClasspath(new IClasspathEntry[] { JavaCore.newSourceEntry(plain.getFullPath()) }, null);
		List<Shell> next = new ArrayList<Shell>();
		UI.runWizard(() -> run("com.obnonor.common.popup.AddObnonorSupportAction", plain), shell -> {
			WizardDialog dialog = (WizardDialog) shell.getData();
			Wtp.press(dialog, "Next"); // Java client and Obnonor server; the platform settings
			tick(dialog, "Reference Framework Support");
			// Registered before Finish so the follow-on wizard is caught; it is closed at once so
			// Finish can return.
			UI.whenShellOpens(s -> s.getText().equals("Add Reference Framework Support"), s -> {
				next.add(s);
				s.close();
			});
			Wtp.press(dialog, "Finish");
		});
		assertTrue(ObnonorProject.isJavaPlatformProject(plain));
		// Exactly one follow-on wizard opened.
		assertEquals(1, next.size());
	}

	/** Wtp.runOnProject for a Runnable. */
	private static void run(String actionId, IProject on) {
		try {
			Wtp.runOnProject(actionId, on);
		} catch (CoreException e) {
			// Wraps the checked exception so the call fits in a Runnable; the test fails with it.
			throw new AssertionError(e);
		}
	}

	/** Add Obnonor Support on an application that has it opens no wizard. */
	@Test
	public void addSupportOnAnApplicationOpensNoWizard() throws Exception {
		IWorkbenchWindowActionDelegate delegate = (IWorkbenchWindowActionDelegate) UI.actionDelegate("org.eclipse.ui.actionSets",
				"com.obnonor.common.actions.AddObnonorSupportAction");
		// An empty action, only there to carry the selection to the delegate.
		IAction action = new Action() {
		};
		delegate.init(UI.window());
		delegate.selectionChanged(action, new StructuredSelection(project));
		List<Shell> wizards = new ArrayList<Shell>();
		Display display = Display.getCurrent();
		// ArrayList.add always returns true, so every visible wizard shell is recorded and closed.
		Runnable closeWizards = () -> {
			for (Shell shell : display.getShells())
				if (shell.isVisible() && shell.getData() instanceof WizardDialog && wizards.add(shell))
					shell.close();
		};
		// Runs 1 s later, inside run when a wizard opens and its event loop keeps running, and
		// closes the wizard so run can return.
		display.timerExec(1000, closeWizards);
		delegate.run(action);
		display.timerExec(-1, closeWizards); // not the wizards of the tests that follow
		// Compared as a string so a failure lists the wizards that opened.
		assertEquals("[]", wizards.toString());
	}

	/** A build copies the classes of the shared source folder to the client classes of the web content. */
	@Test
	public void buildCopiesSharedClassesToTheClient() throws Exception {
		Wtp.write(project.getFolder("src-shared").getLocation().append("Price.java").toFile(), "public class Price {}");
		// The class was written with java.io, so the workspace only sees it after the refresh.
		project.refreshLocal(IResource.DEPTH_INFINITE, null);
		project.build(IncrementalProjectBuilder.INCREMENTAL_BUILD, null);
		// The copy may come after the build returns; waits up to 10 s.
		assertTrue(UI.waitFor(() -> project.getFile("WebContent/WEB-INF/client/classes/Price.class").exists(), 10000));
	}

	/** XML Request Report on the project turns request reporting on in its web.xml. */
	@Test
	public void requestReportTurnsReportingOnInWebXml() throws Exception {
		Wtp.select(project);
		// Registered before the action, since the dialog blocks the action until it is closed.
		UI.whenShellOpens(shell -> shell.getData() instanceof XmlRequestDialog, shell -> {
			// By the order of the dialog's controls: the first button is the enable box, the first
			// text the output folder, the second the URL pattern.
			Button enable = UI.find(shell, Button.class).get(0);
			enable.setSelection(true);
			enable.notifyListeners(SWT.Selection, new Event());
			UI.find(shell, Text.class).get(0).setText("/tmp/reports");
			UI.find(shell, Text.class).get(1).setText("/obnonor/*");
			for (Button button : UI.find(shell, Button.class))
				if ("OK".equals(button.getText()))
					button.notifyListeners(SWT.Selection, new Event());
		});
		Wtp.runOnProject("com.obnonor.wtp.actions.XmlRequestReport", project);
		IFile webXml = project.getFile("WebContent/WEB-INF/web.xml");
		// Depth 0: only web.xml is read again from disk.
		webXml.refreshLocal(0, null);
		Document doc = XmlParser.read(webXml.getContents(true));
		assertTrue(WebDescriptorParser.isRequestReportingEnabled(doc));
		assertEquals("/tmp/reports", WebDescriptorParser.getRequestReportingOutputDirectory(doc));
		assertEquals("/obnonor/*", WebDescriptorParser.getRequestReportingUrlPattern(doc));
		// A filter-class element must be there, not just the reporting settings.
		assertFalse(doc.getElementsByTagName("filter-class").getLength() == 0);
	}

	/** The request report dialog opened on reporting to a folder that is gone keeps OK off. */
	@Test
	public void requestReportDialogKeepsOkOffForAMissingFolder() throws Exception {
		// "gone" is never created inside the new temp folder, so the folder the dialog starts with
		// does not exist.
		XmlRequestDialog dialog = new XmlRequestDialog(UI.window().getShell(), new File(Files.createTempDirectory("reports").toFile(), "gone").getPath(), "/*", true);
		// Opens without blocking so the test can look at the dialog and close it.
		dialog.setBlockOnOpen(false);
		dialog.open();
		try {
			assertFalse(UI.find(dialog.getShell(), Button.class).stream().filter(b -> "OK".equals(b.getText())).findFirst().get().isEnabled());
		} finally {
			dialog.close();
		}
	}
}
