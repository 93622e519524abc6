/*
 * Chooses the run menu action from the active project's natures: ArexLaunchAction for Ajax or Dojo
 * platform and toolkit projects, and ObnonorClientAction for everything else.
 */
package com.obnonor.arex.launch.actions;

import com.obnonor.common.launch.actions.RunMenuAction;
import com.obnonor.common.launch.actions.RunMenuActionImpl;
import com.obnonor.common.natures.ObnonorArexProject;
import com.obnonor.common.natures.ObnonorDojoeProject;
import com.obnonor.common.natures.ObnonorProject;
import com.obnonor.common.natures.PluginProject;
import com.obnonor.common.utils.IDEHelper;
import com.obnonor.wtp.launch.actions.CommonRunMenuAction;
import com.obnonor.wtp.launch.actions.ObnonorClientAction;

import org.eclipse.core.resources.IProject;

public class RunMenuActionHandler extends RunMenuActionImpl
{

	/**
	 * @see RunMenuActionImpl#getAction()
	 */
	public RunMenuAction getAction()
	{
		// This default is returned for a null or inaccessible project and for projects that match
		// no nature check. The Java and plugin branch only replaces it with a new instance of the
		// same class.
		CommonRunMenuAction action = new ObnonorClientAction();		
		
		IProject project = IDEHelper.getActiveProject();
		if (project != null && project.isAccessible())
		{
			// Ajax is tested before Dojo, and Dojo before Java, so the first match decides.
			if (ObnonorArexProject.isAjaxPlatformProject(project) || ObnonorArexProject.isAjaxToolkitProject(project))
			{
				action = new ArexLaunchAction();
			}
			else if (ObnonorDojoeProject.isDojoePlatformProject(project) || ObnonorDojoeProject.isDojoeToolkitProject(project))
			{
				action = new ArexLaunchAction();
			}			
			else if (ObnonorProject.isJavaPlatformProject(project) || 
					 ObnonorProject.isJavaToolkitProject(project) ||
					 PluginProject.isPluginProject(project))
			{
				action = new ObnonorClientAction();				
			}
		}
		
		return action;
	}
}
