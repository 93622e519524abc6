/*
 * Offers adding Obnonor support to a project as an upgrade action. isUpgradable accepts only
 * accessible projects that have the facet, module core and Java natures, and treats any
 * nature-lookup failure as not upgradable. upgradeObnonorSupport returns true at once for projects
 * that are already Java or Ajax platform or toolkit projects. Otherwise it wraps the project as a
 * faceted project and opens the support wizard in a 640 by 480 dialog.
 */
package com.obnonor.wtp.actions;

import com.obnonor.common.actions.IObnonorUpgradeActionExtension;
import com.obnonor.common.natures.ObnonorArexProject;
import com.obnonor.common.natures.ObnonorProject;
import com.obnonor.designer.ObnonorDesignerPlugin;
import com.obnonor.wtp.wizards.AddNxSupportWizard;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;

/**
 * Action is used to add obnonor support to the current project.
 */

public class AddFacetedNxSupportAction 
	implements IObnonorUpgradeActionExtension {

	 /**
	  * Default constructor.
	  */
	 public AddFacetedNxSupportAction() { }
	
	/* (non-Javadoc)
	 * @see com.obnonor.common.actions.IObnonorUpgradeActionExtension#isUpgradable(org.eclipse.core.resources.IProject)
	 */
	public boolean isUpgradable(IProject project) {
		try {
			// only accessible faceted, module core java projects are upgradable
			if (project == null
					|| !project.isAccessible()
					|| !project
							.hasNature("org.eclipse.wst.common.project.facet.core.nature")
					|| !project
							.hasNature("org.eclipse.wst.common.modulecore.ModuleCoreNature")
							|| !project.hasNature("org.eclipse.jdt.core.javanature")
							)
				return false;
		} catch (CoreException e) {
			// A CoreException from hasNature counts as not upgradable rather than propagating.
			return false;
		}
		return true;
	}

	/**
	 * Returns the shell to use.
	 */
	private Shell getShell() {
		// Uses the shell of the active workbench window as the dialog's parent.
		return ObnonorDesignerPlugin.getDefault().getWorkbench()
				.getActiveWorkbenchWindow().getShell();
	}

	/* (non-Javadoc)
	 * @see com.obnonor.common.actions.IObnonorUpgradeActionExtension#upgradeObnonorSupport(org.eclipse.core.resources.IProject)
	 */
	public boolean upgradeObnonorSupport(IProject project) {
		// These projects already have support, so no wizard is shown.
		if (ObnonorProject.isJavaPlatformProject(project) 
				|| ObnonorProject.isJavaToolkitProject(project)
				|| ObnonorArexProject.isAjaxPlatformProject(project)
				|| ObnonorArexProject.isAjaxToolkitProject(project))
			return true;
		
		try {
			// If creating the faceted project throws, false is returned and no dialog opens.
			IFacetedProject fProject = ProjectFacetsManager.create(project);
			AddNxSupportWizard wizard = new AddNxSupportWizard(fProject);
			Shell shell = getShell();
			WizardDialog dialog = new WizardDialog(shell, wizard);
			dialog.setPageSize(640,480);
			dialog.open();
		} catch (CoreException e) {
			return false;
		}
		// The dialog's return code is not read, so this result does not reflect whether the wizard
		// finished.
		return true;
	}
}
