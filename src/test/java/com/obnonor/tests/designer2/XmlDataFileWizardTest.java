package com.obnonor.tests.designer2;

import static org.junit.Assert.assertTrue;

import com.obnonor.designer.wizards.data.xml.NewXMLFileWizard;
import com.obnonor.tests.UI;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;

/** J25: the XML data file wizard of the data-source step writes a data file from its template. */
public class XmlDataFileWizardTest {

	@Test
	public void writesAnXmlDataFile() throws Exception {
		IProject project = NewUiFileWizardTest.obnonorJavaProject("d2xmldata");
		// as NewXMLFileWizardNode starts it: on the project, the file not opened in an editor
		NewXMLFileWizard wizard = new NewXMLFileWizard(new StructuredSelection());
		wizard.init(PlatformUI.getWorkbench(), new StructuredSelection(project.getFolder("src")));
		wizard.setOpenFileInEditor(false);
		WizardDialog dialog = new WizardDialog(UI.window().getShell(), wizard);
		dialog.setBlockOnOpen(false);
		dialog.open();
		try {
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
