/*
 * Popup-menu delegate for service nodes: setActivePart keeps the explorer view, selectionChanged
 * keeps the latest selection, and run reads the first selected node as an HpService and asks it
 * for its XML element.
 */
package com.obnonor.webservice.views.serviceexplorer.actions;

import com.obnonor.webservice.views.serviceexplorer.ServicesExplorer;
import com.obnonor.webservice.views.serviceexplorer.datamodel.HpService;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public class ConsuptionRequest implements IObjectActionDelegate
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
		// Only the first selected element is used, and it must be an HpService or the cast throws;
		// run relies on selectionChanged having set _selection.
		HpService service = (HpService) _selection.getFirstElement();
		service.getElement();
	}

	public void selectionChanged( IAction action,
		ISelection selection )
	{
		_selection = (StructuredSelection) selection;
	}
}
