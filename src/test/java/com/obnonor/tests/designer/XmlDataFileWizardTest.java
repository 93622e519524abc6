/*
 * Creates an XML data file through the data wizard registered under the dataWizardSelectSource
 * extension point. It opens a XAL page in the UI editor to get the root element model, then builds
 * the wizard node from the registration whose id matches and gives it that model and an event
 * model made from it. The wizard runs in a dialog that does not block, and is finished with the
 * file named customers. The test checks that customers.xml exists and begins with an XML
 * declaration.
 */
package com.obnonor.tests.designer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.obnonor.designer.editors.ObnonorXmlEditor;
import com.obnonor.designer.wizards.data.BasicSourceWizardNode;
import com.obnonor.designer.wizards.data.xml.NewXMLFileWizard;
import com.obnonor.designer.wizards.event.EventModel;
import com.obnonor.tests.UI;
import com.obnonor.visualeditor.element.ElementModel;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.ide.IDE;
import org.junit.Test;

/** New XML File, the data source creator that plugin.xml gives the data wizards, writes a data file from its template. */
public class XmlDataFileWizardTest {

	@Test
	public void writesAnXmlDataFile() throws Exception {
		IProject project = NewUiFileWizardTest.uiEditorProject("designerXmldata");
		IFile page = ThemeActionsTest.create(project, "src/page.xal", "<xal xmlns=\"http://openxal.org/ui/java\"><rootPane>"
				+ "<window id=\"main\" title=\"Main\"/></rootPane></xal>");
		// The XAL editor id is passed, so that the editor's visual designer has a root element
		// model to hand to the wizard node.
		ObnonorXmlEditor editor = (ObnonorXmlEditor) IDE.openEditor(UI.window().getActivePage(), page, "com.obnonor.designer.editors.ObnonorXmlEditor.XAL");
		ElementModel root = editor.getObnonorVisualEditor().getDesigner().getRootElement();
		assertNotNull(root);
		// the data wizard's node as it makes it from the registration, for a data source of the page
		BasicSourceWizardNode node = null;
		// Each registration under the extension point is checked, and if several have the matching
		// id, the last one wins.
		for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor("com.obnonor.data.dataWizardSelectSource")) {
			if ("com.obnonor.designer.data.xml.create".equals(element.getAttribute("id"))) {
				node = (BasicSourceWizardNode) element.createExecutableExtension("handlerWizard");
				// The node is handed the configuration element it was created from.
				node.setHandlerConfiguration(element);
			}
		}
		// The element model and the event model are set on the node before getWizard is called.
		node.setElementModel(root);
		node.setEventModel(new EventModel(root));
		NewXMLFileWizard wizard = (NewXMLFileWizard) node.getWizard();
		WizardDialog dialog = new WizardDialog(UI.window().getShell(), wizard);
		// The dialog does not block, so the test can go on to set the file name and finish the
		// wizard itself.
		dialog.setBlockOnOpen(false);
		dialog.open();
		try {
			// The name is given without an extension, and the file is expected to come out as
			// customers.xml.
			wizard.get_basicFileWizard().setFileName("customers");
			assertTrue(wizard.performFinish());
		} finally {
			dialog.close();
		}
		IFile file = wizard.getNewFile();
		assertTrue(NewUiFileWizardTest.files(project), file.getName().equals("customers.xml") && file.exists());
		String xml = NewUiFileWizardTest.contents(file);
		assertTrue(xml, xml.startsWith("<?xml"));
	}
}
