package com.obnonor.tests.editors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obnonor.common.natures.ObnonorProject;
import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.editors.clientxml.ClientXmlEditor;
import com.obnonor.editors.overview.ApplicationOverview;
import com.obnonor.editors.serverxml.ServerXmlEditor;
import com.obnonor.tests.UI;

import java.nio.file.Files;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.part.ISetSelectionTarget;
import org.junit.Test;

public class ApplicationOverviewTest {

	/**
	 * J10: Obnonor > Application Overview on a project selected in the Project Explorer opens its
	 * overview, whose configuration links open the server configuration in its form editor and
	 * create the missing client configuration from its template before opening it.
	 */
	@Test
	public void overviewOpensForTheSelectedProjectAndLinksToItsConfigurationFiles() throws Exception {
		IProject project = EditorFiles.project("overview");
		ObnonorProject.addJavaPlatformNature(project);
		// on its platform, as an Obnonor application is
		ObnonorProjectSettings.getInstance(project).setPlatformDirectory(project, Files.createTempDirectory("platform").toString());
		// the web module settings a new Obnonor application project has
		EditorFiles.file(project, ".settings/org.eclipse.wst.common.component", "<project-modules><wb-module deploy-name=\"overview\">"
				+ "<wb-resource deploy-path=\"/\" source-path=\"/WebContent\"/>"
				+ "<property name=\"context-root\" value=\"overview\"/></wb-module></project-modules>\n");
		IFile server = EditorFiles.file(project,
				ObnonorProjectSettings.getInstance(project).getServerConfigurationFile(), "<server/>\n");
		IWorkbenchPage page = EditorFiles.page();
		StructuredSelection selection = new StructuredSelection(project);
		((ISetSelectionTarget) page.showView(IPageLayout.ID_PROJECT_EXPLORER)).selectReveal(selection);

		IWorkbenchWindowActionDelegate delegate = (IWorkbenchWindowActionDelegate) UI.actionDelegate(
				"org.eclipse.ui.actionSets", "com.obnonor.common.actions.ApplicationOverviewAction");
		IAction action = new Action() {
		};
		delegate.init(UI.window());
		delegate.selectionChanged(action, selection);
		assertTrue(action.isEnabled());
		delegate.run(action);

		IEditorPart overview = page.getActiveEditor();
		assertTrue(overview instanceof ApplicationOverview);
		assertEquals("overview Overview", overview.getTitle());
		Control pc = ((ApplicationOverview) overview).getPartControl();

		Event click = new Event();
		click.button = 1;
		link("Server configuration").notifyListeners(SWT.MouseUp, click);
		IEditorPart editor = page.getActiveEditor();
		assertTrue(editor instanceof ServerXmlEditor);
		assertEquals(new FileEditorInput(server), editor.getEditorInput());

		IFile client = project.getFile(ObnonorProjectSettings.getInstance(project).getClientConfigurationFile());
		assertFalse(client.exists());
		page.activate(overview);
		link("Client configuration").notifyListeners(SWT.MouseUp, click);
		assertTrue(page.getActiveEditor() instanceof ClientXmlEditor);
		assertEquals(new FileEditorInput(client), page.getActiveEditor().getEditorInput());
		assertTrue(EditorFiles.read(client).contains("<launch-configuration>"));
		page.closeAllEditors(false);
	}

	/** The visible hyperlink of the workbench window whose text starts so. */
	private static Control link(String text) {
		Control[] found = new Control[1];
		UI.waitFor(() -> {
			for (Control c : UI.find(UI.window().getShell(), Control.class)) {
				if (c.isVisible() && c.getClass().getSimpleName().equals("ImageHyperlink") && linkText(c).startsWith(text)) {
					found[0] = c;
				}
			}
			return found[0] != null;
		}, 5000);
		if (found[0] == null) {
			throw new AssertionError("no link " + text);
		}
		return found[0];
	}

	private static String linkText(Control link) {
		try {
			return String.valueOf(link.getClass().getMethod("getText").invoke(link));
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
