package com.obnonor.common.launch.actions;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchWindowPulldownDelegate2;

/**
 * Base of the actions behind the Run pull-down: each builds the drop-down menu of launch entries
 * for one kind of project. RunMenuActionImpl picks the one for the active project.
 */
public abstract class RunMenuAction extends Action implements IWorkbenchWindowPulldownDelegate2, IObjectActionDelegate
{
	public RunMenuAction(String text)
	{
		// The text is the action's label; the pull-down and object-action methods are left to
		// subclasses.
		super(text);
	}

}
