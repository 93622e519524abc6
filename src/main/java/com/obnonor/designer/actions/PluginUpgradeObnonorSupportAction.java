/*
 * Runs an upgrade wizard for a project's platform support. When the user finishes the wizard, it
 * stores the chosen platform directory and the studio and platform versions in the project's
 * settings, refreshes the Java build path and does a clean build. selectionChanged records the
 * project of the first selected resource or Java element, and run passes that project to
 * upgradeObnonorSupport, which can also be called directly with any project.
 */
package com.obnonor.designer.actions;

import com.obnonor.common.natures.PluginProjectSettings;
import com.obnonor.common.utils.ProductUtil;
import com.obnonor.common.utils.VersionUtil;
import com.obnonor.common.wizards.projects.UpgradeObnonorSupport;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.actions.PartEventAction;

/**
 * Upgrade Obnonor Support Plug-in action.
 */
 
public class PluginUpgradeObnonorSupportAction extends PartEventAction implements IObjectActionDelegate, IWorkbenchWindowActionDelegate 
{
	/**
	 * Project of the last usable selection. It stays null until one arrives and is not cleared
	 * when the first selected element is neither a resource nor a Java element.
	 */
	private IProject _project = null;

	/**
	 * Creates the action with the given text.
	 * @param text the action's text
	 */
	protected PluginUpgradeObnonorSupportAction(String text) 
	{
		// Lets subclasses supply their own label.
		super(text);
	}

	/**
	 * Creates the action with its default text.
	 */
	public PluginUpgradeObnonorSupportAction() 
	{
		super("Upgrade Obnonor Support");
	}

	/**
	 * @see IActionDelegate#run(IAction)
	 */
	public void run(IAction action) 
	{
		upgradeObnonorSupport(_project);
	}

	public void upgradeObnonorSupport(IProject rubbleProject)
	{		
		// Set up the upgrade wizard
		PluginProjectSettings rubbleProjectSettings = PluginProjectSettings.getInstance(rubbleProject); 				
		// The wizard starts from the platform version found in the project's current platform
		// directory.
		String		    	  currentObnonorVersion = VersionUtil.getPlatformVersion(rubbleProjectSettings.getPlatformDirectory());
		UpgradeObnonorSupport      computerwizard   = new UpgradeObnonorSupport(rubbleProject, currentObnonorVersion, false); 
		Display  				   display 			= Display.getDefault();
		Shell    				   shell   			= display.getActiveShell();
		WizardDialog 			   dialog  			= new WizardDialog(shell, computerwizard);

		
		// Nothing is written or rebuilt unless the wizard closes with OK; cancelling leaves the
		// settings untouched.
		if (dialog.open() == Window.OK) 
		{
			PluginProjectSettings projSettings = PluginProjectSettings.getInstance(rubbleProject); 
			
			projSettings.setPlatformDirectory(computerwizard.getPlatformDirectory());
			projSettings.setProjectStudioVersion(ProductUtil.getStudioVersion());
			projSettings.setProjectStudioBuild(ProductUtil.getStudioBuildNumber());
			
			String currentPlatformVersion  = projSettings.getPlatformVersion();
			// The version is split at its last dot, so at least one dot is expected; for example,
			// 5.2.1234 gives the version 5.2 and the build 1234.
			String currentPlatformVersionVersion = currentPlatformVersion.substring(0, currentPlatformVersion.lastIndexOf("."));
			String currentPlatformBuildVersion = currentPlatformVersion.substring(currentPlatformVersion.lastIndexOf(".") + 1);

			projSettings.setProjectPlatformVersion(currentPlatformVersionVersion);
			projSettings.setProjectPlatformBuild(currentPlatformBuildVersion);
			
			// reset the raw classpath so the build path is refreshed, then clean build
			IJavaProject jProject = JavaCore.create(rubbleProject);
			try
			{
				// Sets the raw classpath and output location back to their current values so the
				// build path is refreshed. A failure here is printed and the clean build still
				// runs.
				jProject.setRawClasspath(jProject.getRawClasspath(),jProject.getOutputLocation(),new NullProgressMonitor());
			}
			catch(JavaModelException e)
			{
				e.printStackTrace();
			}
			try
			{
				// A clean build with a null monitor, so no progress is shown; a failure is printed
				// and the method returns normally.
				rubbleProject.build(IncrementalProjectBuilder.CLEAN_BUILD,new NullProgressMonitor());
			}
			catch(CoreException e)
			{
				e.printStackTrace();
			}
		}		
	}

	/**
	 * @see IActionDelegate#selectionChanged(IAction, ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) 
	{
		// The test is for the concrete StructuredSelection class, so structured selections of
		// other types leave _project unchanged.
		if (selection instanceof StructuredSelection)
		{
			Object element = ((StructuredSelection)selection).getFirstElement();
			if (element instanceof IResource)
				_project = ((IResource) element).getProject();
			else if (element instanceof IJavaElement)
				_project = ((IJavaElement) element).getJavaProject().getProject();
		}
	}

	/**
	 * @see IObjectActionDelegate#setActivePart(IAction, IWorkbenchPart)
	 */
	public void setActivePart(IAction action, IWorkbenchPart targetPart) 
	{
	}

	/**
	 * @see IWorkbenchWindowActionDelegate#dispose()
	 */
	public void dispose() 
	{
	}

	/**
	 * @see IWorkbenchWindowActionDelegate#init(IWorkbenchWindow)
	 */
	public void init(IWorkbenchWindow window) 
	{
	}
}
