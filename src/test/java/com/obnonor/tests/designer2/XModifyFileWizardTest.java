package com.obnonor.tests.designer2;

import static org.junit.Assert.assertTrue;

import com.obnonor.tests.UI;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.WizardNewFileCreationPage;
import org.eclipse.ui.part.ISetSelectionTarget;
import org.junit.Test;

/** J24: File > New > Obnonor > XModify File writes an XModify (XUpdate) document of the project's UI syntax. */
public class XModifyFileWizardTest {

	@Test
	public void writesAnXModifyFile() throws Exception {
		IProject project = NewUiFileWizardTest.obnonorJavaProject("d2xmodify");
		// the user has selected the source folder in the Project Explorer
		IViewPart explorer = UI.window().getActivePage().showView("org.eclipse.ui.navigator.ProjectExplorer");
		((ISetSelectionTarget) explorer).selectReveal(new StructuredSelection(project.getFolder("src")));
		INewWizard wizard = (INewWizard) PlatformUI.getWorkbench().getNewWizardRegistry()
				.findWizard("com.obnonor.designer.wizards.NewXuFileWizard").createWizard();
		wizard.init(PlatformUI.getWorkbench(), new StructuredSelection(project.getFolder("src")));
		WizardDialog dialog = new WizardDialog(UI.window().getShell(), wizard);
		dialog.setBlockOnOpen(false);
		dialog.open();
		try {
			((WizardNewFileCreationPage) wizard.getPages()[0]).setFileName("changes");
			assertTrue(wizard.performFinish());
		} finally {
			dialog.close();
		}
		IFile file = NewUiFileWizardTest.find(project, "changes");
		assertTrue(NewUiFileWizardTest.files(project), file != null && file.getFileExtension() != null);
		String xml = NewUiFileWizardTest.contents(file);
		assertTrue(xml, xml.contains("<nxml") || xml.contains("<xal"));
	}
}
