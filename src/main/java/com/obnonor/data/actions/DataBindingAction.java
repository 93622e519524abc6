package com.obnonor.data.actions;

import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.utils.IDEHelper;
import com.obnonor.common.utils.SafeMessageDialog;
import com.obnonor.designer.editors.ObnonorXmlEditor;
import com.obnonor.designer.outline.ContentOutlineObject;
import com.obnonor.visualeditor.element.ElementModel;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.dialogs.PropertyDialogAction;

/**
 * The base class of the data binding menu actions. It finds the element the action works on (the
 * component selected in the outline, or the root element of the active UI editor), makes sure the
 * project has data binding support and then calls the subclass's run().
 */
public abstract class DataBindingAction implements IObjectActionDelegate, IWorkbenchWindowActionDelegate {

	/**
	 * Set from the outline or editor selection. It is null when the action runs from the window
	 * menu; run() then takes the active editor's root element.
	 */
	protected ElementModel _elementModel = null;

	/**
	 * Performs the action once data binding support is available.
	 */
	public abstract void run();

	public void run(IAction action) {
		IProject project = null;
		if (_elementModel != null) {
			project = _elementModel.getDesigner().getProject();
		}
		else {
			IEditorPart part = IDEHelper.getActiveEditor();
			if (part instanceof ObnonorXmlEditor) {
				// Kept in the field, so later runs reuse this element until the next structured
				// selection change.
				_elementModel = ((ObnonorXmlEditor) part).getObnonorVisualEditor().getDesigner().getRootElement();
				project = _elementModel.getDesigner().getProject();
			}
		}
		if (project == null) {
			// With no element, the active project is used, and it may still be null.
			project = IDEHelper.getActiveProject();
		}
		// With no project at all, run() is called without any support check.
		if (project == null || ObnonorProjectSettings.getInstance(project).hasDataBindingSupport()) {
			run();
		}
		else if (SafeMessageDialog.questionMessage("Obnonor Data Binding Support Required",
				"Do you want to add data binding support to your project?")) {
			IEditorPart activeEditor = IDEHelper.getActiveEditor();
			// The properties dialog needs an editor site. With no active editor, nothing runs
			// after the user answers yes.
			if (activeEditor != null) {
				// the project's properties pages, where the Data facet is added
				final ISelection selection = new StructuredSelection(project);
				// The provider always returns the project, so the dialog opens the project's
				// pages. Its other methods do nothing because that selection never changes.
				new PropertyDialogAction(activeEditor.getSite(), new ISelectionProvider() {
					public void addSelectionChangedListener(ISelectionChangedListener listener) {
					}
					public ISelection getSelection() {
						return selection;
					}
					public void removeSelectionChangedListener(ISelectionChangedListener listener) {
					}
					public void setSelection(ISelection selection) {
					}
				}).run();
				// Checked again once the dialog closes, because the user may cancel or leave the
				// facet out. run() follows only if support is now present.
				if (ObnonorProjectSettings.getInstance(project).hasDataBindingSupport()) {
					run();
				}
			}
		}
	}

	public void selectionChanged(IAction action, ISelection selection) {
		if (selection instanceof StructuredSelection) {
			// Reset first so that a selection of another kind leaves no earlier element behind. A
			// selection that is not structured keeps the previous element.
			_elementModel = null;
			Object firstElement = ((StructuredSelection) selection).getFirstElement();
			if (firstElement instanceof ContentOutlineObject) {
				_elementModel = ((ContentOutlineObject) firstElement).getElement();
			}
			else if (firstElement instanceof ElementModel) {
				_elementModel = (ElementModel) firstElement;
			}
		}
	}

	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
	}

	public void dispose() {
	}

	public void init(IWorkbenchWindow window) {
	}
}
