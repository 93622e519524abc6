/*
 * Drives the application overview editor in a running workbench. Each test builds a fresh Obnonor
 * application project through application and opens its overview through openOverview, as the menu
 * action would. It then edits and saves through widgets that it finds by the text they show.
 * openOverview must select the project in the Project Explorer before the action delegate hears of
 * the selection. link finds hyperlinks by their class's simple name and a reflective getText call.
 * The files are read back from the workspace, so the assertions check what was saved, not what an
 * editor holds.
 */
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
import com.obnonor.tests.Workspace;


import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.part.ISetSelectionTarget;
import org.junit.Test;

public class ApplicationOverviewTest {

	/**
	 * Obnonor > Application Overview on a project selected in the Project Explorer opens its
	 * overview, whose configuration links open the server configuration in its form editor and
	 * create the missing client configuration from its template before opening it.
	 */
	@Test
	public void overviewOpensForTheSelectedProjectAndLinksToItsConfigurationFiles() throws Exception {
		IProject project = application("overview");
		// The server configuration exists before the overview opens, so its link opens a file that
		// is already there; the client configuration is left absent for the second link.
		IFile server = EditorFiles.file(project,
				ObnonorProjectSettings.getInstance(project).getServerConfigurationFile(), "<server/>\n");
		IWorkbenchPage page = EditorFiles.page();
		IEditorPart overview = openOverview(project);
		// The title is the project name followed by " Overview"; application made a project named
		// "overview".
		assertEquals("overview Overview", overview.getTitle());
		Control pc = ((ApplicationOverview) overview).getPartControl();

		// A MouseUp with button 1 acts as a left click; the same event is sent to both links.
		Event click = new Event();
		click.button = 1;
		link("Server configuration").notifyListeners(SWT.MouseUp, click);
		IEditorPart editor = page.getActiveEditor();
		assertTrue(editor instanceof ServerXmlEditor);
		assertEquals(new FileEditorInput(server), editor.getEditorInput());

		IFile client = project.getFile(ObnonorProjectSettings.getInstance(project).getClientConfigurationFile());
		assertFalse(client.exists());
		// After the first click the server editor covers the overview; activating the overview
		// again makes its links visible, and link only accepts visible controls.
		page.activate(overview);
		link("Client configuration").notifyListeners(SWT.MouseUp, click);
		assertTrue(page.getActiveEditor() instanceof ClientXmlEditor);
		assertEquals(new FileEditorInput(client), page.getActiveEditor().getEditorInput());
		// The client file did not exist before the click, so its launch-configuration element can
		// only come from the template it was created from.
		assertTrue(EditorFiles.read(client).contains("<launch-configuration>"));
		// Closing without saving leaves no editors or prompts for the next test.
		page.closeAllEditors(false);
	}

	/**
	 * Saving the overview after the client configuration was saved in its own editor
	 * keeps what that editor saved.
	 */
	@Test
	public void overviewSaveKeepsWhatTheClientEditorSaved() throws Exception {
		IProject project = application("overviewsave");
		IFile client = EditorFiles.file(project, ObnonorProjectSettings.getInstance(project).getClientConfigurationFile(),
				"<client-app><initial-page>main.xal</initial-page><launch-configuration><window-title>Orders</window-title>"
						+ "</launch-configuration></client-app>\n");
		IEditorPart overview = openOverview(project);
		// The client file opens in its own editor while the overview is already open on the same
		// file.
		IEditorPart editor = EditorFiles.open(client);
		EditorFiles.field("Orders").setText("Order desk");
		// This save happens before the overview's edit, so the overview's own save must keep it.
		editor.doSave(new NullProgressMonitor());
		EditorFiles.page().activate(overview);
		// "main.xal" is the start page shown in the overview; the window-title check below shows
		// whether the other editor's saved change survived this save.
		EditorFiles.field("main.xal").setText("start.xal");
		overview.doSave(new NullProgressMonitor());
		String saved = EditorFiles.read(client);
		assertTrue(saved, saved.contains("<window-title>Order desk</window-title>"));
		assertTrue(saved, saved.contains("<initial-page>start.xal</initial-page>"));
		EditorFiles.page().closeAllEditors(false);
	}

	/** A start page typed into the overview that names an existing file makes the overview dirty, and is saved. */
	@Test
	public void existingStartPageTypedInTheOverviewIsSaved() throws Exception {
		IProject project = application("overviewvalid");
		ObnonorProjectSettings settings = ObnonorProjectSettings.getInstance(project);
		IFile client = EditorFiles.file(project, settings.getClientConfigurationFile(),
				"<client-app><initial-page>main.xal</initial-page></client-app>\n");
		// The start page is created in the project's web application folder, so the "start.xal"
		// typed below names an existing file.
		EditorFiles.file(project, new Path(settings.getWebApplicationFolder()).append("start.xal").toString(), "<xal/>\n");
		IEditorPart overview = openOverview(project);
		EditorFiles.field("main.xal").setText("start.xal");
		assertTrue(overview.isDirty());
		overview.doSave(new NullProgressMonitor());
		String saved = EditorFiles.read(client);
		assertTrue(saved, saved.contains("<initial-page>start.xal</initial-page>"));
		EditorFiles.page().closeAllEditors(false);
	}

	/** An Obnonor application project of the name, on its platform, with the web module settings a new one has. */
	private static IProject application(String name) throws Exception {
		IProject project = EditorFiles.project(name);
		// The nature comes first, then the platform directory, because the overview action is
		// expected to accept the project only as an application on a platform.
		ObnonorProject.addJavaPlatformNature(project);
		ObnonorProjectSettings.getInstance(project).setPlatformDirectory(project, Workspace.platform().toString());
		// The component file declares a web module whose root is /WebContent and whose context
		// root is the project name.
		EditorFiles.file(project, ".settings/org.eclipse.wst.common.component", "<project-modules><wb-module deploy-name=\"" + name + "\">"
				+ "<wb-resource deploy-path=\"/\" source-path=\"/WebContent\"/>"
				+ "<property name=\"context-root\" value=\"" + name + "\"/></wb-module></project-modules>\n");
		return project;
	}

	/** Obnonor > Application Overview on the project selected in the Project Explorer; the overview it opens. */
	private static IEditorPart openOverview(IProject project) throws Exception {
		IWorkbenchPage page = EditorFiles.page();
		StructuredSelection selection = new StructuredSelection(project);
		IViewPart explorer = page.showView(IPageLayout.ID_PROJECT_EXPLORER);
		// selectReveal is repeated inside waitFor until the explorer reports the project as its
		// first selected element, so the wait covers an explorer that has not yet shown the new
		// project.
		UI.waitFor(() -> {
			((ISetSelectionTarget) explorer).selectReveal(selection);
			return project.equals(((IStructuredSelection) explorer.getSite().getSelectionProvider().getSelection()).getFirstElement());
		}, 5000);
		IWorkbenchWindowActionDelegate delegate = (IWorkbenchWindowActionDelegate) UI.actionDelegate(
				"org.eclipse.ui.actionSets", "com.obnonor.common.actions.ApplicationOverviewAction");
		// The delegate reports whether it is enabled through the action it is given; a bare Action
		// is enough, and the assertion below reads it.
		IAction action = new Action() {
		};
		// init, then selectionChanged, then run: the order in which the workbench calls a window
		// action delegate.
		delegate.init(UI.window());
		delegate.selectionChanged(action, selection);
		assertTrue(action.isEnabled());
		delegate.run(action);
		assertTrue(page.getActiveEditor() instanceof ApplicationOverview);
		return page.getActiveEditor();
	}

	/** The visible hyperlink of the workbench window whose text starts so. */
	private static Control link(String text) {
		// A one-element array lets the lambda hand its result out; it stays null if the wait runs
		// out.
		Control[] found = new Control[1];
		UI.waitFor(() -> {
			for (Control c : UI.find(UI.window().getShell(), Control.class)) {
				// Every visible ImageHyperlink whose text starts with the given text matches, and
				// the last one found wins.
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

	/**
	 * The control is only typed as Control, so getText is called reflectively; a null text becomes
	 * "null", and any reflective failure fails the test.
	 */
	private static String linkText(Control link) {
		try {
			return String.valueOf(link.getClass().getMethod("getText").invoke(link));
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
