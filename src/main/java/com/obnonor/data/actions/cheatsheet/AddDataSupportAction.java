/*
 * Cheat sheet step that opens the Properties dialog for the active project so the user can add
 * data support there. The project is wrapped in a one-element selection and served through a
 * minimal selection provider, which PropertyDialogAction reads to pick the object whose properties
 * it shows. Without both an active editor and an active project, an error is shown and a failed
 * result is reported.
 */
package com.obnonor.data.actions.cheatsheet;

import com.obnonor.common.utils.IDEHelper;
import com.obnonor.common.utils.SafeMessageDialog;

import java.util.LinkedList;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.dialogs.PropertyDialogAction;

public class AddDataSupportAction extends Action {
	

	public void run() {
		boolean correctState = false;

		IEditorPart activeEditor = IDEHelper.getActiveEditor();
		IProject activeProject = IDEHelper.getActiveProject();

		if (activeEditor != null && activeProject != null) {
			PropertyDialogAction dialog;
			LinkedList<IProject> projectList = new LinkedList<IProject>();

			projectList.add(activeProject);
			StructuredSelection selection = new StructuredSelection(projectList);
			SelectionProvider provider = new SelectionProvider();
			provider.setSelection(selection);
			
			// The editor's site supplies the shell for the dialog.
			dialog = new PropertyDialogAction(activeEditor
					.getSite(), provider);

			dialog.run();
			
			correctState = true;
		}

		if (!correctState) {
			SafeMessageDialog.asyncErrorMessage("Please select a Obnonor Application first",
					"Open a file from the project to select and click the \"perform\" (or \"redo\") button.");
			this.notifyResult(false);
		}
	}

	/**
	 * Backing store for SelectionProvider's getter and setter; the inner class reaches it through
	 * the enclosing action instance.
	 */
	ISelection _selection;

	public class SelectionProvider implements ISelectionProvider {
		/**
		 * Listener registration does nothing because run sets the selection once, before the
		 * dialog runs.
		 */
		public void addSelectionChangedListener(ISelectionChangedListener listener) {
		}

		public ISelection getSelection() {
			return _selection;
		}

		public void removeSelectionChangedListener(ISelectionChangedListener listener) {
		}

		public void setSelection(ISelection selection) {
			_selection = selection;
		}
	}
}
