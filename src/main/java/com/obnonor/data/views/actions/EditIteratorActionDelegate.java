/*
 * Opens the iterator configuration wizard for the selected tree item, only when its element's
 * local name is exactly "iterator". The wizard edits that element directly; a null item or any
 * other element type does nothing.
 */
package com.obnonor.data.views.actions;

import com.obnonor.data.wizards.iterator.ConfigIteratorWizard;
import com.obnonor.designer.wizards.data.ObnonorDataWizardDialog;
import com.obnonor.plugin.common.treeview.AbstractNxTreeViewObject;
import com.obnonor.plugin.common.treeview.actions.NxTreeViewBaseActionDelegate;
import com.obnonor.visualeditor.element.ElementModel;

import org.eclipse.swt.widgets.Display;

/**
 * Control the behaviour of "Edit Configuration" action for an iterator element on the TreeView.
 *
 */
public class EditIteratorActionDelegate extends NxTreeViewBaseActionDelegate {

    protected void execute(AbstractNxTreeViewObject treeViewObject) {
        if (treeViewObject != null) {
            ElementModel selectedElement = treeViewObject.getElement();
            if(isIteratorElementModel(selectedElement)){
                // Unlike the create-iterator action, no selection count is consulted; the item's
                // own element is the only input.
                ConfigIteratorWizard wiz = new ConfigIteratorWizard(selectedElement);
                ObnonorDataWizardDialog dialog = new ObnonorDataWizardDialog(Display
                        .getCurrent().getActiveShell(), wiz);
                dialog.open();
            }
            
        }
    }
    
    private boolean isIteratorElementModel(ElementModel sourceElement){
        boolean res = false;

        String tempStr = sourceElement.getLocalName();
        // Case-sensitive exact match; a local name like "Iterator" is not treated as an iterator.
        if(tempStr.equals("iterator")){
            res = true;
        }
        
        return res;
    }

}
