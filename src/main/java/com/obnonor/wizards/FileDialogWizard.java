/*
 * Wizard that hosts a single FileDialogPage and hands the user's choice back to its caller. Title,
 * description and the root resource from init must be set before addPages passes them to the page;
 * filters and the file-only flag go straight to the page. After finishing, the caller reads the
 * chosen resource and typed text from this wizard.
 */
package com.obnonor.wizards;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

public class FileDialogWizard extends Wizard implements INewWizard 
{

	private FileDialogPage _fileDialogPage = null;
	private String _fileNameText = null;
	private IResource _rootResource = null;
	private IResource _selectedResource = null;
	private String _title = "Choose a file";
	private String _description = "Select a file or folder to add";
	
	public FileDialogWizard()
	{
		super();
		setNeedsProgressMonitor(true);
		setWindowTitle("Choose a file");
		// The page exists from construction, so setFilters and setFileOnly can forward to it
		// before addPages.
		_fileDialogPage = new FileDialogPage(null);
	}

	public void setTitle( String title_ )
	{
	  _title = title_;
	}
	
	public void setDescription( String description_ )
	{
	  _description = description_;
	}
	
	public void addPages() 
	{
		_fileDialogPage.setRootResource(_rootResource);
		_fileDialogPage.setTitle(_title);
		_fileDialogPage.setMessage(_description);
		addPage(_fileDialogPage);
	}

	public boolean performFinish() 
	{
		// Copies both values while the page's text box still exists; returning true always lets
		// the dialog close.
		_selectedResource = _fileDialogPage.getSelectedResource();
		_fileNameText = _fileDialogPage.getTextBoxString();
		return true;
	}
			
	public IResource getSelectedResource()
	{
	  return _selectedResource;  
	}
	
	public String getTextBoxString()
  {
    return _fileNameText;  
  }
	
	public boolean getUseTextBox ()
	{
	  // Unlike the other getters, this reads the page directly rather than a value copied at
	  // finish.
	  return _fileDialogPage.getUseTextBox();  
	}

  public void setFilters( String filter_[] )
  {
    _fileDialogPage.setFilters(filter_);
  }

  public void setFileOnly( boolean bFileOnly_ )
  {
    _fileDialogPage.setFileOnly(bFileOnly_);
  }
  
	public void init (IWorkbench workbench, IStructuredSelection selection) 
	{
	    // The first selected element must be an IResource; its project is what the page browses.
	    _rootResource = (IResource)selection.getFirstElement();
	}
	
  public void init( IWorkbench arg0_, ISelection arg1_ ) 
  {
  }
}
