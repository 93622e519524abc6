/*
 * Asks the user for a tag name and passes it to the shared plugin info manager for the active
 * project, but only when that project is a plugin project. For any other project an error dialog
 * is queued and a failed result is reported to listeners.
 */
package com.obnonor.plugin.actions.cheatsheet;

import com.obnonor.common.natures.PluginProject;
import com.obnonor.common.utils.IDEHelper;
import com.obnonor.common.utils.SafeMessageDialog;
import com.obnonor.plugin.plugininfo.PluginInfoManager;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.Action;

/**
 * Action class for adding tag to a plugin project.
 */
public class AddPluginComponentToPluginAction extends Action
{
	/**
	 * Creates an action from its main attributes.
	 */
	public AddPluginComponentToPluginAction ()
	{
	}
	
	public void run ()
	{
		IProject project = IDEHelper.getActiveProject();
		if (PluginProject.isPluginProject(project))
		{	
			String strTagName = SafeMessageDialog.inputMessage(
					"Obnonor Studio - Tag name",
					"Enter the name of the tag to add to the plugin.",
					null);
			// A cancelled dialog (null) or an empty entry adds no tag and reports no result.
			if (strTagName != null && strTagName.length() > 0)
				PluginInfoManager.getInstance().addPluginTag(project, strTagName);
		}
		else
		{
			// Warning message
			SafeMessageDialog.asyncErrorMessage(
				"Please select a Obnonor Plugin project first",
				"Open a file from the project to select and click the \"perform\" (or \"redo\") button.");		
			notifyResult(false);
		}
	}
}
