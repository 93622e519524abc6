package com.obnonor.data.views.actions;

import com.obnonor.data.views.DataViewPage;
import com.obnonor.plugin.common.treeview.AbstractNxTreeViewObject;
import com.obnonor.plugin.common.treeview.actions.NxTreeViewBaseActionDelegate;

/**
 * Control the behaviour of "create binding" action on the TreeView.
 * 
 */
public class CreateDataBindingActionDelegate extends NxTreeViewBaseActionDelegate {

	/**
	 * Delegates the whole action to DataViewPage, passing the clicked tree node unchanged so the
	 * binding is created relative to it.
	 */
	protected void execute(AbstractNxTreeViewObject treeViewObject) {
		
		DataViewPage.createBinding(treeViewObject);
	}

}
