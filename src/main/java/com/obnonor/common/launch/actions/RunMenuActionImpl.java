package com.obnonor.common.launch.actions;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowPulldownDelegate2;

/**
 * The delegate of a Run pull-down in the workbench: every call goes to the RunMenuAction that
 * getAction() picks for the active project, asked anew each time the menu opens or the button
 * is pressed.
 */
public abstract class RunMenuActionImpl implements IWorkbenchWindowPulldownDelegate2
{
	/**
	 * The action last picked; subclasses may keep and reuse it.
	 */
	protected RunMenuAction action;

	private IWorkbenchWindow window;

	private ISelection selection;

	/**
	 * The action for the active project.
	 */
	public abstract RunMenuAction getAction();

	private RunMenuAction currentAction()
	{
		RunMenuAction picked = getAction();
		// A newly picked action replaces the old one, which is disposed first. Picking the same
		// action again keeps it without another init.
		if (picked != action && action != null)
			action.dispose();
		// The window comes from init(window), so that must have run before the first menu or run
		// call.
		if (picked != action && picked != null)
			picked.init(window);
		action = picked;
		return action;
	}

	public void init(IWorkbenchWindow window)
	{
		this.window = window;
	}

	public Menu getMenu(Control parent)
	{
		return currentAction().getMenu(parent);
	}

	public Menu getMenu(Menu parent)
	{
		return currentAction().getMenu(parent);
	}

	public void run(IAction proxy)
	{
		RunMenuAction current = currentAction();
		// The last selection is passed on first, since a freshly picked action has not seen it.
		if (selection != null)
			current.selectionChanged(proxy, selection);
		current.run(proxy);
	}

	public void selectionChanged(IAction proxy, ISelection selection)
	{
		this.selection = selection;
		// Only the current action hears of the change; an action picked later gets the selection
		// in run().
		if (action != null)
			action.selectionChanged(proxy, selection);
	}

	public void dispose()
	{
		if (action != null)
			action.dispose();
		action = null;
	}
}
