package com.obnonor.tests.editors;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obnonor.editors.clientxml.ClientXmlEditor;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.ui.IEditorPart;
import org.junit.Test;

public class ClientXmlEditorTest {

	/** J35: the window title edited on the General page is saved to obnonor-client.xml. */
	@Test
	public void windowTitleEditedInTheFormIsSavedToTheXml() throws Exception {
		IFile file = EditorFiles.create("clientxml", "WEB-INF/obnonor-client.xml",
				"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<client-app><launch-configuration>"
						+ "<window-title>Orders</window-title><initial-page>main.xal</initial-page>"
						+ "</launch-configuration></client-app>\n");
		IEditorPart editor = EditorFiles.open(file);
		try {
			assertTrue(editor instanceof ClientXmlEditor);
			EditorFiles.field("Orders").setText("Order desk");
			assertTrue(editor.isDirty());
			editor.doSave(new NullProgressMonitor());
			assertFalse(editor.isDirty());
			String saved = EditorFiles.read(file);
			assertTrue(saved, saved.contains("<window-title>Order desk</window-title>"));
			assertTrue(saved, saved.contains("<initial-page>main.xal</initial-page>"));
		} finally {
			editor.getSite().getPage().closeEditor(editor, false);
		}
	}
}
