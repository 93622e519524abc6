/*
 * Expands the selected object down to its deepest descendants, because ALL_LEVELS makes the
 * contributor's tree viewer open every nested node and not only the direct children.
 */
package com.obnonor.plugin.common.treeview.actions;

import com.obnonor.plugin.common.treeview.AbstractNxTreeViewObject;

import org.eclipse.jface.viewers.TreeViewer;

public class ExpandAllActionDelegate extends NxTreeViewBaseActionDelegate {
    /**
     * Expand all children under the currently selected object.
     * @param selectedNxTreeViewObject
     */
    protected void execute(AbstractNxTreeViewObject selectedNxTreeViewObject) {
        selectedNxTreeViewObject.getTreeViewContributor().getTreeViewer().expandToLevel(selectedNxTreeViewObject, TreeViewer.ALL_LEVELS);
    }
}
