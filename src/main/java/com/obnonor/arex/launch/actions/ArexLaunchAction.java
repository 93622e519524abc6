/*
 * Provides the run, debug and run-in-browser actions for Ajax and Dojo projects. run takes the
 * project from the first selected element (a server module or a project), or from the active
 * project when the selection is not structured, then dispatches on the action id defined in
 * ServerMenuActionHandler. addClientMenus puts three items at the top of a menu, and each listener
 * resolves the active project when it is clicked. Every path ends in launchInBrowser, which builds
 * a new launch configuration for the start page and project and launches it. The run path may
 * first ask about the Mozilla perspective.
 */
package com.obnonor.arex.launch.actions;

import com.obnonor.arex.ObnonorArexPlugin;
import com.obnonor.arex.actions.ArexActionsBundle;
import com.obnonor.common.natures.ObnonorArexProject;
import com.obnonor.common.natures.ObnonorDojoeProject;
import com.obnonor.common.utils.IDEHelper;
import com.obnonor.common.utils.ObnonorImages;
import com.obnonor.common.utils.ObnonorPreferences;
import com.obnonor.common.utils.SafeMessageDialog;
import com.obnonor.studio.log.LogFactory;
import com.obnonor.wtp.launch.actions.CommonRunMenuAction;
import com.obnonor.wtp.launch.configuration.ObnonorBrowserConfigurationTab;
import com.obnonor.wtp.launch.util.LaunchHelper;

import java.util.Collections;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.wst.server.core.IServer;
import org.eclipse.wst.server.ui.IServerModule;

@SuppressWarnings("restriction")
public class ArexLaunchAction extends CommonRunMenuAction
{
	/**
	 * The start page an Ajax application is run on.
	 */
	protected static final String	DEFAULT_AREX_FILE	= ArexActionsBundle.getString("ArexLaunchAction.defaultArexFile");
	/**
	 * The image is created once per instance from the bundle's icon path. This action owns it and
	 * releases it in dispose; without that, the SWT image would stay allocated.
	 */
	protected Image					xapImage		= ObnonorArexPlugin
														.getImageDescriptor(ArexActionsBundle.getString("ArexLaunchAction.mozilla.icon"))
														.createImage();

	public ArexLaunchAction()
	{
		super("ArexLaunchAction");
	}

	/**
	 * @see CommonRunMenuAction#run(org.eclipse.jface.action.IAction)
	 */
	public void run(IAction action)
	{
		// A null or unstructured selection goes to the else branch, which runs the active project.
		if (this.selection != null && this.selection instanceof IStructuredSelection)
		{
			Object obj = ((IStructuredSelection) selection).getFirstElement();
			if (obj == null)
				return;

			IProject project = null;
			IServerModule module = null;
			if (obj instanceof IServerModule)
			{
				module = (IServerModule) obj;
				// Only the first module in the server module's chain supplies the project.
				project = module.getModule()[0].getProject();
			}
			else if (obj instanceof IProject)
			{
				project = (IProject) obj;
			}

			// Any other element type leaves project null, and nothing is launched.
			if (project != null)
			{
				// An id that matches none of the three constants launches nothing.
				if (action.getId().equals(ServerMenuActionHandler.RUN_ACTION_ID))
				{
					launchMozillaBrowser(project, module, "run");
				}
				else if (action.getId().equals(ServerMenuActionHandler.DEBUG_ACTION_ID))
				{
					launchMozillaBrowser(project, module, "debug");
				}
				else if (action.getId().equals(ServerMenuActionHandler.BROWSER_ACTION_ID))
				{
					launchDefaultBrowser(project, module);
				}
			}
		}
		else
		{
			// The active project is passed without a null check. launchMozillaBrowser's nature
			// tests then decide whether anything launches.
			IProject project = IDEHelper.getActiveProject();
			launchMozillaBrowser(project, null, "run");
		}
	}

	/**
	 * @see CommonRunMenuAction#dispose()
	 */
	public void dispose()
	{
		super.dispose();

		if (xapImage != null)
			xapImage.dispose();
	}

	/**
	 * Add Run Actions
	 */
	public void addClientMenus(Menu parent)
	{
		IProject project = IDEHelper.getActiveProject();
		// For any other project the menu is left untouched, including the entries the superclass
		// would add.
		if (project != null && (ObnonorArexProject.isAjaxPlatformProject(project)
											|| ObnonorArexProject.isAjaxToolkitProject(project)
											|| ObnonorDojoeProject.isDojoePlatformProject(project)
											|| ObnonorDojoeProject.isDojoeToolkitProject(project)))
		{
			super.addClientMenus(parent);

			String runInMozilla = ArexActionsBundle.getString("ArexLaunchAction.runInMozilla");
			String debugInMozilla = ArexActionsBundle.getString("ArexLaunchAction.debugInMozilla");
			String runInBrowser = ArexActionsBundle.getString("ArexLaunchAction.runInBrowser");

			// The index increases after each insert, so the items land at positions 0, 1 and 2 in
			// run, debug, browser order, above anything the superclass added.
			int menuIndex = 0;
			MenuItem runAjax = new MenuItem(parent, SWT.CASCADE, menuIndex++);
			runAjax.setText(runInMozilla);
			runAjax.setImage(xapImage);
			runAjax.addSelectionListener(new RunInMozillaSelectionListener());

			MenuItem debugAjax = new MenuItem(parent, SWT.CASCADE, menuIndex++);
			debugAjax.setText(debugInMozilla);
			debugAjax.setImage(ObnonorImages._debugInMozilla);
			debugAjax.addSelectionListener(new DebugInMozillaSelectionListener());

			MenuItem browserAjax = new MenuItem(parent, SWT.CASCADE, menuIndex++);
			browserAjax.setText(runInBrowser);
			browserAjax.setImage(ObnonorImages._startInBrowser);
			browserAjax.addSelectionListener(new RunInBrowserSelectionListener());					
		}
	}

	/**
	 * Runs the start page on the module's server, or the project's, in the web browser.
	 */
	protected void launchDefaultBrowser(IProject project, IServerModule module)
	{
		// With no module, no server is passed, so the configuration gets no deployed_server
		// attribute.
		launchInBrowser(project, DEFAULT_AREX_FILE, module == null ? null : module.getServer(), false);
	}

	/**
	 * Publishes the project on the server and opens the start page (relative to the web
	 * application folder) there in the browser of the launch settings, as the Java application's
	 * Run in Browser does.
	 */
	public static void launchInBrowser(IProject project, String startPage, IServer server, boolean debug)
	{
		try
		{
			ILaunchManager manager = DebugPlugin.getDefault().getLaunchManager();
			// Each call creates a new working copy. The launch manager makes the name unique among
			// existing configurations by deriving it from "Internal Default Web Browser".
			ILaunchConfigurationWorkingCopy config = manager.getLaunchConfigurationType("com.obnonor.arex.launchConfigurationType")
					.newInstance(null, manager.generateUniqueLaunchConfigurationNameFrom("Internal Default Web Browser"));
			if (server != null)
				config.setAttributes(Collections.singletonMap("deployed_server", server));
			ObnonorBrowserConfigurationTab.setDefaultConfiguration(config);
			config.setAttribute("start_page", startPage);
			config.setAttribute("use_custom_url", false);
			config.setAttribute("use_selected_project", false);
			config.setAttribute("project_name", project.getName());
			LaunchHelper.launchObnonorClient(config, debug, project);
		}
		catch (CoreException e)
		{
			// Only CoreException is caught and logged. Other exceptions propagate to the menu or
			// action that called this method.
			LogFactory.getLog(ArexLaunchAction.class.getName()).exception("The web browser failed to launch.", e, true);
		}
	}

	/**
	 * For an Ajax or Dojo platform or toolkit project, run mode may show the perspective prompt,
	 * and then both modes launch, with debug true only for "debug". Other projects get nothing.
	 */
	protected void launchMozillaBrowser(IProject project, IServerModule module, String mode)
	{
        if(ObnonorArexProject.isAjaxPlatformProject(project) || ObnonorArexProject.isAjaxToolkitProject(project) || ObnonorDojoeProject.isDojoePlatformProject(project) || ObnonorDojoeProject.isDojoeToolkitProject(project))
        {
			if (mode.equals("run"))
			{
				String title = "Obnonor Application Project - Obnonor Studio";
				String message = "Would you like to run in Mozilla browser by changing the perspective to the Mozilla perspective?";
						
				// The dialog's toggle stores its choice under the same key, so a remembered answer
				// stops later prompts. The launch below happens whether or not the dialog is
				// shown.
				String action = ObnonorPreferences.getPreferenceStore().getString("change_to_mozilla_perspective");
				// only ask when no decision has been remembered
				if (action == null || action.trim().length() == 0 || "prompt".equals(action))
				{
					SafeMessageDialog.questionMessageWithToggle(title, message, ObnonorPreferences.getPreferenceStore(), "change_to_mozilla_perspective");
				}
			}
			launchInBrowser(project, DEFAULT_AREX_FILE, module == null ? null : module.getServer(), mode.equals("debug"));
        }
	}
	
    /**
     * Each listener reads the active project when clicked, not when the menu was built, and does
     * nothing if there is none.
     */
    class RunInMozillaSelectionListener extends SelectionAdapter
    {
        public RunInMozillaSelectionListener()
        {
        }

        public void widgetSelected(SelectionEvent event)
        {
			IProject project = IDEHelper.getActiveProject();

			if (project != null)
			{
				launchMozillaBrowser(project, null, "run");
			}
        }
    }
    
    class RunInBrowserSelectionListener extends SelectionAdapter
    {
        public RunInBrowserSelectionListener()
        {
        }

        public void widgetSelected(SelectionEvent event)
        {
			IProject project = IDEHelper.getActiveProject();

			if (project != null)
			{
				launchDefaultBrowser(project, null);
			}
        }
    }
    
    class DebugInMozillaSelectionListener extends SelectionAdapter
    {
        public DebugInMozillaSelectionListener()
        {
        }

        public void widgetSelected(SelectionEvent event)
        {
			IProject project = IDEHelper.getActiveProject();

			if (project != null)
			{
				launchMozillaBrowser(project, null, "debug");
			}
        }
    }
}
