package com.obnonor.arex.actions;

import com.obnonor.common.actions.AddObnonorSupportAction;
import com.obnonor.common.actions.UpgradeMenuAction;
import com.obnonor.common.actions.UpgradeObnonorSupportAction;
import com.obnonor.common.natures.ObnonorArexProject;
import com.obnonor.common.natures.ObnonorDojoeProject;
import com.obnonor.common.natures.ObnonorProject;
import com.obnonor.common.natures.PluginProject;
import com.obnonor.common.utils.IDEHelper;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * Delegates every call to an inner action chosen per selection: an upgrade action for projects
 * that already carry Obnonor support, otherwise an add-support action.
 */
public class UpgradeMenuActionHandler extends UpgradeMenuAction {

	protected UpgradeMenuAction action;

	public UpgradeMenuActionHandler() {
		super("");
	}
	
	/**
	 * Get the action that should be used based on the item selected in the
	 * project explorer.
	 */
	protected UpgradeMenuAction getAction() {
		// Remove existing action if necessary
		if(action != null) {
			// Each call disposes and drops the previous delegate, so only one inner action is
			// alive at a time.
			action.dispose();
			action = null;
		}
		// Check that project is a valid project
		IProject activeProject = IDEHelper.getActiveProject();
		if(activeProject == null || !activeProject.isAccessible()) {
			// Returns null here, so callers must handle having no delegate when no accessible
			// project is active.
			return action;
		}
		// See if it is already been upgrade to support Obnonor
		if(ObnonorArexProject.isAjaxPlatformProject(activeProject) || ObnonorArexProject.isAjaxToolkitProject(activeProject) ||
				ObnonorProject.isJavaPlatformProject(activeProject) || ObnonorProject.isJavaToolkitProject(activeProject) ||
				ObnonorDojoeProject.isDojoePlatformProject(activeProject) || ObnonorDojoeProject.isDojoeToolkitProject(activeProject) ||
				PluginProject.isPluginProject(activeProject) ) {
			action = new UpgradeObnonorSupportAction();
		} else {
			action = new AddObnonorSupportAction();
		}
		return action;
	}
	
	public void init(IWorkbenchWindow window) {
		if(action != null) {
			// Only reaches a delegate that already exists; a window passed in before the first
			// selection change is not forwarded.
			action.init(window);	
		}
	}
	
	public void run(IAction action) {
		if(this.action != null) {
			// The delegate is passed as its own IAction, not the proxy action the workbench handed
			// in.
			this.action.run(this.action); 		
		}
	}
	
	public void selectionChanged(IAction action, ISelection selection) {
		UpgradeMenuAction actionToUse = getAction();
		if(actionToUse != null) {
			// The delegate is enabled before it sees the selection, so its own selectionChanged
			// can still disable it.
			actionToUse.setEnabled(true);
			// Pass the new ISelection object on to the new action so it can
			// perform its selectionChanged functionality
			actionToUse.selectionChanged(actionToUse, selection);
		}
	}	
	
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		if(this.action != null) {
			this.action.setActivePart(this.action, targetPart);
		}
	}

	public void dispose() {
		if(action != null) {
			action.dispose();
		}
	}

	public boolean upgradeObnonorSupport(IProject activeProject) {
		if(action != null) {
			return action.upgradeObnonorSupport(activeProject);
		}
		// Without a delegate nothing is upgraded and false is reported.
		return false;
	}
	
	
	
}
