/*
 * Opens the plugin XML file of the active plugin project in the plugin XML editor and activates
 * that editor. Any other project gets a queued error dialog and a failed result notification.
 */
package com.obnonor.plugin.actions.cheatsheet;

import com.obnonor.common.natures.PluginProject;
import com.obnonor.common.natures.PluginProjectSettings;
import com.obnonor.common.utils.IDEHelper;
import com.obnonor.common.utils.SafeMessageDialog;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.Action;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.FileEditorInput;

/**
 * Action class for opening plugin configuration (pluginxml) editor.
 */
public class ShowPluginConfigurationEditorAction extends Action
{
	/**
	 * Creates an action from its main attributes.
	 */
	public ShowPluginConfigurationEditorAction()
	{
	}

	public void run ()
	{
        IWorkbenchPage page = IDEHelper.getActivePage();
        IProject project = IDEHelper.getActiveProject();

        if (PluginProject.isPluginProject(project))
        {                    
	        // The file is taken from the project settings, not from the current selection.
	        IFile file = PluginProjectSettings.getPluginXmlFile(project);
	        FileEditorInput edit = new FileEditorInput(file);
	        try
	        {
	            // The editor id must match the id the plugin XML editor is registered under. The
	            // final true activates the editor. An opening failure is only printed to the stack
	            // trace and is not reported through notifyResult.
	            page.openEditor(edit, "com.obnonor.plugin.editors.PluginXmlEditor", true);			           
	        } catch (PartInitException e) { e.printStackTrace(); }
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
