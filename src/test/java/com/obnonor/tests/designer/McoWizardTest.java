package com.obnonor.tests.designer;

import static org.junit.Assert.assertTrue;

import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.tests.UI;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;

/** File > New > Obnonor > Managed Client Object writes a class extending AbstractMco, with the handler of the chosen event, into the client source folder. */
public class McoWizardTest {

	@Test
	public void writesAnMcoClass() throws Exception {
		IProject project = NewUiFileWizardTest.obnonorJavaProject("designerMco");
		EventWizardTest.withUiSchema(project);
		ObnonorProjectSettings.getInstance(project).setClientSourceFolder("src");
		INewWizard wizard = (INewWizard) PlatformUI.getWorkbench().getNewWizardRegistry()
				.findWizard("com.obnonor.designer.wizards.mco.ObnonorMCOWizard").createWizard();
		wizard.init(PlatformUI.getWorkbench(), new StructuredSelection(project));
		WizardDialog dialog = new WizardDialog(UI.window().getShell(), wizard);
		// Without blocking, open returns at once and the test drives the pages itself; the finally
		// block closes the dialog even when an assertion fails.
		dialog.setBlockOnOpen(false);
		dialog.open();
		try {
			// the class page is JDT's new-class page: its name set as a user types it
			WizardPage page = (WizardPage) wizard.getPages()[0];
			// The method is looked up at run time so the test needs to know the page only as a
			// WizardPage.
			page.getClass().getMethod("setTypeName", String.class, boolean.class).invoke(page, "OrdersMco", true);
			// the event page: the user picks the button's event
			Tree events = UI.find((Composite) wizard.getPages()[1].getControl(), Tree.class).get(0);
			// A Selection event is sent by hand because setSelection alone notifies no listener,
			// and the page would not see the chosen event.
			events.setSelection(EventWizardTest.onCommand(events));
			events.notifyListeners(SWT.Selection, new Event());
			// The page's error message becomes the failure text, since it tells why the wizard
			// cannot finish.
			assertTrue(String.valueOf(page.getErrorMessage()), wizard.canFinish());
			assertTrue(wizard.performFinish());
		} finally {
			dialog.close();
		}
		// The class is looked for under src, the client source folder set above.
		IFile file = NewUiFileWizardTest.find(project, "OrdersMco");
		assertTrue(NewUiFileWizardTest.files(project), file != null);
		String java = NewUiFileWizardTest.contents(file);
		assertTrue(java, java.contains("class OrdersMco extends AbstractMco") && java.contains(" onCommand("));
	}
}
