/*
 * Opens the schema file of the active plugin project in the XSD editor from the Eclipse Web Tools
 * project. Any other project gets a queued error dialog and a failed result notification.
 */
package com.obnonor.plugin.actions.cheatsheet;

import com.obnonor.common.natures.PluginProject;
import com.obnonor.common.utils.IDEHelper;
import com.obnonor.common.utils.SafeMessageDialog;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.Action;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.FileEditorInput;

/**
 * Action class for opening plugin schema editor.
 */
public class ShowPluginSchemaEditorAction extends Action
{
	/**
	 * Creates an action from its main attributes.
	 */
	public ShowPluginSchemaEditorAction()
	{
	}

	public void run ()
	{
		IWorkbenchPage page = IDEHelper.getActivePage();
        IProject project = IDEHelper.getActiveProject();
        
        if (PluginProject.isPluginProject(project))
        {        
			// The schema file comes from the per-project PluginProject instance, while the plugin
			// XML editor action takes its file from the project settings.
			PluginProject pplugin = PluginProject.getInstance(project);
			IFile file = pplugin.getSchemaFile();
			FileEditorInput edit = new FileEditorInput(file);
			try
			{
				// A PartInitException, such as when no editor with this id is installed, is
				// printed and not reported.
				page.openEditor(edit, "org.eclipse.wst.xsd.ui.XSDEditor", true);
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
