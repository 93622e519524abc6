package com.obnonor.plugin.actions.cheatsheet;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * Action class for opening Plugin Explorer view.
 */
public class ShowPluginExplorerViewAction extends Action
{
	/**
	 * Creates an action from its main attributes.
	 */
	public ShowPluginExplorerViewAction()
	{
	}

	public void run ()
	{                
        IWorkbench workbench = PlatformUI.getWorkbench();
        try
        {
            // This needs an active window and page, and the id must match the registered view.
            // Failures are only printed.
            workbench.getActiveWorkbenchWindow().getActivePage().showView("com.obnonor.plugin.projectexplorer.ProjectExplorerView");
        } catch (PartInitException e) { e.printStackTrace(); }
    }
}
