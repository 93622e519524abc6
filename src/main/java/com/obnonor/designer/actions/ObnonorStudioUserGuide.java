/*
 * Opens a help page in a browser, choosing the page from the last dot-separated part of the
 * action's id. run(IAction) asks the plugin for that page's file location and shows an error
 * message when there is none. launchHelp shows the file through the help system's browser manager
 * and reports any failure in an error dialog.
 */
package com.obnonor.designer.actions;

import com.obnonor.common.utils.SafeMessageDialog;
import com.obnonor.designer.ObnonorDesignerPlugin;

import org.eclipse.help.browser.IBrowser;
import org.eclipse.help.internal.browser.BrowserManager;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.actions.PartEventAction;

/**
 * Obnonor Studio User Guide action.
 */
 
public class ObnonorStudioUserGuide extends PartEventAction implements IWorkbenchWindowActionDelegate {
		
	public ObnonorStudioUserGuide() {
		// This label is passed to the PartEventAction constructor.
		super("Create a new Obnonor Application");
	}

	/**
	 * The no-argument form does nothing; only run(IAction) opens help.
	 */
	public void run() {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
	 */
	public void run(IAction action) 
	{		
		String actionId = action.getId();		
		// For example, an id of a.b.UserGuide gives UserGuide. An id with no dot gives the whole
		// id, because lastIndexOf returns -1 and substring then starts at 0.
		String helpId   = actionId.substring(actionId.lastIndexOf(".") + 1);
		String helpFileName = ObnonorDesignerPlugin.getHelpFileLocation(helpId);		
		
		// A null location means the plugin has no help file for this id, and the message asks for
		// a project to be created.
		if(helpFileName == null)
		{
			String title = "Obnonor Studio - Help Not Available";
			String message = "Help is not available until a Obnonor Project has been created.";

			SafeMessageDialog.errorMessage(title, message);
		}
		else
		{
			launchHelp(helpFileName);		
		}
	}
	
	
	public void launchHelp(String fullHelpFileName) 
	{		
		IBrowser browser = BrowserManager.getInstance().createBrowser();
		
		try 
		{
			// Any exception from displayURL is passed to the error dialog together with the
			// message.
			browser.displayURL(fullHelpFileName);
		} 
		catch (Exception e) 
		{
			String title = "Obnonor Studio - Failed to open Help";
			String message = "Failed to open the help file in the browser.";

			SafeMessageDialog.errorMessage(title, message, e);    				
		}
	}	
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) 
	{
	
	}	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#dispose()
	 */
	public void dispose() 
	{
	
	}
	/* (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#init(org.eclipse.ui.IWorkbenchWindow)
	 */
	public void init(IWorkbenchWindow window) 
	{
	
	}
}
