/*
 * Adapts the tree objects to a JFace tree viewer by passing children, parent and hasChildren
 * queries on to AbstractNxTreeViewObject; for any other object it answers null or false.
 * getElements treats the input as a hidden root and shows only its children.
 */
package com.obnonor.plugin.common.treeview;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * NxTreeViewContentProvider.
 * Used by the NxTreeView to obtain the children of an object.
 */
public class NxTreeViewContentProvider implements ITreeContentProvider {

	public void dispose() {

	}

	public Object[] getChildren(Object parentElement) {
		if ((parentElement != null) && (parentElement instanceof AbstractNxTreeViewObject)) {
			// The Hashtable argument is not used by getChildren, so null is passed; only
			// tree-object children are returned.
			return ((AbstractNxTreeViewObject) parentElement).getChildren(null);
		}

		return null;
	}

	public Object[] getElements(Object inputElement) {
		if ((inputElement != null) && (inputElement instanceof AbstractNxTreeViewObject)) {
			return ((AbstractNxTreeViewObject) inputElement).getChildren(null);
		}

		return null;
	}

	public Object getParent(Object element) {
		if ((element != null) && (element instanceof AbstractNxTreeViewObject)) {
			return ((AbstractNxTreeViewObject) element).getParent();
		}

		return null;
	}

	public boolean hasChildren(Object element) {
		if ((element != null) && (element instanceof AbstractNxTreeViewObject)) {
			return ((AbstractNxTreeViewObject) element).hasChildren();
		}

		return false;
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {

	}

}
