/*
 * Opens an application overview editor for the workbench's active project and enables the menu
 * action only for projects with a recognised nature. Both run entry points share one path.
 * getSelectedProject asks IDEHelper for the active project rather than reading the selection. The
 * natures are then checked in order, and an error dialog appears when nothing opened.
 * selectionChanged repeats the same nature checks to set enablement and resets the label unless
 * its action or selection is null.
 */
package com.obnonor.common.actions;

import com.obnonor.common.natures.ObnonorProject;
import com.obnonor.common.ui.editors.ApplicationOverviewInput;
import com.obnonor.common.ui.editors.ArexApplicationOverviewInput;
import com.obnonor.common.utils.IDEHelper;
import com.obnonor.common.utils.SafeMessageDialog;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class ApplicationOverviewAction implements IObjectActionDelegate, IWorkbenchWindowActionDelegate {

	/**
	 * Each string is looked up once per instance; a missing key gives the key wrapped in
	 * exclamation marks instead of throwing.
	 */
	protected final String APP_OVERVIEW_TITLE = CommonActionsBundle.getString("ApplicationOverviewAction.title");
	protected final String APP_OVERVIEW_ERROR = CommonActionsBundle.getString("ApplicationOverviewAction.error");
	protected final String APP_OVERVIEW_DEFAULT_TITLE = CommonActionsBundle.getString("ApplicationOverviewAction.default.title");

	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
	}

	/**
	 * Perform the command.
	 */
	public void run(IAction action) {
		run();
	}
	
	public void run() {
		// The project comes from the active workbench state, so run works even if selectionChanged
		// was never called.
		IProject selectedProject = getSelectedProject();
		if (selectedProject != null && selectedProject.isAccessible()) {
			// Stays false when no nature matched, when the wrapper is null, or when a call threw,
			// and each of these ends in the error dialog below.
			boolean validProject = false;
			try {
				if (selectedProject.hasNature("com.obnonor.arex.ObnonorArexProject") || selectedProject.hasNature("com.obnonor.arex.AjaxToolkitNature")) {
					ArexApplicationOverviewInput.openApplicationOverview(selectedProject);
					validProject = true;
				} else if (selectedProject.hasNature("com.obnonor.dojoe.ObnonorDojoeProject") || selectedProject.hasNature("com.obnonor.dojoe.DojoeToolkitNature")) {
					// Dojoe projects reuse the Arex overview input, the same as the branch above.
					ArexApplicationOverviewInput.openApplicationOverview(selectedProject);
					validProject = true;
				} else if (selectedProject.hasNature("com.obnonor.common.obnonorProject") || selectedProject.hasNature("com.obnonor.common.JavaToolkitNature")) {
					// Only the common-nature branch requires a ObnonorProject wrapper; if create
					// returns null, the project falls through to the error dialog.
					ObnonorProject nwebProj = ObnonorProject.create(selectedProject);
					if (nwebProj != null) {
						ApplicationOverviewInput.openApplicationOverview(selectedProject);
						validProject = true;
					}
				}
			} catch (Exception e) {
				// validProject is set only after the editor opens, so a throw here still leads to
				// the error dialog.
				e.printStackTrace();
			}
			if (!validProject) {
				SafeMessageDialog.errorMessage(APP_OVERVIEW_TITLE, APP_OVERVIEW_ERROR);
			}
		}
	}
	
	
	/**
	 * Handle selection changed event
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		// Without both, nothing is changed, not even the label.
		if (action == null || selection == null) {
			return;
		}
		boolean enable = false;
		if (!selection.isEmpty()) {
			// The selection's contents are never inspected; being non-empty only gates the check
			// on the active project.
			IProject selectedProject = getSelectedProject();
			if (selectedProject != null && selectedProject.isAccessible()) {
				try {
					if (selectedProject.hasNature("com.obnonor.common.obnonorProject") || selectedProject.hasNature("com.obnonor.common.JavaToolkitNature")) {
						enable = true;
						action.setEnabled(enable);
					} else if (selectedProject.hasNature("com.obnonor.arex.ObnonorArexProject") || selectedProject.hasNature("com.obnonor.arex.AjaxToolkitNature")) {
						enable = true;		
						action.setEnabled(enable);						
					} else if (selectedProject.hasNature("com.obnonor.dojoe.ObnonorDojoeProject") || selectedProject.hasNature("com.obnonor.dojoe.DojoeToolkitNature")) {
						enable = true;
						action.setEnabled(enable);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		action.setText(APP_OVERVIEW_DEFAULT_TITLE);
		// This disables the action in every unmatched case, including an empty selection, an
		// inaccessible project or a thrown exception.
		if (!enable) {
			action.setEnabled(enable); 
		}
	}

	/**
	 * Protected so subclasses can supply a different project; both run and selectionChanged go
	 * through it.
	 */
	protected IProject getSelectedProject() {
		return IDEHelper.getActiveProject();
	}

	public void init(IWorkbenchWindow window) {
	}

	public void dispose() {
	}

}
