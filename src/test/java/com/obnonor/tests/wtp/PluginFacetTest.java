package com.obnonor.tests.wtp;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obnonor.common.natures.ObnonorArexProject;
import com.obnonor.common.natures.ObnonorProject;
import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.tests.UI;
import com.obnonor.tests.Workspace;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;
import org.eclipse.wst.common.project.facet.ui.ModifyFacetedProjectWizard;
import org.junit.Test;

/** The plugin-jar facets and the Ajax platform facet, added on the Project Facets page of an application. */
public class PluginFacetTest {

	/** The accessibility facet copies the accessibility plugin of the platform into the application. */
	@Test
	public void accessibilityFacetAddsThePluginJarAndUiTesting() throws Exception {
		// Every test makes its own application, so the facets one adds do not show in another.
		IProject project = Wtp.createApplication("Access01", Workspace.platform());
		addFacet(project, "Obnonor Accessibility");
		assertTrue(ProjectFacetsManager.create(project).hasProjectFacet(ProjectFacetsManager.getProjectFacet("jst.obnonor.accessibility")));
		ObnonorProjectSettings settings = ObnonorProjectSettings.getInstance(project);
		assertTrue(project.getFolder(settings.getPluginFolderName()).getFile("obnonor-accessibility.jar").exists());
		assertTrue(settings.hasAccessibilitySupport());
		assertTrue(ObnonorProject.create(project).getUiTest());
	}

	/**
	 * The web services facet turns web service support on and puts the platform's web
	 * services file in the data service folder; it comes with the data services facet, whose data
	 * request plugin holds the schema of the web service requests.
	 */
	@Test
	public void webServicesFacetAddsTheWebServicesFile() throws Exception {
		IProject project = Wtp.createApplication("WebSvc01", Workspace.platform());
		WizardDialog alone = check(project, "Obnonor Web Services");
		// Asked before closing: with the data services facet unticked the wizard cannot finish.
		boolean finish = alone.getCurrentPage().getWizard().canFinish();
		String refused = alone.getCurrentPage().getErrorMessage();
		// Closed before the assertion so a failure leaves no dialog open.
		alone.close();
		assertTrue(refused, !finish && refused.contains("Obnonor Data Services"));
		addFacet(project, "Obnonor Web Services", "Obnonor Data Services");
		assertTrue(ProjectFacetsManager.create(project).hasProjectFacet(ProjectFacetsManager.getProjectFacet("jst.obnonor.webservice")));
		ObnonorProjectSettings settings = ObnonorProjectSettings.getInstance(project);
		assertTrue(settings.hasWebServiceSupport());
		assertTrue(project.getFolder(settings.getPluginFolderName()).getFile("obnonor-data-request.jar").exists());
		IFile services = project.getFolder(settings.getDataserviceDirectory()).getFile("obnonor-webservices.xml");
		// Depth 0 refresh of the file alone, so getContents sees what the facet wrote on disk.
		services.refreshLocal(0, null);
		try (InputStream in = services.getContents()) {
			String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(text, text.contains("the web services configuration of the Obnonor Java platform archive"));
		}
	}

	/** Removing the data facet takes away the data plugin jar that adding it copied. */
	@Test
	public void dataFacetIsRemovedWithItsPluginJar() throws Exception {
		IProject project = Wtp.createApplication("Data01", Workspace.platform());
		// A handle to the jar, taken before the facet is added; the file may not exist yet.
		IFile jar = project.getFolder(ObnonorProjectSettings.getInstance(project).getPluginFolderName()).getFile("obnonor-data.jar");
		addFacet(project, "Obnonor Data 4.2");
		assertTrue(jar.exists());
		// check toggles each row, so the same label a second time unchecks the facet and removes
		// it.
		addFacet(project, "Obnonor Data 4.2");
		assertFalse(ProjectFacetsManager.create(project).hasProjectFacet(ProjectFacetsManager.getProjectFacet("jst.obnonor.data")));
		assertFalse(jar.exists());
	}

	/** The Ajax platform facet added to a Java platform application installs, on the build path the Java platform gave it. */
	@Test
	public void ajaxPlatformFacetInstallsOnAJavaPlatformApplication() throws Exception {
		IProject project = Wtp.createApplication("Ajax01", Workspace.platform());
		addFacet(project, "Obnonor Ajax Platform");
		assertTrue(ObnonorArexProject.isAjaxPlatformProject(project));
	}

	/** Checks (or unchecks) the facets of the labels on the Project Facets page of the project and finishes, with no message on the way. */
	private static void addFacet(IProject project, String... labels) throws Exception {
		// The perspective is saved and restored around Finish.
		String perspective = Wtp.perspective();
		List<String> dialogs = Wtp.watchDialogs();
		WizardDialog dialog = check(project, labels);
		try {
			Wtp.press(dialog, "Finish");
		} finally {
			if (dialog.getShell() != null)
				dialog.close();
			Wtp.restore(perspective);
		}
		List<String> seen = Wtp.stopWatching(dialogs);
		// No message may show while the facets change.
		assertTrue(seen.toString(), seen.isEmpty());
	}

	/** The Project Facets page of the project, open, with the facets of the labels checked (or unchecked) and validated. */
	private static WizardDialog check(IProject project, String... labels) throws Exception {
		WizardDialog dialog = new WizardDialog(UI.window().getShell(), new ModifyFacetedProjectWizard(ProjectFacetsManager.create(project)));
		dialog.setBlockOnOpen(false);
		dialog.open();
		Table facets = UI.find(dialog.getShell(), Table.class).get(0);
		for (String label : labels) {
			for (TableItem item : facets.getItems()) {
				// Every row whose text starts with the label is toggled, not just the first;
				// "Obnonor Data 4.2" matches any row starting with those words.
				if (item.getText().startsWith(label)) {
					// Toggles, so a checked facet is unchecked.
					item.setChecked(!item.getChecked());
					Event event = new Event();
					event.item = item;
					event.detail = SWT.CHECK;
					facets.notifyListeners(SWT.Selection, event);
				}
			}
			UI.drain(2000); // the page shows and validates the facets it was given, queued on the UI thread
		}
		return dialog;
	}
}
