package com.obnonor.tests.designer2;

import static org.junit.Assert.assertTrue;

import com.obnonor.designer.wizards.Xul2JavaWizard;
import com.obnonor.tests.UI;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;

/** J30: Convert to Java writes a class that builds the selected UI XML. */
public class Xul2JavaWizardTest {

	@Test
	public void convertsUiXmlToAJavaClass() throws Exception {
		IProject project = NewUiFileWizardTest.obnonorJavaProject("d2xul2java");
		Xul2JavaWizard wizard = new Xul2JavaWizard();
		wizard.init(PlatformUI.getWorkbench(), new StructuredSelection(project));
		WizardDialog dialog = new WizardDialog(UI.window().getShell(), wizard);
		dialog.setBlockOnOpen(false);
		dialog.create();
		wizard.setXulCode("<window xmlns=\"http://openxal.org/ui/java\" title=\"Say &quot;hi&quot;\"><button text=\"OK\"/></window>");
		dialog.open();
		try {
			// the class page is JDT's new-type page: its name set as a user types it
			Object page = wizard.getPages()[0];
			page.getClass().getMethod("setTypeName", String.class, boolean.class).invoke(page, "MainUi", true);
			assertTrue(wizard.performFinish());
		} finally {
			dialog.close();
		}
		IFile file = NewUiFileWizardTest.find(project, "MainUi");
		assertTrue(NewUiFileWizardTest.files(project), file != null);
		String java = NewUiFileWizardTest.contents(file);
		assertTrue(java, java.contains("public static Element createXul(Document document)")
				&& java.contains("document.createElementNS(\"http://openxal.org/ui/java\", \"window\")")
				&& java.contains("setAttribute(\"title\", \"Say \\\"hi\\\"\")")
				&& java.contains("element0.appendChild(element1)"));
	}
}
