/*
 * Tree-view action that disconnects a selected data source node by calling its own disconnect
 * method; any node that is not a DataSourceDataViewOutlineObject is ignored without logging.
 */
package com.obnonor.wtp.data.actions;

import com.obnonor.data.views.DataSourceDataViewOutlineObject;
import com.obnonor.plugin.common.treeview.AbstractNxTreeViewObject;
import com.obnonor.plugin.common.treeview.actions.NxTreeViewBaseActionDelegate;

public class DataSourceDisconnectActionDelegate extends NxTreeViewBaseActionDelegate {

  protected void execute(AbstractNxTreeViewObject ntvobj) {
    if (ntvobj instanceof DataSourceDataViewOutlineObject) {
      DataSourceDataViewOutlineObject obj = (DataSourceDataViewOutlineObject) ntvobj;
      obj.disconnect();
    }
  }
}
