/*
 * Lets a viewer start a drag only when exactly one OperationItem is selected. dragStart stores the
 * viewer's selection in the shared LocalSelectionTransfer, and dragSetData later hands that same
 * selection out as the drag data.
 */
package com.obnonor.webservice.views.serviceexplorer.draganddrop;

import com.obnonor.webservice.views.serviceexplorer.datamodel.wsdl.OperationItem;

import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;

public class ServiceExplorerDragAdapter implements DragSourceListener{
	private Viewer viewer = null;
	
	public ServiceExplorerDragAdapter(Viewer viewer){
		this.viewer = viewer;
	}
	
	public void dragFinished(DragSourceEvent event) {
	}

	public void dragSetData(DragSourceEvent event) {
		if( event.doit ){
			// Only reached for an allowed drag; the data is the selection that dragStart stored.
			event.data = LocalSelectionTransfer.getTransfer().getSelection();
		}
	}

	/**
	 * Starts as refused, so a multi-selection or any other element type leaves the drag cancelled.
	 */
	public void dragStart(DragSourceEvent event) {
		event.doit = false;
		if( viewer != null && !viewer.getSelection().isEmpty() && viewer.getSelection() instanceof StructuredSelection ){
			Object[] selections = ((StructuredSelection)viewer.getSelection()).toArray();
			if( selections.length == 1 && selections[0] instanceof OperationItem ){
				event.doit = true;
				LocalSelectionTransfer.getTransfer().setSelection(viewer.getSelection());
			}
		}
	}
}
