/*
 * Checks that a style renamed on the stylesheet editor's General page is saved without losing the
 * file's ISO-8859-1 encoding. The project is pointed at the test platform so the page can list the
 * UI components of its schema. The stylesheet is written as ISO-8859-1 bytes containing an
 * accented letter. The style is then picked in a tree, renamed in its field, saved, and the file
 * is read back.
 */
package com.obnonor.tests.editors;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.editors.stylesheet.ObnonorStylesheetEditor;
import com.obnonor.tests.UI;
import com.obnonor.tests.Workspace;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorPart;
import org.junit.Test;

public class StylesheetEditorTest {

	/**
	 * A style selected in the General page and renamed there is saved to the stylesheet, an
	 * ISO-8859-1 one whose accented letter stays. The page lists the UI components of the project's
	 * schema, which the platform holds.
	 */
	@Test
	public void styleRenamedInTheFormIsSavedToTheStylesheet() throws Exception {
		IProject project = EditorFiles.project("stylesheet");
		ObnonorProjectSettings.getInstance(project).setPlatformDirectory(project, Workspace.platform().getAbsolutePath());
		// EditorFiles.file writes UTF-8, so the file is created empty and then filled with
		// ISO-8859-1 bytes.
		IFile file = EditorFiles.file(project, "WebContent/styles/main.xss", "");
		file.setContents(new ByteArrayInputStream(("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n<styleSheet>"
				+ "<style applyTo=\"button\"><normal color=\"red\" fontFamily=\"Caf\u00e9 Sans\"/></style></styleSheet>\n")
				.getBytes(StandardCharsets.ISO_8859_1)), true, false, null);
		IEditorPart editor = EditorFiles.open(file);
		try {
			assertTrue(editor instanceof ObnonorStylesheetEditor);
			TreeItem style = style("button");
			// setSelection alone notifies nobody, so a Selection event carrying the item follows,
			// as a click on the tree would send.
			style.getParent().setSelection(style);
			Event select = new Event();
			select.item = style;
			style.getParent().notifyListeners(SWT.Selection, select);
			EditorFiles.field("button").setText("okButton");
			assertTrue(editor.isDirty());
			editor.doSave(new NullProgressMonitor());
			assertFalse(editor.isDirty());
			String saved = EditorFiles.read(file);
			assertTrue(saved, saved.contains("applyTo=\"okButton\""));
			// EditorFiles.read decodes with the charset the workspace reports for the file, so the
			// é matches only if the save kept the declared encoding.
			assertTrue(saved, saved.contains("fontFamily=\"Caf\u00e9 Sans\""));
			assertTrue(saved, saved.startsWith("<?xml version=\"1.0\" encoding=\"ISO-8859-1\""));
		} finally {
			editor.getSite().getPage().closeEditor(editor, false);
		}
	}

	/**
	 * Only top-level items of visible trees are searched, and the first match is kept, unlike the
	 * last-match search for links.
	 */
	private static TreeItem style(String name) {
		TreeItem[] found = new TreeItem[1];
		UI.waitFor(() -> {
			for (Tree tree : UI.find(UI.window().getShell(), Tree.class)) {
				for (TreeItem item : tree.isVisible() ? tree.getItems() : new TreeItem[0]) {
					if (found[0] == null && name.equals(item.getText())) { // the Defined Styles tree comes before the UI Components
						found[0] = item;
					}
				}
			}
			return found[0] != null;
		}, 5000);
		if (found[0] == null) {
			throw new AssertionError("no style " + name);
		}
		return found[0];
	}
}
