/*
 * Lets a database catalog object or a connected connection profile be dragged onto the
 * service-request categories to create an SQL service request. validateDrop runs during the drag,
 * checks the target and the dragged selection, and stores the target's label in a field.
 * performDrop later reads that field to decide whether the new request is embedded, so it depends
 * on a prior validateDrop call.
 */
package com.obnonor.data.request.dataview;

import com.obnonor.data.request.newImpl.wizards.ServiceRequestModel;
import com.obnonor.data.request.utils.DataRequestUtils;
import com.obnonor.designer.utils.DesignerIDEHelper;
import com.obnonor.plugin.common.treeview.AbstractNxTreeViewObject;
import com.obnonor.plugin.common.treeview.CategoryNxTreeViewObject;
import com.obnonor.plugin.common.treeview.dnd.NxTreeViewDnDContributor;

import org.eclipse.core.resources.IProject;
import org.eclipse.datatools.connectivity.IConnectionProfile;
import org.eclipse.datatools.connectivity.sqm.core.rte.ICatalogObject;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.dnd.TransferData;

public class DataRequestDataViewDnDContributor extends NxTreeViewDnDContributor {
	
	/**
	 * Written only by validateDrop. It keeps its last value when the drop target is neither a
	 * category nor paired with a tree-object item.
	 */
	private String dropTargetLabel = null;
	/**
	 * Constructor of class DataRequestDataViewDnDContributor.
	 *
	 */
	public DataRequestDataViewDnDContributor(){
	}
	
	public boolean performDrop(Object data, int location, int operation, Object target) {

		Object draggedItem = ((StructuredSelection) data).getFirstElement();
		IProject project = DesignerIDEHelper.getActiveObnonorXmlEditor2().getProject();
		ServiceRequestModel model = new ServiceRequestModel(project);
		if (dropTargetLabel != null) {
			// A case-insensitive "Service Requests" label gives a plain request, and any other
			// stored label gives an embedded one. A null label leaves the model's default
			// untouched.
			if (dropTargetLabel.equalsIgnoreCase("Service Requests")) {
				model.setEmbedded(false);
			} else
				model.setEmbedded(true);
		}
		DataRequestUtils.createSQLServiceRequest(project, draggedItem, model, false);
		
		return true;
	}

	public boolean validateDrop(Object target, int operation, TransferData transferType, int location, int operations, Object item) {
		
		if (target == null) return false;
		
		if (target instanceof CategoryNxTreeViewObject) {
			
			dropTargetLabel = ((CategoryNxTreeViewObject)target).getElementLabel(); 
			if (!(dropTargetLabel.equalsIgnoreCase("Service Requests") || dropTargetLabel.equalsIgnoreCase("Embedded Service Requests")))
				return false;
		} else if (item != null && item instanceof AbstractNxTreeViewObject) {
			
			dropTargetLabel = ((AbstractNxTreeViewObject)item).getElementLabel();
			if (!(dropTargetLabel.equalsIgnoreCase("Service Requests") || dropTargetLabel.equalsIgnoreCase("Embedded Service Requests")))
				return false;
		}

		Object selObj = LocalSelectionTransfer.getTransfer().nativeToJava(transferType);
		if (!(selObj instanceof StructuredSelection))
			return false;

		StructuredSelection structuredSelection = (StructuredSelection) selObj;
		// An empty selection passes this size check, but its first element is null, which then
		// fails both type tests below.
		if (structuredSelection.size() > 1)
			return false;
		
		Object selectedObject = structuredSelection.getFirstElement();
		
		if (selectedObject instanceof ICatalogObject)
			return true;
		else if (selectedObject instanceof IConnectionProfile) {
			IConnectionProfile connectionProfile = (IConnectionProfile)selectedObject;
			if (connectionProfile.getConnectionState() != IConnectionProfile.DISCONNECTED_STATE)
				return true;
		}

		return false;
	}
	
	
}
