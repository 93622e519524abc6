package com.obnonor.plugin.common.treeview.actions;

import com.obnonor.plugin.common.treeview.AbstractNxTreeViewObject;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Base of the actions of the tree views (data view, validator view, ...): runs execute on the
 * tree view object selected when the action is run.
 */
public abstract class NxTreeViewBaseActionDelegate implements IObjectActionDelegate {
	/**
	 * The last selection the workbench reported; run acts on it, so it is the selection at the
	 * time of the run.
	 */
	private ISelection selection;

	protected abstract void execute(AbstractNxTreeViewObject selectedNxTreeViewObject);

	public void run(IAction action) {
		run(selection);
	}

	public void run(ISelection selection) {
		// Only the first element counts. An empty selection, a non-structured one or an object of
		// another kind does nothing.
		if (selection instanceof IStructuredSelection) {
			Object selected = ((IStructuredSelection) selection).getFirstElement();
			if (selected instanceof AbstractNxTreeViewObject) {
				execute((AbstractNxTreeViewObject) selected);
			}
		}
	}

	public void selectionChanged(IAction action, ISelection selection) {
		this.selection = selection;
	}

	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
	}
}
