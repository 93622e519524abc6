/*
 * Deletes the selected tree object by handing it to deleteDataViewObject on the tree view that is
 * reached through the object's own contributor.
 */
package com.obnonor.plugin.common.treeview.actions;

import com.obnonor.plugin.common.treeview.AbstractNxTreeViewObject;

public class DeleteActionDelegate extends NxTreeViewBaseActionDelegate {
    /**
     * Delete the currently selected object.
     * @param selectedNxTreeViewObject
     */
    protected void execute(AbstractNxTreeViewObject selectedNxTreeViewObject) {
        selectedNxTreeViewObject.getTreeViewContributor().getNxTreeView().deleteDataViewObject(selectedNxTreeViewObject);
    }
}
