/*
 * Runs a data request chosen in the Data View. The base delegate passes the selected tree object
 * to execute, which acts only when that object is a DataRequestDataViewObject.
 */
package com.obnonor.data.request.dataview.actions;

import com.obnonor.data.request.dataview.DataRequestDataViewObject;
import com.obnonor.plugin.common.treeview.AbstractNxTreeViewObject;
import com.obnonor.plugin.common.treeview.actions.NxTreeViewBaseActionDelegate;

/**
 * Action Delegate for executing a data request
 * from the Data View.
 * 
 * @see DataRequestDataViewObject
 *
 */
public class ExecuteDataRequestActionDelegate extends NxTreeViewBaseActionDelegate {

	protected void execute(AbstractNxTreeViewObject nxTreeViewObject) {
		// Any other tree object type is ignored without a message.
		if (nxTreeViewObject instanceof DataRequestDataViewObject) {
			DataRequestDataViewObject dataRequestObject = (DataRequestDataViewObject)nxTreeViewObject;
			if (dataRequestObject != null) {
				dataRequestObject.execute();					
			}		
		}
	}
}
