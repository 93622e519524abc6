/*
 * Action delegate, used both on selected objects and from the workbench window, that launches the
 * project behind the selected element and picks the kind of launch from the action's id.
 * selectionChanged stores the selection and sets enablement; run later reads the first element of
 * that stored selection. Selecting a server module gives both the project of its first module and
 * its server, while selecting a plain project gives the project with no server. Four ids map to
 * run, debug, run in browser and the services page; any other id does nothing.
 */
package com.obnonor.wtp.launch.actions;

import com.obnonor.common.natures.ObnonorArexProject;
import com.obnonor.common.natures.ObnonorProject;
import com.obnonor.wtp.launch.configuration.ObnonorBrowserLaunchConfigurationType;
import com.obnonor.wtp.launch.configuration.ObnonorClientLaunchConfigurationType;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.wst.server.core.IServer;
import org.eclipse.wst.server.ui.IServerModule;

public class RunApplication implements IObjectActionDelegate,
		IWorkbenchWindowActionDelegate {

	/**
	 * Compared with action.getId() in launchClient and selectionChanged.
	 */
	public static final String RUN_ACTION_ID = "com.obnonor.wtp.actions.Run";//$NON-NLS-1$

	public static final String DEBUG_ACTION_ID = "com.obnonor.wtp.actions.Debug"; //$NON-NLS-1$

	public static final String RUN_IN_BROWSER_ACTION_ID = "com.obnonor.wtp.actions.RunInBrowser";//$NON-NLS-1$

	public static final String SERVICES_PAGE_ID = "com.obnonor.wtp.actions.ServicesPage";//$NON-NLS-1$

	/**
	 * Stays null until the first selectionChanged, and run does nothing while it is null.
	 */
	private ISelection _selection = null;

	public RunApplication() {
	}

	public void run() {
	}

	/**
	 * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
	 */
	public void run(IAction action) {
		// Only the first selected element is used. Elements that are neither server modules nor
		// projects are ignored.
		if (_selection != null && _selection instanceof IStructuredSelection) {
			Object selection = ((IStructuredSelection) _selection)
					.getFirstElement();
			String id = action.getId();
			IProject project = null;
			IServer server = null;
			if (selection instanceof IServerModule) {
				IServerModule module = ((IServerModule) selection);
				// The project is taken from the first module of the server module.
				project = module.getModule()[0].getProject();
				server = module.getServer();
				launchClient(id, project, server);
			} else if (selection instanceof IProject) {
				project = (IProject) selection;
				// No server is known for a plain project selection
				launchClient(id, project, server);
				
			}
		}
	}

	/**
	 * Ids are matched exactly. The browser launch passes null for its configuration argument, and
	 * the services page receives the server when one is known.
	 */
	private void launchClient(String id, IProject project, IServer server) {
		if (id.equals(RUN_ACTION_ID)) {
			ObnonorClientLaunchConfigurationType
					.runObnonorClientApplication(false, project, server);
		} else if (id.equals(DEBUG_ACTION_ID)) {
			ObnonorClientLaunchConfigurationType
					.runObnonorClientApplication(true, project, server);
		} else if (id.equals(RUN_IN_BROWSER_ACTION_ID)) {
			ObnonorBrowserLaunchConfigurationType
					.launchApplicationInBrowser(project, null, server);
		} else if (id.equals(SERVICES_PAGE_ID)) {
			ObnonorBrowserLaunchConfigurationType.launchServiceConsole(
					project, server);
		}
	}

	/**
	 * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction,
	 *      org.eclipse.jface.viewers.ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		_selection = selection;
		// Enablement changes only when the first element is a server module with a project;
		// otherwise the action keeps its previous state. The services page is disabled for Ajax
		// toolkit or Java toolkit projects, the same rule that drops the console entry from
		// CommonRunMenuAction's menu; for example, a Java platform project enables it.
		if (selection != null && selection instanceof IStructuredSelection) {
			Object result = ((IStructuredSelection) selection)
					.getFirstElement();
			if (result != null && result instanceof IServerModule) {
				IProject project = ((IServerModule) result).getModule()[0]
						.getProject();
				if (project != null) {
					String id = action.getId();
					if (id.equals(SERVICES_PAGE_ID)) {
						if (ObnonorArexProject.isAjaxToolkitProject(project)
								|| ObnonorProject.isJavaToolkitProject(project))
							action.setEnabled(false);
						else
							action.setEnabled(true);
					} else
						action.setEnabled(true);
				}
			}
		}
	}

	/**
	 * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#dispose()
	 */
	public void dispose() {
	}

	/**
	 * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#init(org.eclipse.ui.IWorkbenchWindow)
	 */
	public void init(IWorkbenchWindow window) {
	}

	/**
	 * @see org.eclipse.ui.IObjectActionDelegate#setActivePart(org.eclipse.jface.action.IAction,
	 *      org.eclipse.ui.IWorkbenchPart)
	 */
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
	}
}
