/*
 * Opens the create-datasource wizard in a modal dialog for the designer behind the clicked tree
 * item.
 */
package com.obnonor.data.views.actions;

import com.obnonor.data.wizards.datasource.CreateDataSourceWizard;
import com.obnonor.designer.wizards.data.ObnonorDataWizardDialog;
import com.obnonor.plugin.common.treeview.AbstractNxTreeViewObject;
import com.obnonor.plugin.common.treeview.actions.NxTreeViewBaseActionDelegate;

import org.eclipse.swt.widgets.Display;

/**
 * Control the behavior of the "Create Datasource" action in tree view Data
 * View.
 * 
 */
public class CreateDataSourceActionDelegate extends NxTreeViewBaseActionDelegate {

    protected void execute(AbstractNxTreeViewObject treeViewObject) {
        // The wizard gets the designer's root element, not the clicked item's own element, so the
        // item only serves to reach its designer.
        CreateDataSourceWizard wiz = new CreateDataSourceWizard(treeViewObject.getDesigner()
                .getRootElement());

        // Display.getCurrent() is null off the UI thread, so this must run on the UI thread.
        new ObnonorDataWizardDialog(Display.getCurrent().getActiveShell(), wiz).open();
    }

}
