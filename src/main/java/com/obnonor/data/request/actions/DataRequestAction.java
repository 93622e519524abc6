/*
 * Shared run path for data request actions: find a project, check its version and support flags,
 * and then hand off to the subclass run(). If a project is still missing support, the user can be
 * offered the project property dialog first. Fields are shared with subclasses: selectionChanged
 * fills elementModel, run(IAction) fills project, and selection is swapped for the project during
 * the property step. Subclasses can rely on project being set only when run() is reached through
 * run(IAction).
 */
package com.obnonor.data.request.actions;

import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.utils.IDEHelper;
import com.obnonor.common.utils.SafeMessageDialog;
import com.obnonor.designer.outline.StructuralContentOutlineObject;
import com.obnonor.visualeditor.element.ElementModel;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.internal.ui.preferences.ProjectSelectionDialog;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.dialogs.PropertyDialogAction;

/**
 * This is an abstract implementation that will handle 
 * whether the libraries are set up
 *
 */
public abstract class DataRequestAction implements IObjectActionDelegate, IWorkbenchWindowActionDelegate
{
    // the selected model
    protected ElementModel elementModel = null;
    
    // keep track of the selection
    protected ISelection selection = null;
    
    // the active project
    protected IProject project = null;
    
    /**
     * run method to be able to run the action
     */
    public abstract void run();

    /* (non-Javadoc)
     * @see org.eclipse.ui.IObjectActionDelegate#setActivePart(org.eclipse.jface.action.IAction, org.eclipse.ui.IWorkbenchPart)
     */
    public void setActivePart(IAction action, IWorkbenchPart targetPart) 
    {
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
     */
    public void run(IAction action) 
    {
        // get the active project
        project = IDEHelper.getActiveProject();
        
        // With no active project the user picks one, and the dialog result may hold either an
        // IProject or an IJavaProject.
        if(project == null) {
            // ask the user to pick a project
            ProjectSelectionDialog dialog = new ProjectSelectionDialog(
                    Display.getCurrent().getActiveShell(), new HashSet<IJavaProject>());
            dialog.setTitle("Select A Project");
            int result = dialog.open();
            // Cancelling the dialog ends the action without any message.
            if(result != Window.OK) {
                return;
            }
            Object[] results = dialog.getResult();
            // Only the first result is used; an empty result or any other type leaves project
            // null, which the next check reports.
            if(results.length > 0) {
                if(results[0] instanceof IProject) {
                    project = (IProject)results[0];
                } else if (results[0] instanceof IJavaProject) {
                    project = ((IJavaProject)results[0]).getProject();
                }
            }
        }

        // Reached when no active project was found and no usable one was picked.
        if(project == null) {
            SafeMessageDialog.informationMessage(
                    "Obnonor Studio - Select Project",
                    "Please Select a Project Where to Create Service Request.");
            return;
        }

        // check if this is at least major.minor = 4.5.0 or if jRex supported
        ObnonorProjectSettings projectSettings = ObnonorProjectSettings.getInstance(project);
        // A negative comparison means the project is older than 4.5.0, for example 4.4.x, and that
        // blocks the action unless jRex support is set.
        if (projectSettings.compareVersion("4","5","0") < 0 && projectSettings.getjRexSupport() == false) {
            SafeMessageDialog.errorMessage(
                    "Obnonor Studio - Select Project",
                    "This feature is only available on a Obnonor Application version 4.5.0 and higher.");
            return;
        }

        // check if the data request libraries are available
        if(!ObnonorProjectSettings.getInstance(project).hasDataRequestSupport() && ObnonorProjectSettings.getInstance(project).getjRexSupport() == false) {
            // Answering no ends the action with nothing changed.
            if(SafeMessageDialog.questionMessage("Obnonor Data Services Support Required", "Do you want to add data request services to your project?")) {
                // get the active editor
                IEditorPart editor = IDEHelper.getActiveEditor();
                // The editor's site is needed to open the property dialog, so with no active
                // editor the action quietly stops.
                if(editor != null && project != null) {
                    // display the obnonor properties page
                    List inputList = new LinkedList();
                    inputList.add(project);
                    
                    // The selection field is replaced with the project so SelectionProvider gives
                    // the property dialog the project; this overwrites any selection a subclass
                    // run() would later read.
                    selection = new StructuredSelection(inputList);
                    
                    // show the properties window
                    PropertyDialogAction propDialogAction =
                        new PropertyDialogAction(editor.getSite(), new SelectionProvider());
                    // The dialog runs before the check below, so the settings are read again after
                    // the user may have changed them.
                    propDialogAction.run();
                    
                    // If support is still missing, the action ends without any message.
                    if(ObnonorProjectSettings.getInstance(project).hasDataRequestSupport()) {
                        run();
                    }
                }
            }
        } else {
            // Reached when the project has data request support or jRex support.
            run();
        }
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
     */
    public void selectionChanged(IAction action, ISelection selection) 
    {
        // check the selection
        if(selection instanceof StructuredSelection)
        {
            // Reset for each structured selection so an element of another type clears the old
            // model; a selection that is not structured leaves it as it was.
            elementModel = null;
            
            // keep track of the selection
            Object element = ((StructuredSelection) selection).getFirstElement();
            // Outline entries wrap an element, so the model is taken from the entry.
            if(element instanceof StructuralContentOutlineObject)
            {
                elementModel = ((StructuralContentOutlineObject) element).getElement();
            }
            else if(element instanceof ElementModel)
            {
                // An element model selected directly is used as it is.
                elementModel = (ElementModel) element;   
            }
        }
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#dispose()
     */
    public void dispose() 
    {
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#init(org.eclipse.ui.IWorkbenchWindow)
     */
    public void init(IWorkbenchWindow window) 
    {
    }

    /**
     * SelectionProvider - helper class
     */
    public class SelectionProvider implements ISelectionProvider
    {
        /**
         * Listeners are ignored; this provider only hands the current selection to
         * PropertyDialogAction.
         */
        public void addSelectionChangedListener(ISelectionChangedListener listener) 
        {
        }

        public ISelection getSelection() 
        {
            // Reads the enclosing action's field, which is the project list at the time the dialog
            // runs.
            return selection;
        }

        public void removeSelectionChangedListener(ISelectionChangedListener listener) 
        {
        }

        public void setSelection(ISelection selection) 
        {
            // Writes through to the enclosing action, so the dialog can change the selection that
            // a subclass run() later reads.
            DataRequestAction.this.selection = selection;
        }
    }
}
