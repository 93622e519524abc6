/*
 * Opens the event code generation wizard for a Java file and works both as a view action and as an
 * editor action. init records the view. setActiveEditor records the editor and its file input.
 * selectionChanged records the selection, the selected file and the open editor on that file. run
 * takes the selected file if there is one, otherwise the recorded editor's file, and uses the
 * view's shell before the editor's. It shows an error dialog instead of the wizard when the wizard
 * finds no compilation unit for the selection. saveFile saves the recorded editor under a progress
 * dialog.
 */
package com.obnonor.designer.actions;

import com.obnonor.common.utils.IDEHelper;
import com.obnonor.designer.wizards.ObnonorEventWizard;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * The actions which show the element code generation wizard.
 */
 
public class ObnonorEventWizardAction implements IViewActionDelegate, 
												 IEditorActionDelegate 
{
	/**
	 * Set by init; when non-null, its shell takes priority over the editor's shell in run.
	 */
	private IViewPart    	   _viewPart    	= null;
	/**
	 * Editor part from setActiveEditor, or the open editor matched to the selected file in
	 * selectionChanged; run uses it for the shell and saveFile saves it.
	 */
	private IEditorPart 	   _editorAction  	= null;
	private ISelection  	   _selection  		= null;
	/**
	 * Editor input whose file run falls back on when no file has been selected.
	 */
	private IFileEditorInput   _fileEditorInput = null;
	/**
	 * Set only when the first selected element is an IFile, and not reset by a later selection of
	 * another kind.
	 */
	private IFile 			   _selectedFile = null;
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
	 */
	public void run(IAction action)
	{
		IProject activeProject = IDEHelper.getActiveProject();
		ObnonorEventWizard eventWizard = new ObnonorEventWizard(activeProject);
		// Stays null when neither a view nor an editor has been recorded, and the dialogs below
		// then get a null parent shell.
		Shell shell = null;

		if(_selectedFile != null)
		{
			eventWizard.setEditorFile(_selectedFile);			
		}
		else
		{
			// getEditorFile returns null when no file editor input has been recorded.
			eventWizard.setEditorFile(getEditorFile());		
		}
	
		if(_viewPart != null)
		{
			shell = _viewPart.getSite().getShell();
		}
		else if(_editorAction != null)
		{
			shell = _editorAction.getSite().getShell();		
		}
		
		// The check uses the stored selection, not the file chosen above; a null compilation unit
		// leads to the error dialog instead of the wizard.
		if(eventWizard.getCompilationUnit(_selection) == null)
		{
			ErrorDialog.openError(shell,
								  "Obnonor plugin error",
								  "Only java files can have event code auto generated.",
								  new Status(IStatus.ERROR,
								  "ObnonorDesigner",
								  0,
								  "Obnonor event code generator can only be applied to java files only.",
								  null));
		}
		else
		{
			WizardDialog dialog = new WizardDialog(shell, eventWizard);
			
			// Hides the dialog's help button.
			dialog.setHelpAvailable(false);
			dialog.open();	
		}
	}
	
	/**
	 * Saves the recorded editor while a modal progress dialog is shown. Because dialog.run forks
	 * the runnable onto another thread, doSave is sent back to the UI thread through syncExec.
	 */
	public void saveFile() 
	{
		// Copied into a final local so the anonymous runnables can refer to it.
		final IEditorPart editorAction = _editorAction;
		
		try 
		{
			IRunnableWithProgress op = new IRunnableWithProgress() {
				public void run(final IProgressMonitor monitorFinal) throws InvocationTargetException {
					Display.getDefault().syncExec(new Runnable() {
						public void run() {
							editorAction.doSave(monitorFinal);
						}
				});
				
				// syncExec waits for the save, so done is only reported after doSave has returned.
				monitorFinal.done();
			  }
			};

			// Show a progress dialog while the editor is saved
			ProgressMonitorDialog dialog = new ProgressMonitorDialog(Display.getCurrent().getActiveShell());;
			// Forked and cancelable. Failures and interruptions land in the empty catch blocks
			// below, so the method returns normally either way.
			dialog.run(true, true, op);
		} 
		catch (InvocationTargetException e) 
		{
		} 
		catch (InterruptedException e) 
		{
		} 
		catch (Exception e) 
		{
		} 
	}	
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) 
	{
		// The whole selection is kept, even when it is not structured, for the compilation unit
		// check in run.
		_selection = selection;
		
		if (selection instanceof IStructuredSelection)
		{
            Object object = ((IStructuredSelection)selection).getFirstElement();
            
            // Only the first element counts; later elements of the selection are not examined.
            if (object instanceof IFile) 
        	{
                IFile file = (IFile)object;
	
	            _selectedFile = file;
	            // Need to get the editor object
	            IWorkbench workbench = PlatformUI.getWorkbench();
	            
	            if (workbench == null) 
	            {
	                // Each early return leaves the selected file set but keeps the previously
	                // recorded editor and input.
	                return;
	            }
	            
	            IWorkbenchWindow page = workbench.getActiveWorkbenchWindow();
	            
	            if (page == null) 
	            {
	                return;
	            }
	            
	            IWorkbenchPage activePage = page.getActivePage();
	            
	            if (activePage == null) 
	            {
	                return;
	            }
	            IEditorReference[] refs = activePage.getEditorReferences();
	            
	
	            if (refs == null) 
	            {
	                return;
	            }
	            
	            // find the open editor for the selected file
	            for (int i = 0; i < refs.length; i++) 
	            {
	                // Passing false means editors that have not been restored come back null and
	                // are skipped rather than being opened.
	                IEditorPart part = refs[i].getEditor(false);
	                
	                if (part == null) 
	                {
	                    continue;
	                }
	
	                IEditorInput input = part.getEditorInput();
	                
	                if (input instanceof IFileEditorInput) 
	                {
	                	IFileEditorInput fInput = (IFileEditorInput)input;
	                	
	                    // There is no break, so if several editors match, the last one in
	                    // reference order is kept.
	                    if (file.equals(fInput.getFile())) 
	                    {
	                        _editorAction = part;
			                _fileEditorInput = fInput;
	                    }
	                }
	            }
        	}
        }
	}	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.IViewActionDelegate#dispose()
	 */
	public void dispose() 
	{
	}
	/* (non-Javadoc)
	 * @see org.eclipse.ui.IViewActionDelegate#init(org.eclipse.ui.IViewPart)
	 */
	public void init(IViewPart view) 
	{
        _viewPart = view;
	}
	/* (non-Javadoc)
	 * @see org.eclipse.ui.IEditorActionDelegate#setActiveEditor(org.eclipse.jface.action.IAction, org.eclipse.ui.IEditorPart)
	 */
	public void setActiveEditor(IAction action, IEditorPart targetEditor) 
	{
	    // A null editor clears the part but keeps the previous file input, so getEditorFile can
	    // still return the old file.
	    _editorAction = targetEditor;
	     
	    if(_editorAction == null)
	    {
	    	return;
	    }
	    
	    IEditorInput input = _editorAction.getEditorInput();
	    	
	    if(input instanceof IFileEditorInput) 
	    {
			_fileEditorInput = (IFileEditorInput)input;
	    }
	}
	
	/**
	 * Returns the file behind the recorded editor input, or null if there is none.
	 */
	public IFile getEditorFile()
	{
		IFile editorFile = null;
		
		if(_fileEditorInput != null)
		{
			editorFile = _fileEditorInput.getFile();
		}
			
		return editorFile;
	}
	
}
