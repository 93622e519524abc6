/*
 * Pulldown whose menu holds a single "No Supported Menu" item with no selection listener, so
 * choosing it does nothing. The run paths still launch the active project's desktop client in run
 * mode, as DesktopClientAction does, and both classes use the same START_CLIENT id.
 */
package com.obnonor.desktop.launch.actions;

import com.obnonor.common.launch.actions.RunMenuAction;
import com.obnonor.common.utils.IDEHelper;
import com.obnonor.wtp.launch.configuration.ObnonorClientLaunchConfigurationType;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * Not support message menu
 */
public class NotSupportDesktopClientAction extends RunMenuAction
{

	public static final String		START_CLIENT	= "com.obnonor.desktop.actions.StartObnonorClient";
	public static Shell		_shell = null;	
	public	Menu			_parent = null;
				
	public NotSupportDesktopClientAction()
	{
		this("Not Support Desktop Client Menu");
	}

	public NotSupportDesktopClientAction(String label)
	{
		super(label);
	}


	public void addClientMenus(Menu menu){
		// With no listener and no enable call, the item stays enabled but does nothing.
		MenuItem menuItem = new MenuItem(menu, SWT.CASCADE);
		menuItem.setText("No Supported Menu");

	}
	public void setActivePart(IAction action, IWorkbenchPart targetPart){
		
	}
	/**
	 * Starts an application client.
	 */
	public void run()
	{
		runObnonorDesktopClientApplication(false);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
	 */
	public void run(IAction action)
	{
		// Same id as DesktopClientAction.START_CLIENT; other ids are ignored.
		if (action.getId().equals(START_CLIENT))
			runObnonorDesktopClientApplication(false);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection)
	{
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchWindowPulldownDelegate#getMenu(org.eclipse.swt.widgets.Menu)
	 */
	public Menu getMenu(Menu parent)
	{
		// Recorded here only; each call returns a new menu and keeps no reference to earlier ones.
		_parent =parent;

		Menu menu = new Menu(parent);
		addClientMenus(menu);
		
		return menu;
	}

	public Menu getMenu(Control parent)
	{
		Menu menu = new Menu(parent);
		addClientMenus(menu);
		
		return menu;
	}

	public void dispose()
	{
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#init(org.eclipse.ui.IWorkbenchWindow)
	 */
	public void init(IWorkbenchWindow window)
	{
	}
		
	/**
	 * Launches the desktop client of the active project, in debug mode if requested.
	 */
	public void runObnonorDesktopClientApplication(boolean mode)
	{
		// Launches in the given mode for the project active at call time, with the same null third
		// argument as DesktopClientAction.
		ObnonorClientLaunchConfigurationType.runObnonorClientApplication(
				mode, IDEHelper.getActiveProject(), null);
	}


	
	
}
