package com.obnonor.data.views.actions;

import com.obnonor.data.wizards.binding.ConfigBindingWizard;
import com.obnonor.designer.wizards.data.ObnonorDataWizardDialog;
import com.obnonor.plugin.common.treeview.AbstractNxTreeViewObject;
import com.obnonor.plugin.common.treeview.actions.NxTreeViewBaseActionDelegate;
import com.obnonor.visualeditor.element.ElementModel;

import org.eclipse.swt.widgets.Display;

/**
 * Control the behaviour of "Edit Configuration" action for a binding element on the TreeView.
 *
 */
public class EditBindingActionDelegate extends NxTreeViewBaseActionDelegate {

    /**
     * Opens the binding configuration wizard only when the node's element is a "binding"; other
     * nodes and a null node do nothing.
     */
    protected void execute(AbstractNxTreeViewObject treeViewObject) {
        if (treeViewObject != null) {
            ElementModel selectedElement = treeViewObject.getElement();
            if(isBindingElementModel(selectedElement)){
                ConfigBindingWizard wiz = new ConfigBindingWizard(selectedElement, false, false);
                ObnonorDataWizardDialog dialog = new ObnonorDataWizardDialog(Display
                        .getCurrent().getActiveShell(), wiz);
                dialog.open();
            }
            
        }
    }
    
    /**
     * Matches on the local name only, so a namespace prefix does not matter.
     */
    private boolean isBindingElementModel(ElementModel sourceElement){
        boolean res = false;

        String tempStr = sourceElement.getLocalName();
        if(tempStr.equals("binding")){
            res = true;
        }
        
        return res;
    }

}
