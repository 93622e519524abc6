/*
 * Opens the datasource configuration wizard for a selected tree item, but only when the item's
 * element is one of the datasource types. The element's local name is compared with each entry of
 * Constants.DATASOURCE_TYPES; items of any other kind, or a null item, are ignored without any
 * message.
 */
package com.obnonor.data.views.actions;

import com.obnonor.data.utils.Constants;
import com.obnonor.data.wizards.datasource.ConfigDataSourceWizard;
import com.obnonor.designer.wizards.data.ObnonorDataWizardDialog;
import com.obnonor.plugin.common.treeview.AbstractNxTreeViewObject;
import com.obnonor.plugin.common.treeview.actions.NxTreeViewBaseActionDelegate;
import com.obnonor.visualeditor.element.ElementModel;

import org.eclipse.swt.widgets.Display;

/**
 * Control the behaviour of "Edit Configuration" action for a datasource element on the TreeView.
 *
 */
public class EditDataSourceActionDelegate extends NxTreeViewBaseActionDelegate {

    protected void execute(AbstractNxTreeViewObject treeViewObject) {
        if (treeViewObject != null) {
            ElementModel selectedElement = treeViewObject.getElement();
            if(isDataSourceElementModel(selectedElement)){
                // The wizard edits the selected element itself, not the designer's root element.
                ConfigDataSourceWizard wiz = new ConfigDataSourceWizard(selectedElement);
                ObnonorDataWizardDialog dialog = new ObnonorDataWizardDialog(Display
                        .getCurrent().getActiveShell(), wiz);
                dialog.open();
            }
            
        }
    }
    
    private boolean isDataSourceElementModel(ElementModel sourceElement){
        boolean res = false;

        String tempStr = sourceElement.getLocalName();
        // Linear scan stopping at the first equal entry; an empty type list means no element ever
        // qualifies.
        for(int i = 0; i < Constants.DATASOURCE_TYPES.length; i ++){
            // Calling equals on the array entry keeps a null local name from throwing; it simply
            // matches nothing.
            if(Constants.DATASOURCE_TYPES[i].equals(tempStr)){
                res = true;
                break;
            }
        }
        
        return res;
    }

}
