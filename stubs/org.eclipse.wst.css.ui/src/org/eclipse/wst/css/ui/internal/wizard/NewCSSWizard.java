// Stand-in for org.eclipse.wst.css.ui (not served by any registry):
//  only the members this project calls, written from its callers.
package org.eclipse.wst.css.ui.internal.wizard;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.WizardNewFileCreationPage;
import org.eclipse.ui.ide.IDE;

/**
 * New CSS file wizard: one page picks the folder and the name, finishing makes the file and opens
 * it in its editor.
 */
public class NewCSSWizard extends Wizard implements INewWizard {

	private IStructuredSelection selection;
	private WizardNewFileCreationPage page;

	public void init(IWorkbench workbench, IStructuredSelection selection) {
		this.selection = selection;
		setWindowTitle("New CSS File"); //$NON-NLS-1$
	}

	public void addPages() {
		page = new WizardNewFileCreationPage("CSSWizardNewFileCreationPage", selection) { //$NON-NLS-1$
			// Starts empty here; the CSS UI's wizard fills it from a template chosen on a second
			// page.
			protected InputStream getInitialContents() {
				return new ByteArrayInputStream(new byte[0]);
			}
		};
		page.setTitle("CSS"); //$NON-NLS-1$
		page.setDescription("Create a new CSS file."); //$NON-NLS-1$
		page.setFileExtension("css"); //$NON-NLS-1$
		addPage(page);
	}

	public boolean performFinish() {
		IFile file = page.createNewFile();
		if (file == null)
			return false;
		try {
			IDE.openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), file, true);
		} catch (PartInitException e) {
			// the file is made even when no editor opens
		}
		return true;
	}
}
