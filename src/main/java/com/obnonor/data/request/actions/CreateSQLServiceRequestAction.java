/*
 * Starts SQL service request creation from a database catalog object or connection profile chosen
 * in a view. The inherited run(IAction) first finds and checks the project and then calls run()
 * here. run() reads the selection that selectionChanged stored. Because selectionChanged is
 * overridden, elementModel is never set for this action.
 */
package com.obnonor.data.request.actions;

import com.obnonor.data.request.newImpl.wizards.ServiceRequestModel;
import com.obnonor.data.request.utils.DataRequestUtils;

import org.eclipse.datatools.connectivity.IConnectionProfile;
import org.eclipse.datatools.connectivity.sqm.core.rte.ICatalogObject;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;

public class CreateSQLServiceRequestAction extends DataRequestAction implements IObjectActionDelegate 
{

    /* (non-Javadoc)
     * @see com.obnonor.data.request.actions.DataRequestAction#run()
     */
    public void run() 
    {
        // check the selection
        if(selection != null && selection instanceof StructuredSelection &&
                ((StructuredSelection) selection).size() > 0)
        {
            // get the first element and check what type of element
            Object element = ((StructuredSelection) selection).getFirstElement();
            // Only the first selected element is checked, and any other element type makes the
            // action do nothing.
            if(element instanceof ICatalogObject ||
                    element instanceof IConnectionProfile)
            {
                // check that the project is not null
                if(project != null)
                {
                    // need to display wizard pages for this type
                    ServiceRequestModel model = new ServiceRequestModel(project);
                    // The model is built for the project that the base class resolved, and it is
                    // labelled before it is handed on.
                    model.setLabel("pageSelect");
                    // project is set by the base run(IAction) before run() is called, so the null
                    // check above only fails when run() is called some other way.
                    DataRequestUtils.createSQLServiceRequest(project, element, model, true);
                }
            }
        }
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
     */
    public void selectionChanged(IAction action, ISelection selection) 
    {
        // This replaces the base version, so only the selection is kept here and elementModel
        // keeps whatever value it already had.
        if(selection instanceof StructuredSelection)
        {
            this.selection = (StructuredSelection) selection;   
        }
        else
        {
            // Clearing the selection makes a later run() skip all work instead of acting on an old
            // selection.
            this.selection = null;
        }
    }

}
