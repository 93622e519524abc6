/*
 * Accepts copy drops of a local selection onto the services explorer and passes each dropped
 * workspace file to the explorer. validateDrop decides whether a drop is allowed, and performDrop
 * hands every IFile in the dropped selection to the explorer's addWsdl.
 */
package com.obnonor.webservice.views.serviceexplorer.draganddrop;

import com.obnonor.webservice.views.serviceexplorer.ServicesExplorer;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.TransferData;

public class ServiceExplorerDropAdapter extends ViewerDropAdapter {
	private ServicesExplorer _servicesExplorer = null;
	
	public ServiceExplorerDropAdapter(Viewer viewer, ServicesExplorer explorer) {
		super(viewer);
		this._servicesExplorer = explorer;
	}

	public boolean performDrop(Object data) {
		if( data instanceof StructuredSelection ){
			Object[] objects = ((StructuredSelection)data).toArray();
			
			for( int i=0; i<objects.length; i++ ){
				if( objects[i] instanceof IFile ){
					// Elements that are not IFile are skipped silently, so a mixed selection still
					// adds its files.
					_servicesExplorer.addWsdl((IFile)objects[i], true);
				}
			}
			return true;
		}
		return true;
	}

	public boolean validateDrop(Object target, int operation, TransferData transferType) {		 
		boolean isValid = LocalSelectionTransfer.getTransfer().isSupportedType(transferType);
		if( !isValid ){
			return false;
		}

		try{
			Object dnd = null;
			
			// The selection set by the drag source is read first; the native conversion is tried
			// only when none is stored.
			dnd = LocalSelectionTransfer.getTransfer().getSelection();
			if( dnd == null ){
				dnd = LocalSelectionTransfer.getTransfer().nativeToJava(transferType);
			}
			
			if( dnd instanceof StructuredSelection ){
				if( ((StructuredSelection)dnd).getFirstElement() instanceof IFile ){
					isValid = true;
				}
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		
		// Only copy is accepted, so a move or link drop over the view is refused even for a
		// supported transfer type.
		if( isValid && DND.DROP_COPY == operation  ){
			return true;
		}
		else{
			return false;
		}
	}
}
