/*
 * Drives the Ajax MCO wizard on a new Obnonor Java project without blocking the test. It sets only
 * the event page's function name, finishes the wizard, then finds the written MCO file and checks
 * that its script has a constructor and a prototype method with that name.
 */
package com.obnonor.tests.designer;

import static org.junit.Assert.assertTrue;

import com.obnonor.designer.wizards.ajax.mco.ArexMCOWizard;
import com.obnonor.tests.UI;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;

/** Ajax: the MCO wizard writes a JavaScript MCO with a constructor and its handler function. */
public class AjaxMcoWizardTest {

	@Test
	public void writesAJavaScriptMco() throws Exception {
		IProject project = NewUiFileWizardTest.obnonorJavaProject("designerAjaxmco");
		ArexMCOWizard wizard = new ArexMCOWizard(project);
		wizard.init(PlatformUI.getWorkbench(), new StructuredSelection(project));
		WizardDialog dialog = new WizardDialog(UI.window().getShell(), wizard);
		// A non-blocking dialog makes open() return at once, so the test can fill the fields and
		// finish while the dialog is still showing.
		dialog.setBlockOnOpen(false);
		dialog.open();
		try {
			// the function name field of the event page
			Text functionName = UI.find((Composite) wizard.getPages()[1].getControl(), Text.class).get(0);
			functionName.setText("onSave");
			assertTrue(wizard.performFinish());
		} finally {
			dialog.close();
		}
		// The MCO file name is tried as a project-relative path first; if no file is there, the
		// project is searched for it by name.
		IFile file = project.getFile(wizard.getMCOFilename()).exists() ? project.getFile(wizard.getMCOFilename())
				: NewUiFileWizardTest.findIn(project, wizard.getMCOFilename());
		assertTrue(NewUiFileWizardTest.files(project), file != null && file.exists());
		String js = NewUiFileWizardTest.contents(file);
		// Only the function name is set, so the class name in the script is the wizard's starting
		// name, NewMco.
		assertTrue(js, js.contains("NewMco = function() {") && js.contains("NewMco.prototype.onSave = function() {"));
	}
}
