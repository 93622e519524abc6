/*
 * Implements ITreeViewerListener with empty expand and collapse handlers, so registering it, as
 * each data source node does on its tree viewer, causes no action on either event.
 */
package com.obnonor.data.views;

import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.TreeExpansionEvent;

public class DataSourceTreeViewerListener implements ITreeViewerListener {

	/**
	 * Constructor for DataSourceTreeViewerListener.
	 */
	public DataSourceTreeViewerListener() {
		super();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITreeViewerListener#treeCollapsed(TreeExpansionEvent)
	 */
	public void treeCollapsed(TreeExpansionEvent event) {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITreeViewerListener#treeExpanded(TreeExpansionEvent)
	 */
	public void treeExpanded(TreeExpansionEvent event) {
	}

}
