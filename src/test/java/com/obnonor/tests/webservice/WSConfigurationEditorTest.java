package com.obnonor.tests.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obnonor.tests.UI;
import com.obnonor.webservice.editors.WSConfigurationEditor;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.ide.IDE;
import org.junit.Test;

public class WSConfigurationEditorTest {

	private static final String XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<webServices xmlns=\"http://obnonor.com/service/data/webservice\"><webServiceDefinitions>"
			+ "<soapServiceDefinition id=\"calc\" wsdlLocation=\"calc.wsdl\"/>"
			+ "<restServiceDefinition id=\"feed\" url=\"http://127.0.0.1/feed\"/></webServiceDefinitions>"
			+ "<webServiceRequests><soapRequest id=\"add\"/></webServiceRequests></webServices>\n";

	@Test
	public void definitionDeletedInTheFormIsSavedToTheXml() throws Exception {
		IProject project = WebServiceTests.project("wsConfig");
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
				if (table.getItemCount() > 0 && "soapServiceDefinition".equals(table.getItem(0).getText())) {
					definitions = table;
				}
			}
			List<String> rows = new ArrayList<String>();
			for (TableItem item : definitions.getItems()) {
				rows.add(item.getText());
			}
			assertEquals("[soapServiceDefinition, restServiceDefinition]", rows.toString());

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
}
