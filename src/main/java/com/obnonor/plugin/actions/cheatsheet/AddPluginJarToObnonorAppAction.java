/*
 * Adds a named plugin's jar file to the active project, but only when that project is a Java
 * platform, Java toolkit, Ajax platform or Ajax toolkit project. The plugin project is looked up
 * by the name the user types.
 */
package com.obnonor.plugin.actions.cheatsheet;

import com.obnonor.common.natures.ObnonorArexProject;
import com.obnonor.common.natures.ObnonorProject;
import com.obnonor.common.utils.IDEHelper;
import com.obnonor.common.utils.SafeMessageDialog;
import com.obnonor.plugin.plugininfo.PluginInfoManager;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.Action;

/**
 * Action class for adding plugin jar file to a Obnonor application.
 */
public class AddPluginJarToObnonorAppAction extends Action
{
	/**
	 * Creates an action from its main attributes.
	 */
	public AddPluginJarToObnonorAppAction ()
	{
	}
	
	public void run ()
	{
		IProject applicationProject = IDEHelper.getActiveProject();
		// The project is rejected only if it matches none of the four kinds; matching any one of
		// them is enough.
		if (!ObnonorProject.isJavaPlatformProject(applicationProject)
			&& !ObnonorProject.isJavaToolkitProject(applicationProject)
			&& !ObnonorArexProject.isAjaxPlatformProject(applicationProject)
			&& !ObnonorArexProject.isAjaxToolkitProject(applicationProject))
		{
			SafeMessageDialog.asyncErrorMessage(
				"Please select a Obnonor Application first",
				"Open a file from the project to select and click the \"perform\" (or \"redo\") button.");		
			notifyResult(false);
			// Returning here keeps the plugin name prompt from opening after the error.
			return;
		}
		
		// Add plugin jar to the Obnonor application
		String strPluginName = SafeMessageDialog.inputMessage(
			"Obnonor Studio - Plugin name",
			"Enter the name of the plugin to add to the Obnonor Application.",
			null);
		if (strPluginName != null && strPluginName.length() > 0)
		{
			IProject pluginProject = PluginInfoManager.getInstance().findPlugin(strPluginName);
			// An unknown name gives null, and then no jar is added and no message is shown.
			if (pluginProject != null)
				PluginInfoManager.getInstance().addPluginJarFile(pluginProject, applicationProject);
		}
	}
}
