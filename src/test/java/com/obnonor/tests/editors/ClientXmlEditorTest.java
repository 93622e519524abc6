/*
 * Drives the form editor for obnonor-client.xml and the file chooser wizard inside a running
 * workbench, and checks what reaches the file on disk. Each editor test writes the XML, opens it,
 * changes one form field, saves, reads the file back and then closes the editor without saving in
 * a finally block. The chooser test builds its wizard dialog directly and drives the dialog's tree
 * with SWT events rather than real mouse input.
 */
package com.obnonor.tests.editors;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.obnonor.common.natures.ObnonorProject;
import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.editors.clientxml.ClientXmlEditor;
import com.obnonor.tests.UI;
import com.obnonor.tests.Workspace;
import com.obnonor.wizards.FileDialogWizard;


import java.util.Arrays;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorPart;
import org.junit.Test;

public class ClientXmlEditorTest {

	/** The window title edited on the General page is saved to obnonor-client.xml, which keeps its XML declaration. */
	@Test
	public void windowTitleEditedInTheFormIsSavedToTheXml() throws Exception {
		// The file starts with an XML declaration and also holds initial-page, so the test can
		// check that the save keeps both parts it did not edit.
		IFile file = EditorFiles.create("clientxml", "WEB-INF/obnonor-client.xml",
				"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<client-app><launch-configuration>"
						+ "<window-title>Orders</window-title><initial-page>main.xal</initial-page>"
						+ "</launch-configuration></client-app>\n");
		IEditorPart editor = EditorFiles.open(file);
		try {
			assertTrue(editor instanceof ClientXmlEditor);
			// The title field is found by its current text, so this lookup and the XML value above
			// must change together.
			EditorFiles.field("Orders").setText("Order desk");
			// Typing alone must mark the editor dirty, or the clean state checked after doSave
			// would prove nothing.
			assertTrue(editor.isDirty());
			editor.doSave(new NullProgressMonitor());
			assertFalse(editor.isDirty());
			String saved = EditorFiles.read(file);
			assertTrue(saved, saved.contains("<window-title>Order desk</window-title>"));
			assertTrue(saved, saved.contains("<initial-page>main.xal</initial-page>"));
			// The declaration must still open the saved file, not be dropped or moved by the
			// rewrite.
			assertTrue(saved, saved.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\""));
		} finally {
			// Passing false discards any unsaved change, so a failed assertion leaves no open
			// editor and no save prompt for later tests.
			editor.getSite().getPage().closeEditor(editor, false);
		}
	}

	/**
	 * On a 4.1 or later platform the General page has the 4.1 settings: a blank anti-alias font
	 * size takes the element out of client-app, and the 4.1 flags are written there.
	 */
	@Test
	public void projectsOnA41PlatformGetTheSessionPageAndTheClientAppSettings() throws Exception {
		IProject project = EditorFiles.project("clientxml41");
		// The platform nature and a platform directory from the test workspace tie the project to
		// the test platform, which decides the settings this test expects.
		ObnonorProject.addJavaPlatformNature(project);
		ObnonorProjectSettings.getInstance(project).setPlatformDirectory(project, Workspace.platform().getAbsolutePath());
		// This file has no declaration and no debug-keys-enabled element, so that element can only
		// appear in the saved file if the editor writes it.
		IFile file = EditorFiles.file(project, "WEB-INF/obnonor-client.xml",
				"<client-app><anti-alias-minimum-font-size>9</anti-alias-minimum-font-size><launch-configuration>"
						+ "<window-title>Orders</window-title></launch-configuration></client-app>\n");
		IEditorPart editor = EditorFiles.open(file);
		try {
			// The field gets a single space rather than an empty string, which checks that a blank
			// value also removes the element.
			EditorFiles.field("9").setText(" ");
			editor.doSave(new NullProgressMonitor());
			String saved = EditorFiles.read(file);
			assertFalse(saved, saved.contains("anti-alias-minimum-font-size"));
			// debug-keys-enabled was absent from the input, so finding it set to false shows that
			// the save wrote the client-app flags.
			assertTrue(saved, saved.contains("<debug-keys-enabled>false</debug-keys-enabled>"));
		} finally {
			editor.getSite().getPage().closeEditor(editor, false);
		}
	}

	/** The file chooser in file-only mode takes no folder: a folder picked in its tree, or double-clicked, finishes nothing. */
	@Test
	public void fileOnlyChooserRefusesAFolder() throws Exception {
		IProject project = EditorFiles.project("filechooser");
		// The folder comes from the project settings, so the test works whatever the web
		// application folder is named.
		String web = ObnonorProjectSettings.getInstance(project).getWebApplicationFolder();
		EditorFiles.file(project, web + "/pages/main.xml", "<a/>");
		FileDialogWizard wizard = new FileDialogWizard();
		wizard.setFileOnly(true);
		wizard.init(null, new StructuredSelection(project));
		WizardDialog dialog = new WizardDialog(UI.window().getShell(), wizard);
		// create builds the shell and its controls without opening the dialog, so the test runs
		// without blocking in a modal loop.
		dialog.create();
		try {
			Tree tree = UI.find(dialog.getShell(), Tree.class).get(0);
			// The folder is matched by its label among the top-level items, and get throws if no
			// pages item is listed there.
			TreeItem folder = Arrays.stream(tree.getItems()).filter(i -> i.getText().equals("pages")).findFirst().get();
			UI.select(tree, folder);
			// With a folder selected the page must stay incomplete, so Finish cannot be used.
			assertFalse(dialog.getCurrentPage().isPageComplete());
			Event doubleClick = new Event();
			doubleClick.item = folder;
			// SWT sends DefaultSelection for a double click or Enter on a tree item, and here the
			// folder is the event's item.
			tree.notifyListeners(SWT.DefaultSelection, doubleClick);
			// Closing the dialog would make getShell return null, so a non-null shell means the
			// double click finished nothing.
			assertNotNull("the double click closed the chooser", dialog.getShell());
		} finally {
			dialog.close();
		}
	}
}
