package com.obnonor.desktop.actions;

import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.utils.FileUtil;
import com.obnonor.common.utils.IDEHelper;
import com.obnonor.common.utils.SafeMessageDialog;
import com.obnonor.desktop.launch.configuration.ObnonorDesktopClientLaunchConfigurationType;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.dialogs.PropertyDialogAction;

/**
 * Action delegate that opens the property dialog of the active project so
 * that desktop client support can be enabled.
 * 
 * 
 */
public class AddDesktopSupport implements IObjectActionDelegate,
		IWorkbenchWindowActionDelegate {

	/** Cached project */
	private IProject _activeProject = null;
	/**
	 * Set only through setActivePart; when the delegate is used from a window menu this may still
	 * be null when run executes.
	 */
	private IWorkbenchPart _targetPart = null;
	/** Window passed to init when the delegate is used from a window menu */
	private IWorkbenchWindow _window = null;

	/**
	 * Creates a new {@link AddDesktopSupport} instance.
	 */
	public AddDesktopSupport() {
		super();
	}

	/**
	 * Run method used by Eclipse for menu item callbacks
	 */
	public void run() {
		// The project comes from the IDE helper, not from the cached _activeProject field.
		IProject project = IDEHelper.getActiveProject();
		if (project != null) {
			// ensure that obnonor-desktop-client.jar is present
			ObnonorProjectSettings appSettings = ObnonorProjectSettings
					.getInstance(project);
			// The property dialog is opened only when the desktop client jar for this project
			// exists on disk; otherwise an error is shown instead.
			String pathToJarInBuild = ObnonorDesktopClientLaunchConfigurationType
					.getObnonorDesktopClientJar(appSettings);
			boolean areDesktopLibrariesPresent = FileUtil
					.fileExists(pathToJarInBuild);
			if (areDesktopLibrariesPresent) {
				// Uses the site of the last active part (or the window's active part) so the
				// property dialog follows that part's current selection.
				IWorkbenchPart part = _targetPart;
				if (part == null && _window != null
						&& _window.getActivePage() != null) {
					part = _window.getActivePage().getActivePart();
				}
				IWorkbenchPartSite site = part.getSite();
				ISelectionProvider provider = site.getSelectionProvider();
				PropertyDialogAction action = new PropertyDialogAction(site,
						provider);
				action.run();
			} else {
				String title = "No Desktop Client support available";
				String msg = "Unable to find \"obnonor-desktop-client.jar\", a requirement for developing Obnonor desktop client applications.  This component is separately licensed and is not available in the installed version of Obnonor Platform. For more information please contact your Obnonor account representative.";
				// Shown when the jar is absent, so the dialog is never opened for a project that
				// cannot use desktop support.
				SafeMessageDialog.errorMessage(title, msg);
			}

		} else {
			String title = "Select a Obnonor Application";
			String msg = "Please open a Obnonor Project file first";
			// Reached when no project is active at all, before any settings are read.
			SafeMessageDialog.errorMessage(title, msg);
		}
	}

	/**
	 * @return the active Obnonor project in the IDE
	 */
	public IProject getProject() {
		return _activeProject;
	}

	/**
	 * Sets the active project
	 * 
	 * @param project
	 */
	public void setProject(IProject project) {
		_activeProject = project;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.ui.IObjectActionDelegate#setActivePart(org.eclipse.jface.
	 * action.IAction, org.eclipse.ui.IWorkbenchPart)
	 */
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		_targetPart = targetPart;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.action.IAction#run()
	 */
	public void run(IAction action) {
		run();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.ui.IWorkbenchWindowActionDelegate#init(org.eclipse.ui.IWorkbenchWindow
	 * )
	 */
	public void init(IWorkbenchWindow window) {
		_window = window;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.
	 * action.IAction, org.eclipse.jface.viewers.ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#dispose()
	 */
	public void dispose() {
	}
}
