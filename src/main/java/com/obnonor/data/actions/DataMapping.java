/*
 * Switches to the data mapping perspective and opens the last selected file in the XML multi-page
 * editor. selectionChanged stores the selection's first element as the target file and run uses
 * it, so a selection must arrive before run.
 */
package com.obnonor.data.actions;

import com.obnonor.common.utils.IDEHelper;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.WorkbenchException;
import org.eclipse.ui.part.FileEditorInput;

public class DataMapping extends DataBindingAction
{
	private IFile				        _file = null;
	
	public void run()
	{
		// show the perspective, show the editor
		try
		{
			PlatformUI.getWorkbench().showPerspective("com.obnonor.data.perspective.DataMappingPerspective", //$NON-NLS-1$
					PlatformUI.getWorkbench().getActiveWorkbenchWindow());
			
			// PartInitException from openEditor is a WorkbenchException, so the same catch covers
			// both steps; a failure is only printed.
			IDEHelper.getActivePage().openEditor(new FileEditorInput(_file),
					"org.eclipse.wst.xml.ui.internal.tabletree.XMLMultiPageEditorPart",
					true);
		}
		catch (WorkbenchException e)
		{
			e.printStackTrace();
		}
	}
 
	public void selectionChanged(IAction action, ISelection selection)
	{
		StructuredSelection structuredSelection = (StructuredSelection)selection;
		_file = (IFile)structuredSelection.getFirstElement();
	}

	public void setActivePart(IAction action, IWorkbenchPart targetPart)
	{		
	}
}
