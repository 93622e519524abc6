package com.obnonor.validator.actions;

import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.utils.IDEHelper;
import com.obnonor.common.utils.SafeMessageDialog;
import com.obnonor.designer.editors.ObnonorXmlEditor;
import com.obnonor.designer.outline.StructuralContentOutlineObject;
import com.obnonor.visualeditor.element.ElementModel;

import java.util.LinkedList;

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
 * The base class for validator menu actions. It finds the project and element, makes sure
 * validator or jRex support is enabled, and then calls the subclass's run().
 */
public abstract class ValidatorAction implements IObjectActionDelegate, IWorkbenchWindowActionDelegate {

	protected ElementModel _elementModel = null;
	protected ISelection _selection = null;
	
	/**
	 * Constructor for ValidatorAction
	 */
	public ValidatorAction() {
		super();
	}

	/**
	 * @see IActionDelegate#run(IAction)
	 */
	public void run(IAction action) {
		
		IProject project = null;
		
		// When something is selected in the tree, the project comes from that selection's
		// designer. Otherwise the root element of an open Obnonor XML editor is used, and the
		// project stays null here; without one nothing is done.
		if(_elementModel != null) {
		    // From tree view.
            project = _elementModel.getDesigner().getProject();
        }
        else {
            IEditorPart part = IDEHelper.getActiveEditor();
            if(part instanceof ObnonorXmlEditor) {
                // from editor.
                _elementModel = ((ObnonorXmlEditor)part).getObnonorVisualEditor().getDesigner().getRootElement();
            }
            else {
                // No element and no Obnonor XML editor: there is no designer to work on.
                return;
            }
        }
        
		// When the editor path is taken, or the designer has no project, this falls back to the
		// active project, which may still be null.
		if(project == null) {
		    // From editor, get active project.
		    project = IDEHelper.getActiveProject();
		}
			
		// Either validation support or jRex support is enough to go ahead.
		if(ObnonorProjectSettings.getInstance(project).hasValidationSupport() ||
		        ObnonorProjectSettings.getInstance(project).getjRexSupport()) {
			// Support enabled, run the action.
			run();
		}
		else {
            // Support not present, inform user about this.

            // Check if user wants to enable support.
            boolean enable = SafeMessageDialog.questionMessage("Obnonor Validator Support Required",
                    "Do you want to add validator support to your project?");
            
            if(enable) {
                // User wants to enable support.
                IEditorPart activeEditor = IDEHelper.getActiveEditor();
                // The properties dialog is anchored on the editor's site, so it can only open when
                // an editor and a project are both present. Otherwise the request ends quietly.
                if(activeEditor != null && project != null) {
                    // open the project properties page.
                    LinkedList lst = new LinkedList();
                    lst.add(project);
                    StructuredSelection selection = new StructuredSelection(lst);
                    SelectionProvider selectionProvider = new SelectionProvider();
                    selectionProvider.setSelection(selection);
                    
                    // This dialog is modal. When it closes, the settings are read again, and the
                    // action runs only if the user turned validation support on.
                    PropertyDialogAction propAction = new PropertyDialogAction(activeEditor.getSite(), selectionProvider);
                    propAction.run();
                    
                    // Only validation support is checked at this point, not jRex.
                    if(ObnonorProjectSettings.getInstance(project).hasValidationSupport()) {
                        // Support enabled, run the action.
                        run();
                    }
                }
            }
        }
	}
	
	/**
	 * A minimal provider that hands the project selection to PropertyDialogAction. It shares
	 * _selection with the outer action, so setting it replaces the user's stored selection.
	 * Listeners are ignored.
	 */
	public class SelectionProvider implements ISelectionProvider {

		public SelectionProvider() {
			super();
		}
	
		/* (non-Javadoc)
		 * @see org.eclipse.jface.viewers.ISelectionProvider#addSelectionChangedListener(org.eclipse.jface.viewers.ISelectionChangedListener)
		 */
		public void addSelectionChangedListener(
			ISelectionChangedListener listener) {
		}
	
		/* (non-Javadoc)
		 * @see org.eclipse.jface.viewers.ISelectionProvider#getSelection()
		 */
		public ISelection getSelection() {
			return _selection;
		}
	
		/* (non-Javadoc)
		 * @see org.eclipse.jface.viewers.ISelectionProvider#removeSelectionChangedListener(org.eclipse.jface.viewers.ISelectionChangedListener)
		 */
		public void removeSelectionChangedListener(
			ISelectionChangedListener listener) {
		}
	
		/**
		 * Method setSelection.
		 * @param selection
		 */
		public void setSelection(ISelection selection) {
			_selection = selection;
		}

	}
	
	/**
	 * @see IActionDelegate#selectionChanged(IAction, ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		
		// when the selection changes store it.
		// The model is reset first, so a selection of any other type leaves it null, and
		// run(IAction) then falls back to the active editor.
		_elementModel = null;
		if(selection instanceof StructuredSelection) {
			Object firstElement = ((StructuredSelection)selection).getFirstElement();
			if(firstElement instanceof StructuralContentOutlineObject) {
				_elementModel = ((StructuralContentOutlineObject)firstElement).getElement();
			}
			else if(firstElement instanceof ElementModel) {
				// From tree view.
				_elementModel = (ElementModel)firstElement;
			}
		}
	}

	/**
	 * @see IWorkbenchWindowActionDelegate#dispose()
	 */
	public void dispose() {
	}

	/**
	 * @see IWorkbenchWindowActionDelegate#init(IWorkbenchWindow)
	 */
	public void init(IWorkbenchWindow window) {
	}
	
	/**
	 * Performs the action once validator support is available.
	 */
	public abstract void run();
	
	/**
	 * @see IObjectActionDelegate#setActivePart(IAction, IWorkbenchPart)
	 */
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
	}


}
