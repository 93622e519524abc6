/*
 * Forwards the run, debug and run-in-browser contributions to one of two shared delegates.
 * selectionChanged resolves a project, picks a delegate by nature, relabels the action and
 * forwards the selection. run temporarily swaps the action id to the one the chosen delegate
 * checks, forwards the call and then restores the id. actionDelegate keeps the choice from the
 * last selection, so run depends on selectionChanged having been called first.
 */
package com.obnonor.arex.launch.actions;

import com.obnonor.arex.ObnonorArexPlugin;
import com.obnonor.arex.actions.ArexActionsBundle;
import com.obnonor.common.natures.ObnonorArexProject;
import com.obnonor.common.natures.ObnonorDojoeProject;
import com.obnonor.common.natures.ObnonorProject;
import com.obnonor.common.natures.PluginProject;
import com.obnonor.common.utils.IDEHelper;
import com.obnonor.common.utils.ObnonorImages;
import com.obnonor.common.utils.ObnonorPluginResources;
import com.obnonor.wtp.launch.actions.RunApplication;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.wst.server.ui.IServerModule;

@SuppressWarnings("unchecked")
public class ServerMenuActionHandler implements IObjectActionDelegate
{
	/**
	 * ArexLaunchAction.run compares against these same ids to tell the three actions apart.
	 */
	public static final String RUN_ACTION_ID = "com.obnonor.arex.action.Run";
	public static final String DEBUG_ACTION_ID = "com.obnonor.arex.action.Debug";
	public static final String BROWSER_ACTION_ID = "com.obnonor.arex.action.RunInBrowser";
	/**
	 * Both delegates are created once per handler and reused for every selection. Ajax and Dojo
	 * projects share the first one.
	 */
	protected IObjectActionDelegate ajaxActionDelegate = new ArexLaunchAction();
	protected IObjectActionDelegate javaActionDelegate = new RunApplication();
	/**
	 * This stays null until a selection yields a matching project, and run does nothing while it
	 * is null.
	 */
	protected IObjectActionDelegate actionDelegate;
	protected ImageDescriptor runImageDesc = ObnonorImages.createImageDescriptor( ObnonorPluginResources.ACTIONSET_START_APPLICATION );
	protected ImageDescriptor debugImageDesc = ObnonorImages.createImageDescriptor( ObnonorPluginResources.ACTIONSET_DEBUG_APPLICATION );
	protected ImageDescriptor browserImageDesc = ObnonorImages.createImageDescriptor( ObnonorPluginResources.ACTIONSET_START_IN_BROWSER );
	protected ImageDescriptor mozillaImageDesc = ObnonorArexPlugin.getImageDescriptor(ArexActionsBundle.getString("ArexLaunchAction.mozilla.icon"));
	protected ImageDescriptor debugMozillaImageDesc = ObnonorImages.createImageDescriptor( ObnonorPluginResources.ACTIONSET_DEBUG_IN_MOZILLA );

	public ServerMenuActionHandler()
	{
	}

	/**
	 * @see IObjectActionDelegate#setActivePart(org.eclipse.jface.action.IAction, org.eclipse.ui.IWorkbenchPart)
	 */
	public void setActivePart(IAction action, IWorkbenchPart targetPart)
	{
	}

	/**
	 * @see IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection)
	{
		// A null or unstructured selection leaves the enabled state and actionDelegate as they
		// were.
		if (selection != null && selection instanceof IStructuredSelection)
		{
			Object obj = ((IStructuredSelection) selection).getFirstElement();

			IProject project = null;
			// Any element other than a server module, including a selected project, falls back to
			// the active project.
			if (obj != null && obj instanceof IServerModule)
			{
				IServerModule module = (IServerModule) obj;
			    project = module.getModule()[0].getProject();
			}
			else
				project = IDEHelper.getActiveProject();

			// A null project also keeps the previous delegate and enabled state.
			if (project != null)
			{
				actionDelegate = getAction(project);
				if (actionDelegate != null)
				{
					action.setEnabled(true);
					// Java delegates get fixed English labels, while Ajax and Dojo delegates get
					// their labels from the bundle.
					if(actionDelegate instanceof RunApplication)
					{
						if (action.getId().equals(RUN_ACTION_ID))
						{
							action.setText("Run");
							action.setImageDescriptor(runImageDesc);
						}
						else if (action.getId().equals(DEBUG_ACTION_ID))
						{
							action.setText("Debug");
							action.setImageDescriptor(debugImageDesc);
						}
						else if (action.getId().equals(BROWSER_ACTION_ID))
						{
							action.setText("Run in Browser");
							action.setImageDescriptor(browserImageDesc);
						}
					}
					else if (actionDelegate instanceof ArexLaunchAction)
					{
						if (action.getId().equals(RUN_ACTION_ID))
						{
							action.setText(ArexActionsBundle.getString("ArexLaunchAction.runInMozilla"));
							action.setImageDescriptor(mozillaImageDesc);
						}
						else if (action.getId().equals(DEBUG_ACTION_ID))
						{
							action.setText(ArexActionsBundle.getString("ArexLaunchAction.debugInMozilla"));
							action.setImageDescriptor(debugMozillaImageDesc);
						}
						else if (action.getId().equals(BROWSER_ACTION_ID))
						{
							action.setText(ArexActionsBundle.getString("ArexLaunchAction.runInBrowser"));
							action.setImageDescriptor(browserImageDesc);
						}
					}
					// The selection is forwarded after relabeling, so the delegate receives the
					// same selection its own run will use.
					actionDelegate.selectionChanged(action, selection);
				} else
					action.setEnabled(false);
			}
		}
	}

	protected IObjectActionDelegate getAction(IProject project)
	{
	    IObjectActionDelegate delgate = null;

		// This uses the same checks in the same order as RunMenuActionHandler.getAction, but a
		// project that matches none of them gets null here, which disables the action.
		if (project != null && project.isAccessible())
		{
			if (ObnonorArexProject.isAjaxPlatformProject(project) || ObnonorArexProject.isAjaxToolkitProject(project))
			{
				delgate = ajaxActionDelegate;
			}
			else if (ObnonorDojoeProject.isDojoePlatformProject(project) || ObnonorDojoeProject.isDojoeToolkitProject(project))
			{
				delgate = ajaxActionDelegate;
			}				
			else if (ObnonorProject.isJavaPlatformProject(project) ||
					 ObnonorProject.isJavaToolkitProject(project) ||
					 PluginProject.isPluginProject(project))
			{
				delgate = javaActionDelegate;
			}
		}

		return delgate;
	}
	
	/**
	 * @see IActionDelegate#run(org.eclipse.jface.action.IAction)
	 */
	public void run(IAction action)
	{
		// The original id is saved so it can be restored once the delegate returns normally.
		String id = action.getId();
		if (actionDelegate != null)
		{
			if (actionDelegate instanceof RunApplication)
			{
				if (action.getId().equals(RUN_ACTION_ID))
				{
					// For the Java delegate the ids are mapped to its own, so
					// "com.obnonor.arex.action.Run" becomes "com.obnonor.wtp.actions.Run".
					action.setId("com.obnonor.wtp.actions.Run");
				}
				else if (action.getId().equals(DEBUG_ACTION_ID))
				{
					action.setId("com.obnonor.wtp.actions.Debug");
				}
				else if (action.getId().equals(BROWSER_ACTION_ID))
				{
					action.setId("com.obnonor.wtp.actions.RunInBrowser");
				}
			}
			else if (actionDelegate instanceof ArexLaunchAction)
			{
				if (action.getId().equals(RUN_ACTION_ID))
				{
					// For ArexLaunchAction each id maps to itself, which matches the constants its
					// run compares against.
					action.setId("com.obnonor.arex.action.Run");
				}
				else if (action.getId().equals(DEBUG_ACTION_ID))
				{
					action.setId("com.obnonor.arex.action.Debug");
				}
				else if (action.getId().equals(BROWSER_ACTION_ID))
				{
					action.setId("com.obnonor.arex.action.RunInBrowser");
				}
			}
			actionDelegate.run(action);
		}
		action.setId(id);
	}
}
