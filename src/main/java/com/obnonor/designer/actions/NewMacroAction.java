/*
 * Tracks the element behind the current selection and, when run, starts the macro wizard on that
 * element's editor file inside a dialog without a help button. Unless selectionChanged has first
 * seen an outline node or element model, run does nothing.
 */
package com.obnonor.designer.actions;

import com.obnonor.common.ObnonorCommonPlugin;
import com.obnonor.designer.outline.StructuralContentOutlineObject;
import com.obnonor.designer.wizards.macro.MacroWizard;
import com.obnonor.designer.wizards.macro.MacroWizardDialog;
import com.obnonor.visualeditor.element.ElementModel;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.actions.PartEventAction;

/**
 * Opens the macro wizard for the selected element.
 */
public class NewMacroAction extends PartEventAction implements IObjectActionDelegate, IWorkbenchWindowActionDelegate {

	/**
	 * Last selected element; reset to null by any structured selection whose first item is neither
	 * an outline node nor an element model.
	 */
	private ElementModel elementModel = null;
	
	public NewMacroAction() {
		super("New Macro");
	}
	
	/*
	 * @see IObjectActionDelegate#setActivePart(IAction, IWorkbenchPart)
	 */
	public void setActivePart(IAction action, IWorkbenchPart targetPager) {
	}


	/*
	 * @see IActionDelegate#run(IAction)
	 */
	public void run(IAction action) {

		if (elementModel != null) {
			// The wizard receives the file of the editor that owns the element's designer.
			MacroWizard wizard = new MacroWizard(elementModel.getDesigner().getObnonorXmlEditor().getFile(), null, false);
			
			WizardDialog dialog = new MacroWizardDialog(ObnonorCommonPlugin.getShell(), wizard);
			
			dialog.setHelpAvailable(false);
			
			dialog.open();
		}
	}

	/*
	 * @see IActionDelegate#selectionChanged(IAction, ISelection)
	 */
	public void selectionChanged(final IAction action, final ISelection sel) {
		// Selections that are not structured leave the previous element in place.
		if (sel instanceof StructuredSelection) {
			elementModel = null;
			Object o = ((StructuredSelection) sel).getFirstElement();

			if (o instanceof StructuralContentOutlineObject) {
				elementModel = ((StructuralContentOutlineObject) o).getElement();
			} else if (o instanceof ElementModel) {
				elementModel = (ElementModel) o;
			} 
		}
	}

	public void dispose() {
	}

	public void init(IWorkbenchWindow window) {
	}

}
