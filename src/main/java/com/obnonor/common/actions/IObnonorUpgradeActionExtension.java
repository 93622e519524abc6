package com.obnonor.common.actions;

import org.eclipse.core.resources.IProject;

/**
 * Contract for contributors of upgrade behaviour; isUpgradable gates enablement, and
 * upgradeObnonorSupport reports whether any change was made.
 */
public interface IObnonorUpgradeActionExtension {
	/**
	 * Determines if the action should be enabled for project.
	 * 
	 * @param project the project to check
	 * @return whether the action should be enabled
	 */
	boolean isUpgradable(IProject project);
	
	/**
	 * Upgrade Obnonor support of project.
	 * 
	 * @param project the project whose support is to be upgraded
	 * @return whether Obnonor support was upgraded
	 */
	boolean upgradeObnonorSupport(IProject project);
}
