/*
 * Opens the create-iterator wizard, choosing its starting point from how many elements are
 * currently selected in the designer. One selected element, several selected elements and none
 * each lead to a different wizard constructor; a null tree item does nothing.
 */
package com.obnonor.data.views.actions;

import com.obnonor.data.wizards.iterator.CreateIteratorWizard;
import com.obnonor.designer.wizards.data.ObnonorDataWizardDialog;
import com.obnonor.plugin.common.treeview.AbstractNxTreeViewObject;
import com.obnonor.plugin.common.treeview.actions.NxTreeViewBaseActionDelegate;
import com.obnonor.visualeditor.element.ElementModel;

import org.eclipse.swt.widgets.Display;

/**
 * Control the behavior of "Create Iterator" action on the TreeView.
 * 
 */
public class CreateIteratorActionDelegate extends NxTreeViewBaseActionDelegate {

    protected void execute(AbstractNxTreeViewObject treeViewObject) {
        ElementModel selectedElement = null;
        if (treeViewObject != null) {
            // num counts the designer's selected elements, not tree items; the same list is
            // fetched again inside each branch.
            int num = treeViewObject.getDesigner().getSelectedElement().size();
            ObnonorDataWizardDialog dialog = null;

            // Example: with exactly one element selected, the wizard gets that single element and
            // false; with three selected, the branch below passes the whole list.
            if (num == 1) {
                CreateIteratorWizard iterWizard = new CreateIteratorWizard(treeViewObject
                        .getDesigner().getSelectedElement().get(0), false);
                dialog = new ObnonorDataWizardDialog(Display.getCurrent().getActiveShell(),
                        iterWizard);
            } else if (num > 1) {
                CreateIteratorWizard iterWizard = new CreateIteratorWizard(treeViewObject
                        .getDesigner().getSelectedElement());
                dialog = new ObnonorDataWizardDialog(Display.getCurrent().getActiveShell(),
                        iterWizard);
            } else {
                CreateIteratorWizard iterWizard = new CreateIteratorWizard(treeViewObject
                        .getDesigner().getRootElement(), false);
                dialog = new ObnonorDataWizardDialog(Display.getCurrent().getActiveShell(),
                        iterWizard);
            }

            dialog.open();
        }
    }

}
