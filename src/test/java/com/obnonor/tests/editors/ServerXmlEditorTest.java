/*
 * Tests the server configuration form editor on a file under WEB-INF. Each test recreates the
 * "serverxml" project through EditorFiles.create. Form fields are found by the value they show,
 * changed with setText, and the saved XML is read back from the file. Each test closes its editor
 * in finally without saving. The one exception is the deletion test, which expects the editor to
 * close by itself.
 */
package com.obnonor.tests.editors;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obnonor.editors.serverxml.ServerXmlEditor;
import com.obnonor.tests.UI;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.forms.editor.FormEditor;
import org.junit.Test;

public class ServerXmlEditorTest {

	/**
	 * The tests find the form fields by these values: HH:mm for the date format and %m for the
	 * format.
	 */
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
			// Typing into a field marks the editor dirty, and a successful save clears that state
			// again.
			assertTrue(editor.isDirty());
			editor.doSave(new NullProgressMonitor());
			assertFalse(editor.isDirty());
			String saved = EditorFiles.read(file);
			assertTrue(saved, saved.contains("<date-format>yyyy-MM-dd HH:mm</date-format>"));
			// The log level was never edited, so this checks that the save rewrites only what
			// changed.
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
			// Waiting for "%m" first ensures the form is loaded, so finding "%d %m" later shows a
			// refresh and not the first load.
			EditorFiles.field("%m");
			// The file is changed outside the editor, with force true and no local history, as an
			// external tool would write it.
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
		// The assertion needs the editor to be gone from the page within the wait's limit.
		assertTrue(UI.waitFor(() -> page.findEditor(editor.getEditorInput()) == null, 5000));
	}

	/**
	 * On the Resource Pool page a cleared queue setting removes its attribute, and a queue
	 * left without settings goes with its protocol-queues element; the other queues stay.
	 */
	@Test
	public void clearedQueueSettingsLeaveTheXmlOnTheResourcePoolPage() throws Exception {
		IFile file = EditorFiles.create("serverxml", "WEB-INF/obnonor-server.xml", "<server><protocol-queues>"
				+ "<dom-changes size=\"100\"/><messaging-queue logEveryNthDropped=\"10\" size=\"50\"/></protocol-queues></server>\n");
		FormEditor editor = (FormEditor) EditorFiles.open(file);
		try {
			editor.setActivePage("Resource Pool");
			// Both an empty text and a blank one count as cleared: dom-changes had only size, so
			// it goes entirely.
			EditorFiles.field("100").setText("");
			EditorFiles.field("50").setText(" ");
			editor.doSave(new NullProgressMonitor());
			String saved = EditorFiles.read(file);
			assertFalse(saved, saved.contains("dom-changes"));
			// messaging-queue loses only its cleared size, and its other attribute stays.
			assertTrue(saved, saved.contains("<messaging-queue logEveryNthDropped=\"10\"/>"));

			// Clearing the last setting leaves no queue with settings, so the whole
			// protocol-queues element must go.
			EditorFiles.field("10").setText("");
			editor.doSave(new NullProgressMonitor());
			saved = EditorFiles.read(file);
			assertFalse(saved, saved.contains("protocol-queues"));
		} finally {
			editor.getSite().getPage().closeEditor(editor, false);
		}
	}

	/** The XML edited on the Source tab shows in the form page a user turns to, and is saved. */
	@Test
	public void xmlEditedOnTheSourceTabShowsInTheFormPage() throws Exception {
		IFile file = EditorFiles.create("serverxml", "WEB-INF/obnonor-server.xml", XML);
		ServerXmlEditor editor = (ServerXmlEditor) EditorFiles.open(file);
		try {
			tab("Source");
			// Every visible StyledText gets the new XML, so this assumes only the Source tab's
			// text widget is showing.
			for (StyledText text : UI.find(UI.window().getShell(), StyledText.class)) {
				if (text.isVisible()) {
					text.setText(XML.replace("HH:mm", "HH:mm:ss"));
				}
			}
			// Turning back to a form page is what has to carry the source text into the form,
			// before the field lookup and the save.
			tab("General");
			EditorFiles.field("HH:mm:ss");
			editor.doSave(new NullProgressMonitor());
			assertTrue(EditorFiles.read(file).contains("<date-format>HH:mm:ss</date-format>"));
		} finally {
			editor.getSite().getPage().closeEditor(editor, false);
		}
	}

	/** Selects the editor tab of the label, as a click on it does. */
	private static void tab(String label) {
		for (CTabFolder folder : UI.find(UI.window().getShell(), CTabFolder.class)) {
			// A hidden folder contributes no items, so only the tabs of the visible editor are
			// searched.
			for (CTabItem item : folder.isVisible() ? folder.getItems() : new CTabItem[0]) {
				if (label.equals(item.getText())) {
					folder.setSelection(item);
					// SWT's setSelection sends no Selection event, so one is sent by hand with the
					// item, as a real click would.
					Event click = new Event();
					click.item = item;
					folder.notifyListeners(SWT.Selection, click);
					return;
				}
			}
		}
		throw new AssertionError("no tab " + label);
	}
}
