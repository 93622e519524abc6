/*
 * Drives the web services configuration editor through its SWT widgets and checks what it writes
 * back to the XML file. Each test writes a configuration into a project and opens it in the
 * workbench editor. It finds tables, sections, texts and tab folders by searching the window's
 * widget tree, fires their selection events by hand, saves, and reads the file's bytes as UTF-8 to
 * assert on the saved text. Two tests set SafeRunnable to ignore errors and restore the earlier
 * setting in finally, and every test closes its editor without saving in finally.
 */
package com.obnonor.tests.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.tests.UI;
import com.obnonor.tests.Workspace;
import com.obnonor.webservice.editors.WSConfigurationEditor;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.util.SafeRunnable;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.ide.IDE;
import org.junit.Test;

public class WSConfigurationEditorTest {

	/**
	 * Two definitions, soap first and rest second, plus one soap request. The delete and move
	 * tests assert on this order, and on the feed definition's closing "/>" being followed
	 * directly by the soap definition after a move.
	 */
	private static final String XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<webServices xmlns=\"http://obnonor.com/service/data/webservice\"><webServiceDefinitions>"
			+ "<soapServiceDefinition id=\"calc\" wsdlLocation=\"calc.wsdl\"/>"
			+ "<restServiceDefinition id=\"feed\" url=\"http://127.0.0.1/feed\"/></webServiceDefinitions>"
			+ "<webServiceRequests><soapRequest id=\"add\"/></webServiceRequests></webServices>\n";

	/**
	 * A SOAP or REST request selected on the Requests page shows the sections of its elements;
	 * the selection leaves the document as it is, so a save keeps the body the SOAP request wizard wrote;
	 * the body edited on its Source tab is saved as XML.
	 */
	@Test
	public void selectedRequestShowsItsElements() throws Exception {
		IProject project = WebServiceTests.project("wsRequests");
		ObnonorProjectSettings.getInstance(project).setPlatformDirectory(project, Workspace.platform().toString());
		IFile wsdl = project.getFile("calc.wsdl");
		Workspace.write(wsdl, Workspace.resource("/webservice/calc.wsdl"));
		IFile file = project.getFile("obnonor-webservices.xml");
		// Both a and b hold 0, set on their own lines with a two-space indent. The first save
		// assertion compares this exact text, so a save made while nothing was edited must leave
		// the body as it is.
		Workspace.write(file, "<webServices xmlns=\"http://obnonor.com/service/data/webservice\"><webServiceRequests>"
				+ "<soapRequest id=\"add\" wsdlLocation=\"file:///" + wsdl.getLocation().toOSString() + "\">"
				+ "<endPointAddress>http://127.0.0.1/calc</endPointAddress><soapActionUri>urn:add</soapActionUri>"
				+ "<body xmlns:q0=\"" + CalcEndpoint.NS + "\" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope\">"
				+ "<q0:add>\n  <q0:a>0</q0:a>\n  <q0:b>0</q0:b>\n</q0:add></body></soapRequest>"
				+ "<restRequest id=\"feed\"><url>http://127.0.0.1/feed</url></restRequest></webServiceRequests></webServices>");
		WSConfigurationEditor editor = (WSConfigurationEditor) IDE.openEditor(UI.editorPage(), file);
		// The earlier value is kept so finally can put it back; the flag is global and would
		// otherwise carry over into later tests.
		boolean ignoreErrors = SafeRunnable.getIgnoreErrors();
		SafeRunnable.setIgnoreErrors(true); // a failing details page is logged, with no dialog that waits
		try {
			editor.setActivePage("WebServiceRequestFormPage");
			// The requests table is taken as the one with exactly two rows whose first row reads
			// soapRequest, matching the two requests written above in document order.
			Table requests = UI.find(UI.window().getShell(), Table.class).stream()
					.filter(t -> t.getItemCount() == 2 && "soapRequest".equals(t.getItem(0).getText())).findFirst().get();
			// Row 0, the soap request, must show at least EndPointAddress and SoapActionUri, and
			// row 1, the rest request, at least Url*; containsAll lets other visible sections
			// appear as well.
			String[][] shown = { { "EndPointAddress", "SoapActionUri" }, { "Url*" } };
			for (int row = 0; row < 2; row++) {
				requests.setSelection(row);
				// setSelection sends no event in SWT, so the listeners are notified by hand; the
				// drain then gives the details page time to build before its sections are read.
				requests.notifyListeners(SWT.Selection, new Event());
				UI.drain(2000);
				List<String> sections = new ArrayList<String>();
				for (Section section : UI.find(requests.getShell(), Section.class)) {
					if (section.isVisible()) {
						sections.add(section.getText());
					}
				}
				assertTrue(sections.toString(), sections.containsAll(Arrays.asList(shown[row])));
				// Selecting a request alone must not mark the editor dirty.
				assertFalse(editor.isDirty());
			}
			editor.doSave(new NullProgressMonitor());
			String saved = new String(file.getContents(true).readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(saved, saved.contains("<q0:add>\n  <q0:a>0</q0:a>\n  <q0:b>0</q0:b>\n</q0:add>")
					&& saved.contains("xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope\""));

			// b typed in the Form of the body is written, in place of its value
			requests.setSelection(0);
			requests.notifyListeners(SWT.Selection, new Event());
			UI.drain(2000);
			// After the reselect, both a and b show "0" in the Form, and skip(1) takes the second
			// visible such field, b, in the order the widget search returns them. The saved body
			// is then expected on one line, without the indentation written above.
			UI.find(requests.getShell(), Text.class).stream().filter(t -> t.isVisible() && "0".equals(t.getText())).skip(1).findFirst().get().setText("7");
			editor.doSave(new NullProgressMonitor());
			saved = new String(file.getContents(true).readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(saved, saved.contains("<q0:add><q0:a>0</q0:a><q0:b>7</q0:b></q0:add>"));

			// the Source tab shows the body's XML (its prefixes declared on the body), an edit there is written as XML
			requests.setSelection(0);
			requests.notifyListeners(SWT.Selection, new Event());
			UI.drain(2000);
			// The first visible tab folder is taken as the body's; its tab 0 holds the Source
			// Text, and its selection event is fired by hand as with the table.
			TabFolder body = UI.find(requests.getShell(), TabFolder.class).stream().filter(TabFolder::isVisible).findFirst().get();
			body.setSelection(0);
			body.notifyListeners(SWT.Selection, new Event());
			((Text) body.getItem(0).getControl()).setText("<q0:add><q0:a>2</q0:a><q0:b>5</q0:b></q0:add>");
			editor.doSave(new NullProgressMonitor());
			saved = new String(file.getContents(true).readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(saved, saved.contains("<q0:add><q0:a>2</q0:a><q0:b>5</q0:b></q0:add>"));
		} finally {
			SafeRunnable.setIgnoreErrors(ignoreErrors);
			editor.getSite().getPage().closeEditor(editor, false);
		}
	}

	/**
	 * A SOAP request of a service definition whose WSDL is a file of the project takes the definition's WSDL (not
	 * an older location of its own) and shows its body's values in the Form.
	 */
	@Test
	public void requestOfADefinitionShowsItsOperation() throws Exception {
		IProject project = WebServiceTests.project("wsDefinitionRequest");
		ObnonorProjectSettings.getInstance(project).setPlatformDirectory(project, Workspace.platform().toString());
		Workspace.write(project.getFile("calc.wsdl"), Workspace.resource("/webservice/calc.wsdl"));
		IFile file = project.getFile("obnonor-webservices.xml");
		// The request names the definition calc through webServiceId but carries its own
		// wsdlLocation pointing at a missing file. The test expects a visible field to show the
		// definition's calc.wsdl as a file URI built from its location, and another to show b's
		// value 9.
		Workspace.write(file, "<webServices xmlns=\"http://obnonor.com/service/data/webservice\"><webServiceDefinitions>"
				+ "<soapServiceDefinition id=\"calc\" wsdlLocation=\"calc.wsdl\"/></webServiceDefinitions><webServiceRequests>"
				+ "<soapRequest id=\"add\" webServiceId=\"calc\" wsdlLocation=\"file:///nowhere/old.wsdl\"><endPointAddress>http://127.0.0.1/calc</endPointAddress>"
				+ "<body xmlns:q0=\"" + CalcEndpoint.NS + "\"><q0:add><q0:a>4</q0:a><q0:b>9</q0:b></q0:add></body></soapRequest>"
				+ "</webServiceRequests></webServices>");
		WSConfigurationEditor editor = (WSConfigurationEditor) IDE.openEditor(UI.editorPage(), file);
		boolean ignoreErrors = SafeRunnable.getIgnoreErrors();
		SafeRunnable.setIgnoreErrors(true);
		try {
			editor.setActivePage("WebServiceRequestFormPage");
			Table requests = UI.find(UI.window().getShell(), Table.class).stream()
					.filter(t -> t.isVisible() && t.getItemCount() == 1 && "soapRequest".equals(t.getItem(0).getText())).findFirst().get();
			requests.setSelection(0);
			requests.notifyListeners(SWT.Selection, new Event());
			UI.drain(2000);
			String location = "file:///" + project.getFile("calc.wsdl").getLocation().toOSString();
			assertTrue(UI.find(requests.getShell(), Text.class).stream().anyMatch(t -> t.isVisible() && location.equals(t.getText())));
			assertTrue(UI.find(requests.getShell(), Text.class).stream().anyMatch(t -> t.isVisible() && "9".equals(t.getText())));
		} finally {
			SafeRunnable.setIgnoreErrors(ignoreErrors);
			editor.getSite().getPage().closeEditor(editor, false);
		}
	}

	@Test
	public void definitionDeletedInTheFormIsSavedToTheXml() throws Exception {
		IProject project = WebServiceTests.project("wsConfig");
		// The project may already hold the folder and the file, so the folder is created only when
		// absent, and an existing file is deleted first so that create does not fail.
		if (!project.getFolder("WEB-INF").exists()) {
			project.getFolder("WEB-INF").create(true, true, null);
		}
		IFile file = project.getFile("WEB-INF/obnonor-webservices.xml");
		if (file.exists()) {
			file.delete(true, null);
		}
		file.create(new ByteArrayInputStream(XML.getBytes(StandardCharsets.UTF_8)), true, null);

		IEditorPart editor = IDE.openEditor(UI.editorPage(), file);
		try {
			assertTrue(editor instanceof WSConfigurationEditor);
			Table definitions = null;
			for (Table table : UI.find(UI.window().getShell(), Table.class)) {
				// Any table whose first row reads soapServiceDefinition matches, and the last one
				// found is kept.
				if (table.getItemCount() > 0 && "soapServiceDefinition".equals(table.getItem(0).getText())) {
					definitions = table;
				}
			}
			List<String> rows = new ArrayList<String>();
			for (TableItem item : definitions.getItems()) {
				rows.add(item.getText());
			}
			assertEquals("[soapServiceDefinition, restServiceDefinition]", rows.toString());

			// Row 0 is the soap definition, so Delete removes it; the rest definition and the soap
			// request with id add must remain in the saved file, and the editor must turn dirty
			// before the save and clean after it.
			definitions.setSelection(0);
			definitions.notifyListeners(SWT.Selection, new Event());
			WebServiceTests.press(definitions.getParent(), "Delete");
			assertTrue(editor.isDirty());
			editor.doSave(new NullProgressMonitor());
			assertFalse(editor.isDirty());
			String saved = new String(file.getContents(true).readAllBytes(), StandardCharsets.UTF_8);
			assertFalse(saved, saved.contains("soapServiceDefinition"));
			assertTrue(saved, saved.contains("restServiceDefinition") && saved.contains("<soapRequest id=\"add\""));
		} finally {
			editor.getSite().getPage().closeEditor(editor, false);
		}
	}

	/** A definition moved down on the Definitions page keeps the comment and the line breaks of the list. */
	@Test
	public void definitionMovedDownKeepsTheCommentsOfTheList() throws Exception {
		IProject project = WebServiceTests.project("wsMove");
		IFile file = project.getFile("obnonor-webservices.xml");
		// A comment, with line breaks and indents, is put before the first definition. After Down,
		// the rest definition must follow that comment with the same whitespace, and the soap
		// definition must follow it with none.
		Workspace.write(file, XML.replace("<webServiceDefinitions>", "<webServiceDefinitions>\n  <!-- the calculator -->\n  "));
		IEditorPart editor = IDE.openEditor(UI.editorPage(), file);
		try {
			Table definitions = UI.find(UI.window().getShell(), Table.class).stream()
					.filter(t -> t.isVisible() && t.getItemCount() == 2 && "soapServiceDefinition".equals(t.getItem(0).getText())).findFirst().get();
			definitions.setSelection(0);
			definitions.notifyListeners(SWT.Selection, new Event());
			WebServiceTests.press(definitions.getParent(), "Down");
			editor.doSave(new NullProgressMonitor());
			String saved = new String(file.getContents(true).readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(saved, saved.contains("<webServiceDefinitions>\n  <!-- the calculator -->\n  <restServiceDefinition id=\"feed\""));
			assertTrue(saved, saved.contains("http://127.0.0.1/feed\"/><soapServiceDefinition id=\"calc\""));
		} finally {
			editor.getSite().getPage().closeEditor(editor, false);
		}
	}
}
