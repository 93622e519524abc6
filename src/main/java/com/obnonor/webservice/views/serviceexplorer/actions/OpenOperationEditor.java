/*
 * Popup-menu delegate that opens the operation editor for the first selected OperationItem through
 * WSOperationEditorInput. The explorer view is stored but not used by run.
 */
package com.obnonor.webservice.views.serviceexplorer.actions;

import com.obnonor.webservice.editors.operation.WSOperationEditorInput;
import com.obnonor.webservice.views.serviceexplorer.ServicesExplorer;
import com.obnonor.webservice.views.serviceexplorer.datamodel.wsdl.OperationItem;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public class OpenOperationEditor implements IObjectActionDelegate{
	
	ServicesExplorer				_servicesExplorer	= null;
	StructuredSelection	_selection			= null;

	public void setActivePart( IAction action,
		IWorkbenchPart targetPart )
	{
		_servicesExplorer = ((ServicesExplorer)targetPart);
	}

	public void run( IAction action )
	{
		// The first selected element must be an OperationItem or the cast throws, and the
		// selection must already have been set by selectionChanged.
		OperationItem element = (OperationItem) _selection.getFirstElement();
		WSOperationEditorInput.openOperationEditor( element );
	}


	public void selectionChanged( IAction action,
		ISelection selection )
	{
		_selection = (StructuredSelection) selection;
	}


}
