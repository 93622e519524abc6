/*
 * Starts the event code wizard for the active project from a view or editor contribution. It
 * records the last selection and, when bound to an editor, that editor's file input. run passes
 * the file to the wizard and checks through the wizard that the selection resolves to a
 * compilation unit. It then either shows an error dialog or opens the wizard.
 */
package com.obnonor.designer.actions;

import com.obnonor.common.utils.IDEHelper;
import com.obnonor.designer.wizards.ObnonorEventWizard;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

public class ObnonorConsoleAction implements IViewActionDelegate {

	private IViewPart _viewPart = null; 
	private IEditorPart _editorAction = null;
	private ISelection _selection = null;
    private IFileEditorInput _fileEditorInput = null;


	public ObnonorConsoleAction() {
	
	}

	public void run(IAction action) {
		IProject project = IDEHelper.getActiveProject();
		ObnonorEventWizard wizard = new ObnonorEventWizard(project);
		wizard.setEditorFile(getEditorFile());
		Shell shell = null;
		// Prefers the view's shell. Before run, either init or setActiveEditor with a non-null
		// editor must have been called, because the editor branch reads the editor's site.
		if (_viewPart != null)
			shell = _viewPart.getSite().getShell();
		else
			shell = _editorAction.getSite().getShell();
		// A null compilation unit for the selection means it is not a Java file, so an error
		// dialog is shown instead of the wizard.
		if (wizard.getCompilationUnit(_selection) == null) {
			IStatus status = new Status(IStatus.ERROR, "ObnonorDesigner", 0,
					"Obnonor event code generator can only be applied to java files only.", null);
			ErrorDialog.openError(shell, "Obnonor plugin error", "Only java files can have event code auto generated.", status);
		} else {
			WizardDialog dialog = new WizardDialog(shell, wizard);
			dialog.open();
		}
	}

	public void selectionChanged(IAction action, ISelection selection) {
		_selection = selection;
	}

	public void dispose() {
	}

	public void init(IViewPart view) {
        _viewPart = view;
	}

	public void setActiveEditor(IEditorPart targetPart) {
		_editorAction = targetPart;
		// A null editor clears the stored editor but keeps the earlier file input, so
		// getEditorFile may still return the previous file.
		if (_editorAction == null) {
			return;
		}

		IEditorInput obj = _editorAction.getEditorInput();
		if (obj instanceof IFileEditorInput) {
			_fileEditorInput = (IFileEditorInput) obj;
		}
	}

	public IFile getEditorFile() {
		IFile file = null;

		if (_fileEditorInput != null) {
			file = _fileEditorInput.getFile();
		}

		return file;
	}


}
