package com.obnonor.data.request.actions;

import com.obnonor.data.request.newImpl.wizards.NewServiceRequestWizard;
import com.obnonor.designer.wizards.data.ObnonorDataWizardDialog;

import org.eclipse.ui.PlatformUI;

public class CreateServiceRequestAction extends DataRequestAction 
{

    /* (non-Javadoc)
     * @see com.obnonor.data.request.actions.DataRequestAction#run()
     */
    public void run() 
    {
        // elementModel is set only by the base selectionChanged; if nothing usable was selected it
        // is null and there is no designer to open the wizard with.
        if (elementModel == null)
        {
            return;
        }
        NewServiceRequestWizard wizard = new NewServiceRequestWizard(elementModel.getDesigner());
        ObnonorDataWizardDialog dialog = new ObnonorDataWizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),wizard);
        // Fixed dialog size in pixels, 600 wide and 450 high.
        dialog.setPageSize(600, 450);
        dialog.open();
    }
}
