/*
 * Reloads the selected object's subtree in its tree viewer and then opens every level of it.
 */
package com.obnonor.plugin.common.treeview.actions;

import com.obnonor.plugin.common.treeview.AbstractNxTreeViewObject;

import org.eclipse.jface.viewers.TreeViewer;

public class RefreshActionDelegate extends NxTreeViewBaseActionDelegate {
    /**
     * Refresh and expand all children under the currently selected object.
     * @param selectedNxTreeViewObject
     */
    protected void execute(AbstractNxTreeViewObject selectedNxTreeViewObject) {
        final TreeViewer treeViewer = selectedNxTreeViewObject.getTreeViewContributor().getTreeViewer();

        // Refresh runs first so that newly added children already exist as items when
        // expandToLevel opens them, and the true flag also updates the labels of items already
        // shown.
        treeViewer.refresh(selectedNxTreeViewObject, true);
        treeViewer.expandToLevel(selectedNxTreeViewObject, TreeViewer.ALL_LEVELS);
    }
}
