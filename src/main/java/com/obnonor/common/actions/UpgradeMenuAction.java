package com.obnonor.common.actions;

import org.eclipse.core.resources.IProject;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.actions.PartEventAction;

/**
 * Base for upgrade menu actions. Subclasses supply upgradeObnonorSupport, and by default every
 * project counts as upgradable.
 */
public abstract class UpgradeMenuAction extends PartEventAction
		implements IObjectActionDelegate,
			IWorkbenchWindowActionDelegate {

	public UpgradeMenuAction(String label) {
		// The label argument is ignored; the action always starts with empty text.
		super("");
	}

	/**
	 * Determines if the action should be enabled for project.
	 * 
	 * @param project the project to check
	 * @return whether the action should be enabled
	 */
	public boolean isUpgradable(IProject project) {
		return true;
	}
	
	/**
	 * Upgrade Obnonor support of project.
	 * 
	 * @param project the project whose support is to be upgraded
	 * @return whether Obnonor support was upgraded
	 */
	public abstract boolean upgradeObnonorSupport(IProject project);
		
}
