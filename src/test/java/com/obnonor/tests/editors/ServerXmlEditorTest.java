package com.obnonor.tests.editors;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obnonor.editors.serverxml.ServerXmlEditor;
import com.obnonor.tests.UI;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.junit.Test;

public class ServerXmlEditorTest {

	private static final String XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<server><log-configuration default-log-level=\"info\"><output-format>"
			+ "<date-format>HH:mm</date-format><format>%m</format></output-format></log-configuration></server>\n";

	@Test
	public void logSettingEditedInTheFormIsSavedToTheXml() throws Exception {
		IFile file = EditorFiles.create("serverxml", "WEB-INF/obnonor-server.xml", XML);
		IEditorPart editor = EditorFiles.open(file);
		try {
			assertTrue(editor instanceof ServerXmlEditor);
			EditorFiles.field("HH:mm").setText("yyyy-MM-dd HH:mm");
			assertTrue(editor.isDirty());
			editor.doSave(new NullProgressMonitor());
			assertFalse(editor.isDirty());
			String saved = EditorFiles.read(file);
			assertTrue(saved, saved.contains("<date-format>yyyy-MM-dd HH:mm</date-format>"));
			assertTrue(saved, saved.contains("default-log-level=\"info\""));
		} finally {
			editor.getSite().getPage().closeEditor(editor, false);
		}
	}

	@Test
	public void changedXmlIsShownInTheOpenFormPage() throws Exception {
		IFile file = EditorFiles.create("serverxml", "WEB-INF/obnonor-server.xml", XML);
		IEditorPart editor = EditorFiles.open(file);
		try {
			EditorFiles.field("%m");
			file.setContents(new ByteArrayInputStream(XML.replace("%m", "%d %m").getBytes(StandardCharsets.UTF_8)),
					true, false, null);
			EditorFiles.field("%d %m");
		} finally {
			editor.getSite().getPage().closeEditor(editor, false);
		}
	}

	@Test
	public void deletingTheFileClosesItsEditor() throws Exception {
		IFile file = EditorFiles.create("serverxml", "WEB-INF/obnonor-server.xml", XML);
		IEditorPart editor = EditorFiles.open(file);
		IWorkbenchPage page = editor.getSite().getPage();
		file.delete(true, null);
		assertTrue(UI.waitFor(() -> page.findEditor(editor.getEditorInput()) == null, 5000));
	}
}
