/*
 * View delegate that asks the services explorer to collapse its whole tree. It ignores selection
 * changes and depends on init having stored the view first.
 */
package com.obnonor.webservice.views.serviceexplorer.actions;

import com.obnonor.webservice.views.serviceexplorer.ServicesExplorer;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

public class CollapseAll implements IViewActionDelegate
{
	private IViewPart _viewPart = null;

	public void init( IViewPart part)
	{
		_viewPart = part;
	}

	public void run( IAction action )
	{
		((ServicesExplorer)_viewPart).collapseAll();
	}

	public void selectionChanged( IAction action,
		ISelection selection )
	{
	}

}
