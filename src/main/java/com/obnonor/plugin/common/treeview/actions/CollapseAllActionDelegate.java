/*
 * Collapses the selected tree object and every nested level below it, because ALL_LEVELS makes the
 * tree viewer reached through the object's contributor close the whole subtree.
 */
package com.obnonor.plugin.common.treeview.actions;

import com.obnonor.plugin.common.treeview.AbstractNxTreeViewObject;

import org.eclipse.jface.viewers.TreeViewer;

public class CollapseAllActionDelegate extends NxTreeViewBaseActionDelegate {
    /**
     * Collapse the currently selected object.
     * @param selectedNxTreeViewObject
     */
    protected void execute(AbstractNxTreeViewObject selectedNxTreeViewObject) {
        selectedNxTreeViewObject.getTreeViewContributor().getTreeViewer().collapseToLevel(selectedNxTreeViewObject, TreeViewer.ALL_LEVELS);
    }
}
