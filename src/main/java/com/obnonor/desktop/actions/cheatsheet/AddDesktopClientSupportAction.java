/*
 * Opens the Eclipse property dialog for the active project so desktop client support can be added
 * there. The action needs both an active editor and an active project. The editor's site gives the
 * dialog its window. The project is wrapped in a one-element selection and handed to the dialog
 * through the inner SelectionProvider, which keeps it in this action's field. If either is
 * missing, an asynchronous error is shown and the action reports a false result.
 */
package com.obnonor.desktop.actions.cheatsheet;

import com.obnonor.common.utils.IDEHelper;
import com.obnonor.common.utils.SafeMessageDialog;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.dialogs.PropertyDialogAction;

/**
 * <code>AddDesktopClientSupportAction</code> is a cheat sheet action that
 * opens the property dialog of the active project so that desktop client
 * support can be added.
 * 
 * 
 */
public class AddDesktopClientSupportAction extends Action {

	/**
	 * Shared store for the inner SelectionProvider: setSelection writes it and getSelection reads
	 * it, so every provider created by this action sees the same value.
	 */
	ISelection _selection;

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.action.Action#run()
	 */
	public void run() {
		boolean activeProjectFound = false;
		IEditorPart activeEditor = IDEHelper.getActiveEditor();
		IProject project = IDEHelper.getActiveProject();

		// The editor supplies the site for the dialog and the project becomes the selection, so
		// both are required; if either is null, the error branch below runs.
		if (activeEditor != null && project != null) {

			List<IProject> list = new LinkedList<IProject>();
			list.add(project);
			StructuredSelection structuredSelection = new StructuredSelection(
					list);

			// A dedicated provider is used so the dialog targets the project, whatever the editor
			// itself has selected.
			ISelectionProvider provider = new SelectionProvider();
			provider.setSelection(structuredSelection);

			PropertyDialogAction action = new PropertyDialogAction(activeEditor
					.getSite(), provider);
			action.run();
			activeProjectFound = true;
		}

		// Still false only when the editor or project was null.
		if (!activeProjectFound) {
			String title = "Please select a Obnonor Application first";
			String msg = "Open a file from the project to select and click the \"perform\" (or \"redo\") button.";
			SafeMessageDialog.asyncErrorMessage(title, msg);

			// Fires the action's result property with false so listeners learn this step failed.
			notifyResult(false);
		}
	}

	// This is for the property dialog
	public class SelectionProvider implements ISelectionProvider {

		/*
		 * (non-Javadoc)
		 * 
		 * @seeorg.eclipse.jface.viewers.ISelectionProvider#
		 * addSelectionChangedListener
		 * (org.eclipse.jface.viewers.ISelectionChangedListener)
		 */
		public void addSelectionChangedListener(
				ISelectionChangedListener listener) {
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see org.eclipse.jface.viewers.ISelectionProvider#getSelection()
		 */
		public ISelection getSelection() {
			// Returns whatever setSelection last stored in the outer action, or null before any
			// call.
			return _selection;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @seeorg.eclipse.jface.viewers.ISelectionProvider#
		 * removeSelectionChangedListener
		 * (org.eclipse.jface.viewers.ISelectionChangedListener)
		 */
		public void removeSelectionChangedListener(
				ISelectionChangedListener listener) {
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see org.eclipse.jface.viewers.ISelectionProvider#setSelection(org.
		 * eclipse.jface.viewers.ISelection)
		 */
		public void setSelection(ISelection selection) {
			_selection = selection;
		}

	}

}
