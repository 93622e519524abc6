/*
 * Switches the active workbench window to the plugin perspective.
 */
package com.obnonor.plugin.actions.cheatsheet;

import com.obnonor.plugin.perspective.PluginPerspective;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.WorkbenchException;

/**
 * Action class for opening Obnonor Studio Plugin perspective.
 */
public class ShowPluginPerspectiveAction extends Action
{
	/**
	 * Creates an action from its main attributes.
	 */
	public ShowPluginPerspectiveAction()
	{
	}

	public void run ()
	{                
        IWorkbench workbench = PlatformUI.getWorkbench();
        IWorkbenchWindow workbenchWindow = workbench.getActiveWorkbenchWindow();
        try
        {
        	// Opens the perspective with PluginPerspective.PERSPECTIVE_ID in the given window. If
        	// that fails, the WorkbenchException is only printed and the action reports no result.
        	workbench.showPerspective(PluginPerspective.PERSPECTIVE_ID, workbenchWindow);
        } catch (WorkbenchException e) { e.printStackTrace(); }
    }
}
