/*
 * Drives the workbench's New wizard for bridge classes through its real SWT widgets on newly
 * created plugin projects, then checks the generated Java source, the mapping added to plugin.xml
 * and the compile problem markers. bridgeWizard opens the wizard on the project, picks a kind row
 * and fills the class page. bridgeClass and the composite test then fill the pages that follow and
 * press Finish through PluginProjects. Each caller waits for the workspace build before errors
 * reads the markers, which the Java builder must have written first. The returned dialog stays
 * open, so each caller closes it in a finally block.
 */
package com.obnonor.tests.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.designer.editors.ObnonorXmlEditor;
import com.obnonor.plugin.wizards.elements.NewSimpleBridgeObjectWizard;
import com.obnonor.plugin.wizards.elements.TagMappingWizardPage;
import com.obnonor.tests.UI;
import com.obnonor.tests.Workspace;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.FileEditorInput;
import org.junit.Test;

public class BridgeClassTest {

	@Test
	public void simpleBridgeWizardWritesTheTagClassAndMapsTheTagInPluginXml() throws Exception {
		// PluginProjects.platform(true) keeps the client library, whose AbstractTagImpl the
		// generated class must compile against; the namespace becomes the manifest's tag-mappings
		// namespace.
		IProject project = PluginProjects.create("pluginBridge", PluginProjects.platform(true), "http://example.com/bridge");

		IFile source = bridgeClass(project, "New Simple Client Bridge Object", "ClockTag", "clock");
		String code = new String(source.getContents().readAllBytes(), "UTF-8");
		// The whole generated source is the failure message, so a mismatch shows what the wizard
		// actually wrote.
		assertTrue(code, code.contains("public class ClockTag extends AbstractTagImpl"));
		assertTrue(code, code.contains("import com.obnonor.client.tags.AbstractTagImpl;"));
		String manifest = new String(project.getFile("PluginContent/plugin.xml").getContents().readAllBytes(), "UTF-8");
		// The mapped class is the package typed in bridgeWizard (project name plus ".tags")
		// followed by the class name, so pluginBridge, ClockTag and tag clock give
		// pluginBridge.tags.ClockTag mapped as clock.
		assertTrue(manifest, manifest.contains("<mapping class=\"pluginBridge.tags.ClockTag\" name=\"clock\"/>"));
		// errors joins only error-severity messages, so an empty string means no compile errors;
		// warnings do not fail the test.
		assertEquals("", errors(source));
	}

	/** The container bridge of an NXML plugin project (Use Nxml Syntax) extends the client's ContainerBridge. */
	@Test
	public void containerBridgeOfAnNxmlPluginProjectCompiles() throws Exception {
		// The fourth argument ticks Use Nxml Syntax on the platform page of the project wizard.
		IProject project = PluginProjects.create("pluginBridgeNxml", PluginProjects.platform(true), "http://example.com/bridge-nxml", true);

		IFile source = bridgeClass(project, "New Container Bridge Object", "BoxTag", "box");
		String code = new String(source.getContents().readAllBytes(), "UTF-8");
		assertTrue(code, code.contains("import com.obnonor.client.tags.ContainerBridge;"));
		assertEquals("", errors(source));
	}

	/** A composite's UI file opens in the UI editor of a plugin project, which has no web module settings. */
	@Test
	public void compositeBridgeWizardOpensItsUiFileInTheUiEditor() throws Exception {
		IProject project = PluginProjects.create("pluginBridgeComposite", PluginProjects.platform(true), "http://example.com/bridge-composite");

		// After the class page the composite kind asks for the tag name, then on a further page
		// for the UI file name.
		WizardDialog dialog = bridgeWizard(project, "New Composite Plugin", "PanelTag");
		try {
			PluginProjects.field(dialog.getCurrentPage().getControl(), "Tag name:").setText("panel");
			PluginProjects.next(dialog);
			PluginProjects.field(dialog.getCurrentPage().getControl(), "File name:").setText("panel");
			PluginProjects.finish(dialog);
		} finally {
			// The shell is null once Finish has closed the dialog, so close is called only when
			// the dialog is still open, for instance after a failed assertion.
			if (dialog.getShell() != null) {
				dialog.close();
			}
		}

		PluginProjects.build();
		// The path follows from the source folder asserted in bridgeWizard and the package it
		// types.
		assertEquals("", errors(project.getFile("source/pluginBridgeComposite/tags/PanelTag.java")));
		IFile uiFile = project.getFile("PluginContent/panel.xal");
		// The active page is polled until it holds an editor on panel.xal, with 10000 passed to
		// UI.waitFor as the limit; the assertion fails if no editor ever appears.
		assertTrue(UI.waitFor(() -> UI.window().getActivePage().findEditor(new FileEditorInput(uiFile)) != null, 10000));
		IEditorPart editor = UI.window().getActivePage().findEditor(new FileEditorInput(uiFile));
		// A non-null designer shows that the visual editor was built for the file, not just a text
		// editor opened.
		assertTrue(String.valueOf(editor), editor instanceof ObnonorXmlEditor && ((ObnonorXmlEditor) editor).getObnonorVisualEditor().getDesigner() != null);
	}

	/** In an application, a new tag mapping file that is already there leaves the tag mapping page incomplete (Finish would replace it). */
	@Test
	public void tagMappingPageOfAnApplicationRefusesANewFileThatExists() throws Exception {
		IProject project = Workspace.application("bridgeTagMapping");
		// The web folder setting and the client file give the application its WebContent layout,
		// and customTagMapping.xml is written there before the wizard runs, which is the case
		// under test.
		ObnonorProjectSettings.getInstance(project).setWebApplicationFolder("WebContent");
		Workspace.write(project.getFile("WebContent/WEB-INF/obnonor-client.xml"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<client-app/>\n");
		Workspace.write(project.getFile("WebContent/customTagMapping.xml"), "<tag-mappings/>");

		// New Simple Client Bridge Object with the application selected
		NewSimpleBridgeObjectWizard wizard = new NewSimpleBridgeObjectWizard();
		wizard.init(PlatformUI.getWorkbench(), new StructuredSelection(project));
		WizardDialog dialog = new WizardDialog(UI.window().getShell(), wizard);
		// Without blocking, open returns at once, so this thread can fill in the fields and press
		// the buttons itself.
		dialog.setBlockOnOpen(false);
		dialog.open();
		try {
			Control classPage = dialog.getCurrentPage().getControl();
			PluginProjects.field(classPage, "Source folder:").setText(project.getName() + "/src");
			PluginProjects.field(classPage, "Package:").setText("tags");
			PluginProjects.field(classPage, "Name:").setText("ClockTag");
			// next throws if the page does not change, so the class page must be accepted before
			// the mapping page is checked.
			PluginProjects.next(dialog);
			assertTrue(dialog.getCurrentPage() instanceof TagMappingWizardPage);
			// An incomplete page keeps Finish disabled, so the existing mapping file cannot be
			// replaced.
			assertFalse(dialog.getCurrentPage().isPageComplete());
		} finally {
			dialog.close();
			PluginProjects.build(); // the application's build, before the next test makes its plug-in project
		}
	}

	/** The class of the kind that the bridge wizard makes for the tag in the project's package "tags", once built. */
	private static IFile bridgeClass(IProject project, String kind, String className, String tag) throws Exception {
		WizardDialog dialog = bridgeWizard(project, kind, className);
		try {
			// Simple and container kinds need only the tag name after the class page before
			// Finish.
			PluginProjects.field(dialog.getCurrentPage().getControl(), "Tag name:").setText(tag);
			PluginProjects.finish(dialog);
		} finally {
			if (dialog.getShell() != null) {
				dialog.close();
			}
		}
		PluginProjects.build();
		// The file is looked up, not checked for existence, so a missing class shows up in the
		// callers' content reads.
		return project.getFile("source/" + project.getName() + "/tags/" + className + ".java");
	}

	/** The compile errors of the generated class: the types it names are on the plugin project's build path. */
	private static String errors(IFile source) throws Exception {
		// DEPTH_ZERO limits the search to this file, and true includes subtypes of PROBLEM such as
		// Java problems; a marker without a severity reads as 0 and is dropped.
		return Arrays.stream(source.findMarkers(IMarker.PROBLEM, true, IResource.DEPTH_ZERO))
				.filter(m -> m.getAttribute(IMarker.SEVERITY, 0) == IMarker.SEVERITY_ERROR)
				.map(m -> m.getAttribute(IMarker.MESSAGE, "")).collect(Collectors.joining("; "));
	}

	/** File > New > Other > Obnonor Bridge Class on the plugin project: the kind, Next, the class, Next. */
	private static WizardDialog bridgeWizard(IProject project, String kind, String className) throws Exception {
		// The wizard comes from the registry by its id, as the File > New > Other dialog creates
		// it.
		INewWizard wizard = (INewWizard) PlatformUI.getWorkbench().getNewWizardRegistry()
				.findWizard("com.obnonor.plugin.wizards.elements.ObnonorBridgeClassesBaseWizard").createWizard();
		wizard.init(PlatformUI.getWorkbench(), new StructuredSelection(project));
		WizardDialog dialog = new WizardDialog(UI.window().getShell(), wizard);
		dialog.setBlockOnOpen(false);
		dialog.open();
		// The first Table in the shell is taken as the list of kinds.
		Table kinds = UI.find(dialog.getShell(), Table.class).get(0);
		for (int i = 0; i < kinds.getItemCount(); i++) {
			if (kinds.getItem(i).getText().equals(kind)) {
				kinds.setSelection(i);
				// setSelection fires no listeners in SWT, so the selection event is sent by hand
				// with its item set to the row, as a click would send it.
				Event event = new Event();
				event.item = kinds.getItem(i);
				kinds.notifyListeners(SWT.Selection, event);
			}
		}
		PluginProjects.next(dialog);
		Control classPage = dialog.getCurrentPage().getControl();
		// The wizard's default source folder must be the project's source folder, the one
		// bridgeClass later reads from.
		assertEquals(project.getName() + "/source", PluginProjects.field(classPage, "Source folder:").getText());
		PluginProjects.field(classPage, "Package:").setText(project.getName() + ".tags");
		PluginProjects.field(classPage, "Name:").setText(className);
		PluginProjects.next(dialog);
		// The dialog is returned still open on the page after the class page, and the caller must
		// close it.
		return dialog;
	}
}
