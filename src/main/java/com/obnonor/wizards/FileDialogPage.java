/*
 * Wizard page that lets the user pick a workspace file or folder from a tree, or type a path into
 * a text box after ticking a check box. Picking in the tree records the chosen resource and writes
 * its app-relative path into the text box. The tree and text box listeners both drive page
 * completion through updateStatus. The root resource and filters must be set before createControl
 * runs, because it reads them once to build the tree.
 */
package com.obnonor.wizards;

import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.utils.FileUtil;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class FileDialogPage extends WizardPage 
{
	private TreeViewer _treeViewer = null;
	/**
	 * Set through setRootResource; only its project is used, to find the tree's input.
	 */
	private IResource _rootResource = null;
	/**
	 * Last resource picked in the tree; it stays null until something is picked, and an empty tree
	 * selection leaves the previous value in place.
	 */
	private IResource _selectedResource = null;
	private Text _fileNameTextBox = null;
	/**
	 * Mirrors the check box; true means the typed text, not the tree, is meant to be used.
	 */
	private boolean _bUseTextString = false;
	/**
	 * Extensions handed to the content provider when the control is built; null shows every file.
	 */
	private String _filterArray[] = null; 
	/**
	 * When true, a folder picked in the tree leaves the page incomplete.
	 */
	private boolean _bFileOnly = false;
	private final static String FILE_SELECTION_ERROR="Please selected a file or enter one in.";
	
	public FileDialogPage (ISelection selection) 
	{
		super("Choose a file");
		setTitle("Choose the file to add to the deployment");
		setDescription("Choose the file to add to the deployment.");
	}

	public void createControl (Composite parent_) 
	{
		Composite container = new Composite(parent_,SWT.NONE);
		GridLayout layout = new GridLayout();
		container.setLayout(layout);
		layout.numColumns = 1;

		_treeViewer = new TreeViewer (container);
		ResourceContentProvider contentProvider = new ResourceContentProvider();
		// The array is handed over only here, so calling setFilters after createControl does not
		// change this tree.
		contentProvider.setFilters(_filterArray);
		_treeViewer.setContentProvider(contentProvider);
		_treeViewer.setLabelProvider(new ResourceLabelProvider());

		GridData gd = new GridData(GridData.FILL_BOTH);

		// Preferred height of 300 pixels, while FILL_BOTH and the grab flags let the tree take any
		// extra room.
		gd.heightHint = 300;
		gd.grabExcessVerticalSpace = true;
		gd.grabExcessHorizontalSpace = true;

		_treeViewer.getControl().setLayoutData(gd);
		_treeViewer.addSelectionChangedListener(new ISelectionChangedListener()
		{
		  public void selectionChanged (SelectionChangedEvent event_) 
		  {
		    ISelection selection = event_.getSelection();
		    if(selection instanceof StructuredSelection)
		    {
		      StructuredSelection obj = (StructuredSelection) selection;
		      Object objSelection = obj.getFirstElement();
		      if(objSelection instanceof IResource)
		      {
		        _selectedResource = (IResource) objSelection;
		        String fileString = FileUtil.convertFileToAppRelativeString(_selectedResource);
		        // Setting the text fires the text box's modify listener, which marks the page
		        // complete for any non-empty path; the checks below then set the final status.
		        _fileNameTextBox.setText(fileString);
		      }
		    }
		    
		    // Example: with file-only set, picking a folder shows the error; picking a file, or
		    // any resource when file-only is off, completes the page.
		    if( null != _selectedResource )
		    {
		      // When file-only is set and a folder is picked, the page is incomplete, whatever the
		      // text box's modify listener set when the folder's path was put in it.
		      if( !_bFileOnly || _selectedResource instanceof IFile )
	          updateStatus (null);
		      else
		        updateStatus (FILE_SELECTION_ERROR);
	      }
		    else
		    {
		      // Reached only while nothing has yet been picked in the tree.
		      updateStatus (FILE_SELECTION_ERROR);
		    }
		  }
		});

		_treeViewer.addDoubleClickListener (new IDoubleClickListener ()
		{
		  public void doubleClick (DoubleClickEvent event_) 
		  {
		    // Finishing on double-click bypasses the Finish button, so only a complete page
		    // finishes.
		    if( !isPageComplete() )
		      return;
		    // The container must be a WizardDialog; performFinish runs first so the wizard copies
		    // the selection before the dialog closes.
		    WizardDialog wizDialog = (WizardDialog) getWizard().getContainer();
		    getWizard().performFinish();
		    wizDialog.close();
	    }
		});

		// setRootResource must have been called with a non-null resource before the control is
		// created.
		IProject projectResource = _rootResource.getProject();
		ObnonorProjectSettings projectSettings = ObnonorProjectSettings.getInstance(projectResource);
		String webAppRoot = projectSettings.getWebApplicationFolder();
		// A web application folder setting that is null, empty or a single backslash falls back to
		// the whole project; a setting such as "site/www" roots the tree at that folder of the
		// project.
		if( null != webAppRoot && !webAppRoot.equals("") && !webAppRoot.equals("\\"))
	  {
	    IFolder webAppRootFolder = projectResource.getFolder(new Path(webAppRoot));
	    _treeViewer.setInput(webAppRootFolder);
	  }
		else
		{
		  _treeViewer.setInput(projectResource);
		}

		Button button = new Button (container, SWT.CHECK);
		button.setText("Enter file name:");
		button.addSelectionListener(new SelectionListener()
		{
		  public void widgetSelected (SelectionEvent e) 
			{
			  Button b = (Button)e.getSource();
			  // Ticking the box enables the text box and disables the tree; clearing it does the
			  // reverse, and page completion stays as the last tree or text event set it.
			  _bUseTextString = b.getSelection();
			  if( _bUseTextString )
			  {
			    _fileNameTextBox.setEnabled(true);
			    _treeViewer.getControl().setEnabled(false);
			  }
			  else
			  {
			    _fileNameTextBox.setEnabled(false);
			    _treeViewer.getControl().setEnabled(true);
			  }
			}

			public void widgetDefaultSelected (SelectionEvent e) 
			{
			}
		});
		
		// Created after the tree's listeners are added; they use it only when events arrive after
		// createControl returns.
		_fileNameTextBox = new Text (container, SWT.BORDER );
		GridData gd2 = new GridData (GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL );
		gd2.grabExcessHorizontalSpace = true;
		_fileNameTextBox.setLayoutData (gd2);
		// Starts disabled to match the unticked check box.
		_fileNameTextBox.setEnabled(false);
		
		_fileNameTextBox.addModifyListener (new ModifyListener ()
		{
		  public void modifyText (ModifyEvent me_) 
		  {
		    // Any non-empty text completes the page, including text written by the tree listener;
		    // clearing the box shows the error.
		    if(_fileNameTextBox.getText().length() != 0 )
          updateStatus (null);
		    else
		      updateStatus (FILE_SELECTION_ERROR);
		  }
		});
		
		setControl (container);
		// The page starts incomplete until something is picked or typed.
		updateStatus (FILE_SELECTION_ERROR);
	}

	/**
	 * A null message clears the error and marks the page complete; any other message is shown and
	 * leaves the page incomplete.
	 */
	private void updateStatus (String message_) 
	{
		setErrorMessage (message_);
		setPageComplete (message_ == null);
	}

	public void setRootResource (IResource resource_) 
	{
	  _rootResource = resource_;  
	}
	
	/**
	 * Returns the last tree pick, even when the check box says the typed text should be used.
	 */
	public IResource getSelectedResource()
	{
	  return _selectedResource;  
	}
	
	public boolean getUseTextBox ()
  {
    return _bUseTextString;  
  }

  /**
   * Reads the widget directly, so it is only usable while the page's control exists.
   */
  public String getTextBoxString()
  {
    return _fileNameTextBox.getText();  
  }
  
  public void setFilters( String filter_[] )
  {
    _filterArray = filter_;
  }
  
  public boolean isFileOnly()
  {
    return _bFileOnly;
  }

  public void setFileOnly( boolean bFileOnly_ )
  {
    _bFileOnly = bFileOnly_;
  }
}
