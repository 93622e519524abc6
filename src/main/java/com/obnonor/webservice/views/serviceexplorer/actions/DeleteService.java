/*
 * Popup-menu delegate that deletes the first selected explorer node by handing the explorer view
 * to that node's removeItem.
 */
package com.obnonor.webservice.views.serviceexplorer.actions;

import com.obnonor.webservice.views.serviceexplorer.ServicesExplorer;
import com.obnonor.webservice.views.serviceexplorer.datamodel.ServiceExplorerObject;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public class DeleteService implements IObjectActionDelegate
{
	ServicesExplorer				_servicesExplorer	= null;
	StructuredSelection	_selection			= null;

	public void setActivePart( IAction action,
		IWorkbenchPart targetPart )
	{
		_servicesExplorer = ((ServicesExplorer)targetPart);
	}

	public void run( IAction action )
	{
		ServiceExplorerObject obj = (ServiceExplorerObject) _selection.getFirstElement();
		// Removal is left to the node: the base class does nothing, HpService asks the view to
		// removeService, and RestService asks it to removeRest, so other node types stay in the
		// tree.
		obj.removeItem( _servicesExplorer);
	}

	public void selectionChanged( IAction action,
		ISelection selection )
	{
		_selection = (StructuredSelection) selection;
	}
}
