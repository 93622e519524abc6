/*
 * Toolbar or menu delegate for the services explorer view: init stores the view part, and run
 * passes the triggering action's id to the view's addConnection. init must run before run, because
 * run casts the stored part to ServicesExplorer.
 */
package com.obnonor.webservice.views.serviceexplorer.actions;

import com.obnonor.webservice.views.serviceexplorer.ServicesExplorer;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

public class AddConnection implements IViewActionDelegate
{
	private IViewPart _viewPart = null;

	public void init( IViewPart part)
	{
		_viewPart = part;
	}

	public void run( IAction action )
	{
		((ServicesExplorer)_viewPart).addConnection( action.getId());
	}

	public void selectionChanged( IAction action,
		ISelection selection )
	{
	}
}
