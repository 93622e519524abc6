package com.obnonor.common.actions;

import com.obnonor.common.ObnonorCommonPlugin;
import com.obnonor.common.natures.PluginProject;
import com.obnonor.common.wizards.projects.AddNxSupportWizard;
import com.obnonor.studio.log.LogFactory;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * Action that allows a user to nexawebify the selected
 * project.
 */
public class AddObnonorSupportAction extends UpgradeMenuAction {

	/**
	 * Null after an empty selection or one without a resource or Java project. run() then does
	 * nothing, because upgradeObnonorSupport returns false.
	 */
	private IProject fProject;
	private IConfigurationElement[] fUpgradeActions = null;
	
	public AddObnonorSupportAction() {
		
		super("AddObnonorSupportAction");
		
	}

	/**
	 * Sets the active workbenchPart, which should be the project explorer.
	 */
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		
	 	//Do nothing

	}

	/**
	 * Run the action, allow a user the opportunity to nexawebify the selected
	 * project.
	 * 
	 * @param action action
	 */
	public void run(IAction action) {
		
		upgradeObnonorSupport(fProject);
		
	}

	private boolean defaultAddNxSupport(IProject project) {
		
		AddNxSupportWizard wizard = new AddNxSupportWizard(project);
		
		IWorkbenchWindow window = ObnonorCommonPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow();
		Shell shell = window.getShell();
		WizardDialog dialog = new WizardDialog(shell, wizard);
		dialog.setPageSize(640, 480);
		dialog.open();
		
		// Returns true whether the wizard finished or was cancelled.
		return true;
		
	}
	
	/**
	 * Selection in the workbench has been changed. Get the selected project.
	 *  
	 * @param a The current action
	 * @param selection The current selection
	 */
	public void selectionChanged(IAction a, ISelection selection) {
		
		fProject = null;
		
		if (selection.isEmpty()) {
			
			return;
			
		}
		
		if (selection instanceof IStructuredSelection) {
			
			IStructuredSelection ss = (IStructuredSelection) selection;
			
			// The first IResource wins and ends the scan. A Java project is only remembered, so a
			// later item can still replace it.
			for (Object obj : ss) {
				
				if (obj instanceof IResource) {
					
					fProject = ((IResource) obj).getProject();
					break;
					
				} else if (obj instanceof IJavaProject) {
					
					fProject = ((IJavaProject)obj).getProject();
					
				}
				
			}
			
		}
		
	}

	/**
	 * Extension elements are read once and cached. Each element's class is instantiated before its
	 * type is compared, and elements that fail to instantiate are skipped.
	 */
	protected IObnonorUpgradeActionExtension getAddNxSupportAction(String type) {
		
		if (fUpgradeActions == null) {
		
			fUpgradeActions = 
				Platform.getExtensionRegistry().getConfigurationElementsFor("com.obnonor.common.AddNxSupportAction");
			
		}
		
		if (fUpgradeActions != null) {
			
			for (int i = 0; i < fUpgradeActions.length; i++) {
				
				try {

					IObnonorUpgradeActionExtension action = 
						(IObnonorUpgradeActionExtension)fUpgradeActions[i].createExecutableExtension("class");
					
					if (type.equals(fUpgradeActions[i].getAttribute("type"))) {
						
						return action;
						
					}
					
				} catch (Exception e) {
					
					e.printStackTrace();
					
				}
				
			}
			
			return null;
			
		} else {
			
			return null;
			
		}
		
	}
	
	/**
	 * Returns false for null, inaccessible or plugin projects. The "faceted" extension is used
	 * only when it accepts the project; otherwise the default wizard opens.
	 */
	public boolean upgradeObnonorSupport(IProject project) {
		
		if (project != null && project.isAccessible()) {
			
			if (PluginProject.isPluginProject(project)) {
				
				String cls = getClass().getName();
				LogFactory.getLog(cls).error("Cannot add Obnonor Support to a Obnonor Plugin Project.  Obnonor Plugin " +
						"Project is not supported in this version of Studio.", project);
				return false;
				
			}
			
			IObnonorUpgradeActionExtension facetedAction = getAddNxSupportAction("faceted");
			if (facetedAction != null && facetedAction.isUpgradable(project)) {
				
				return facetedAction.upgradeObnonorSupport(project);
				
			} else {
				
				return defaultAddNxSupport(project);
				
			}
			
		}
		
		return false;
		
	}
	
	public void dispose() {
		//Do nothing
	}

	public void init(IWorkbenchWindow window) {
		//Do nothing
	}
	
}
