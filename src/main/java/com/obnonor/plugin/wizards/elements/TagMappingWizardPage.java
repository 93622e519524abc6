/*
 * Collects a tag name for a new plugin object and, when the project has any of four natures, where
 * its tag mapping should live: an existing mapping file listed in the project's client
 * configuration, another existing XML file chosen by path, or a new file. It also collects whether
 * to add the widget to a palette drawer, and which drawer. Every edit or radio change calls
 * validateForm, which checks the tag name, then the chosen file option, then the drawer name. Each
 * check rewrites the error message and page completion, so the last check that runs decides the
 * page state. setVisible takes the type name and project from the previous page, derives the tag
 * name from them, and seeds the next page's file name; the getters read the choices back.
 */
package com.obnonor.plugin.wizards.elements;

import com.obnonor.common.natures.ObnonorProject;
import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.palette.PaletteFactory;
import com.obnonor.common.wizards.FileDialogWizard;
import com.obnonor.common.wizards.NewClientObjectWizardPage;
import com.obnonor.common.xml.ClientConfigurationParser;
import com.obnonor.common.xml.UISyntaxType;
import com.obnonor.designer.utils.DesignerIDEHelper;

import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.WizardNewFileCreationPage;

public class TagMappingWizardPage extends WizardPage 
{
    	/**
    	 * Shared by the empty-name case and the wrong-extension case in validateNewFileName.
    	 */
    	private static final String PLEASE_ENTER_A_FILE_NAME = "Please enter a file name, file needs to end in .xml";
	private Text 			_tagName			= null;
	/**
	 * Path typed or picked through Browse; validateExistingFile resolves it under the web
	 * application folder.
	 */
	private Text 			_tagFile			= null;
	private Text 			_newFileName		= null;
	/**
	 * Read-only list of mapping file names from the client configuration, filled by
	 * populateTagMappingFiles.
	 */
	private Combo 			_tagFiles			= null;
	/**
	 * Replaced in setVisible by the project of the package chosen on the previous page.
	 */
	private IProject 		_project   			= null;
	private Button 			_useExistingMapping = null;
	private Button 			_useExistingFile    = null;
	private Button			_createNewFile      = null;
	/**
	 * Rebuilt in setVisible; while null, the file checks skip their existence test and return
	 * true.
	 */
	private ObnonorProject  _obnonorProject     = null;
	private Button _addToPalette = null;
	private Combo _paletteDrawer = null;
	
	// Whether the project has one of the Obnonor natures
	private boolean 		_bWebProject        = false; 

	/**
	 * Nature lookup happens once here; if hasNature throws, _bWebProject stays false and only the
	 * tag-name row is built.
	 */
	public TagMappingWizardPage(IProject project) 
	{
		super("Tag mapping");
		setTitle("Create tag mapping");
		setDescription("Enter the tag name of this plugin object and location of tag mapping file.");
		_project 		= project;	
		_obnonorProject = ObnonorProject.create(_project);
		try
                {
                    _bWebProject = 
                    _project.hasNature("com.obnonor.common.obnonorProject") ||
                    _project.hasNature("com.obnonor.common.JavaToolkitNature") ||
                    _project.hasNature("com.obnonor.arex.ObnonorArexProject") ||
                    _project.hasNature("com.obnonor.arex.AjaxToolkitNature");
                                          
                }
                catch (CoreException e)
                {
                    e.printStackTrace();
                }
	}

	/**
	 * Three-column grid where setGridData makes most controls span all three columns, so rows
	 * stack vertically.
	 */
	public void createControl(Composite parent) 
	{
		Composite container = new Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout(3,false);		
		layout.marginWidth = 10;
		layout.marginHeight = 10;
		container.setLayout(layout);
		Label label = new Label(container, SWT.NULL);
		label.setText("Tag name:");
		setGridData(label,false);
		_tagName = new Text(container, SWT.BORDER);
		_tagName.addModifyListener(new ModifyListener() {
            		public void modifyText(ModifyEvent e) {
                		validateForm();
            		}
        	});
        	_tagName.setFocus();
		setGridData(_tagName, false);
		// Without one of the natures, validateForm stops after validateTagName, so only the tag
		// name decides completion.
		if (_bWebProject)
		{
        		createVersion1Information(container);
		}
        	// The page starts incomplete until a tag name is entered; setVisible later fills the
        	// name and validates the form.
        	setPageComplete(false);
		setControl(container);
	}
	
	/**
	 * Builds the three mapping radios, their inputs and the palette controls. _tagFiles, _tagFile,
	 * browseButton and _newFileName must all exist before the listeners fire and before
	 * populateTagMappingFiles runs, since each of those touches all four.
	 */
	private void createVersion1Information(Composite container) 
	{
		// separator line
		Label blankLabel = new Label(container, SWT.SEPARATOR | SWT.HORIZONTAL);
		setGridData(blankLabel,true);
		// use pre-existing tag mapping file.
		_useExistingMapping  = new Button(container,SWT.RADIO);
		setGridData(_useExistingMapping,false);
		_useExistingMapping.setText("Use existing tag mapping file:");
		// By the time widgetSelected runs, the radio is already selected, so validateForm checks
		// the newly chosen option.
		_useExistingMapping.addSelectionListener(new SelectionAdapter(){
                        public void widgetSelected(SelectionEvent e) {
                                validateForm();
                                _tagFile.setEnabled(false);
                                browseButton.setEnabled(false);
                                _newFileName.setEnabled(false);
                                _tagFiles.setEnabled(true);
                        }
                 });		
		_tagFiles = new Combo(container, SWT.READ_ONLY);
		setGridData(_tagFiles,false);
		// use existing file.
		_useExistingFile  = new Button(container,SWT.RADIO);
		_useExistingFile.setText("Use existing file:");
		setGridData(_useExistingFile,false);
		_useExistingFile.addSelectionListener(new SelectionAdapter(){
                        public void widgetSelected(SelectionEvent e) {
                                validateForm();
                                _tagFiles.setEnabled(false);
                                _newFileName.setEnabled(false);
                                _tagFile.setEnabled(true);
                                browseButton.setEnabled(true);
                        }
                 });
		// Spans two columns so the Browse button sits beside it in the third.
		_tagFile = new Text(container, SWT.BORDER);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan=2;
		_tagFile.setLayoutData(gridData);
        	_tagFile.addModifyListener(new ModifyListener() {
            		public void modifyText(ModifyEvent e) {
                		validateForm();
            		}
        	});
		// Stored in a field so the radio listeners can enable or disable it.
		browseButton = new Button(container,SWT.NONE);
		browseButton.setText("Browse...");
		browseButton.addSelectionListener(new SelectionAdapter() 
		{
		    public void widgetSelected(SelectionEvent event)
		    {
		        String[] exts = { "xml" };
		        String path = FileDialogWizard.chooseFile(exts, _project);
		        // A null path leaves the field as it was; setText also fires the field's modify
		        // listener, which validates again.
		        if(path != null)
		        {   
		            _tagFile.setText(path);                    
		        }
		        validateForm();
		    }
		});
		// create a new file
		_createNewFile = new Button(container,SWT.RADIO);
		_createNewFile.setText("Create a new tag mapping file:");
		setGridData(_createNewFile,false);
		_createNewFile.addSelectionListener(new SelectionAdapter(){
                        public void widgetSelected(SelectionEvent e) {
                                validateForm();
                                _tagFiles.setEnabled(false);
                                _tagFile.setEnabled(false);
                                browseButton.setEnabled(false);
                                _newFileName.setEnabled(true);
                        }
                 });

		_newFileName = new Text(container, SWT.BORDER);
		setGridData(_newFileName,false);
		_newFileName.setEnabled(false);
		// Passes validateNewFileName as long as no file of this name exists under the web
		// application folder, because it already ends in xml.
		_newFileName.setText("customTagMapping.xml");
                // Typing a new name disables the two existing-file inputs again.
                _newFileName.addModifyListener(new ModifyListener() {
                        public void modifyText(ModifyEvent e) {
                                validateForm();
                                _tagFiles.setEnabled(false);
                                _tagFile.setEnabled(false);
                        }
                });
		// Picks the starting radio from the number of listed mapping files.
		populateTagMappingFiles();
		// The tag name is still empty here, so validateForm stops at validateTagName and never
		// reaches validateDrawerName, whose combo is created further down.
		validateForm();
		
		// separator line
		Label blankLabel2 = new Label(container, SWT.SEPARATOR | SWT.HORIZONTAL);
		setGridData(blankLabel2,true);
		
		// Add to palette
		_addToPalette = new Button(container,SWT.CHECK);
		_addToPalette.setText("Add plugin widget to palette.");
		// Checked by default; getAddToPalette returns this state.
		_addToPalette.setSelection(true);
		setGridData(_addToPalette,true);	
		// drawer name
		Label label = new Label(container, SWT.NULL);
		label.setText("Palette Drawer:");
		setGridData(label,true);
		// Editable combo, so a new drawer name can be typed; the modify listener covers typing and
		// the selection listener covers picking from the list.
		_paletteDrawer = new Combo(container, SWT.BORDER);
		setGridData(_paletteDrawer, true);
		_paletteDrawer.addSelectionListener(new SelectionListener()
		{
		    public void widgetSelected(SelectionEvent e)
		    {
		        validateForm();
		    }
		    public void widgetDefaultSelected(SelectionEvent e)
		    {
		        ;
		    }
		});  
		_paletteDrawer.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				validateForm();
			}
		});
		
		// get collection of palette drawer names from palette factory
		IFile currentFile = null;
		// Uses the syntax of the file in the active editor if one is open, otherwise the project's
		// syntax.
		if (DesignerIDEHelper.getActiveObnonorXmlEditor2() != null)
		{
		    currentFile = DesignerIDEHelper.getActiveObnonorXmlEditor2().getFile();
		}
		UISyntaxType syntax = UISyntaxType.UNKNOWN;
		if (currentFile != null)
		{ 
		    syntax = ObnonorProjectSettings.getProjectUiSyntaxType(currentFile);
		}
		else
		{
		    syntax = ObnonorProjectSettings.getProjectUiSyntaxType(_project);
		}
		PaletteFactory factory=PaletteFactory.getInstance(syntax);
		// With no factory the combo stays empty, so validateDrawerName fails until a name is
		// typed.
		if(factory != null)
		{    
		    Vector vec = factory.getPaletteDrawerNames();
		    for (int i=0; i < vec.size(); i++)
		    {
		    	_paletteDrawer.add((String)vec.elementAt(i));
		    }
		    // Preselects the first drawer; with names [A, B] the text becomes A.
		    if (vec.size() > 0) 
		    {
		    	_paletteDrawer.setText((String)vec.elementAt(0));
		    }
		}	
	}
	
	/**
	 * Makes the control fill all three columns; expand only adds a 20-pixel height hint.
	 */
	private void setGridData(Control control, boolean expand) 
	{
	    GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
            gridData.horizontalSpan = 3;
            if (expand) gridData.heightHint = 20;
            control.setLayoutData(gridData);
	}

	private Button browseButton;

	/**
	 * Items are appended, not replaced. With no ObnonorProject the list is empty. With one or more
	 * names, the existing-mapping radio is enabled and selected and the first name is chosen. With
	 * none, create-new is selected and the new-name field, path field and Browse are enabled; the
	 * use-existing-file radio is never selected here.
	 */
	public void populateTagMappingFiles() 
	{
		Vector v = null;
		if (_obnonorProject != null)
		{
			v = ClientConfigurationParser.getTagMappingFiles(_obnonorProject.getClientXmlDocument());
		}
		else
		{
			v = new Vector();
		}
		for (int i=0; i < v.size();i++) 
		{
            		String item = (String)v.get(i); 
			_tagFiles.add(item);
		}
		
		_useExistingMapping.setEnabled(_tagFiles.getItemCount() != 0);
		_useExistingMapping.setSelection(_tagFiles.getItemCount() != 0);
		_tagFiles.setEnabled(_tagFiles.getItemCount() != 0);	
		// On an empty combo this index is out of range and SWT ignores it.
		_tagFiles.select(0);		

		_newFileName.setEnabled(_tagFiles.getItemCount() == 0);
		_createNewFile.setSelection( _tagFiles.getItemCount() == 0);

		_tagFile.setEnabled(_tagFiles.getItemCount() == 0);	
		browseButton.setEnabled(_tagFiles.getItemCount() == 0);			
	}
	
	/**
	 * Checks run in the order tag name, file option, drawer. The drawer is checked only when the
	 * file check passes. If no radio is selected, bOk stays false and the state set by
	 * validateTagName remains.
	 */
	public void validateForm() 
	{
	    if (validateTagName() && _bWebProject)
	    {
	        boolean bOk = false;
		    if (_useExistingMapping.getSelection()) 
		    {
		        // Both existing-file options share one check; only the source of the name differs.
		        bOk = validateExistingFile(_tagFiles.getText());    
		    }
		    else if (_createNewFile.getSelection()) 
		    {
		    	bOk = validateNewFileName();		        
		    }
		    else if (_useExistingFile.getSelection()) 
		    {
		        bOk = validateExistingFile(_tagFile.getText());
		    }
		    if (bOk)
		    {
				validateDrawerName();
		    }
	    }
	}
	
	/**
	 * Only emptiness is checked, so text made only of spaces passes.
	 */
	public boolean validateTagName() 
	{
		String tagName = _tagName.getText();
		if (tagName == null || tagName.length() == 0) 
		{
			setErrorMessage("Please enter a valid tag name");
			setPageComplete(false);
			return false;
		} 
		else 
		{
			setErrorMessage(null);
			setPageComplete(true);
		}
		return true;
	}

	/**
	 * The path is the web application folder joined to the name by plain concatenation, so any
	 * separator must come from one of the two values. A missing file blocks completion.
	 */
	public boolean validateExistingFile(String fileName)
	{
		if (fileName == null || fileName.length() == 0) 
		{
			setErrorMessage("Please enter a valid file name");
			setPageComplete(false);
			return false;
		} 
		IFile tagMappingFile = null;
		if (_project != null && _obnonorProject != null) 
		{
		      tagMappingFile = 
		                        _project.getFile(_obnonorProject.getObnonorProjectSettings().getWebApplicationFolder()+
		                                         fileName);
		}
		if (tagMappingFile == null)
		{
		    return true;
		}
		if (!tagMappingFile.exists())
		{
			setErrorMessage("File does not exists, please enter a different name");
			setPageComplete(false);
			return false;
		}  
		setErrorMessage(null);
		setPageComplete(true);
		return true;
	}

	/**
	 * Rejects an empty name, a name that already exists, and any extension other than xml. The
	 * extension test is case-sensitive, so "tags.XML" and "tags.txt" both get the shared message.
	 */
	public boolean validateNewFileName() 
	{
		String newFileName = _newFileName.getText();
		if (newFileName == null || newFileName.length() == 0) 
		{
			setErrorMessage(PLEASE_ENTER_A_FILE_NAME);
			setPageComplete(false);
			return false;
		} 
		IFile newFile = null;
		if (_project != null && _obnonorProject != null) 
		{
			newFile = 
			       _project.getFile(
			                _obnonorProject.getObnonorProjectSettings().getWebApplicationFolder() + 
			                newFileName);
		}
		if (newFile == null)
		{
		    return true;
		}
		if (newFile.exists())
		{
			setErrorMessage("File already exists, please enter a different name");
			setPageComplete(false);
			return false;
		}  
		else if (!"xml".equals(newFile.getFileExtension()))
		{
			setErrorMessage(PLEASE_ENTER_A_FILE_NAME);
			setPageComplete(false);
			return false;
		}
		setErrorMessage(null);
		setPageComplete(true);
		return true;
	}
	
	/**
	 * Only emptiness is checked; the name need not be one of the listed drawers.
	 */
	public boolean validateDrawerName() 
	{
		String drawerName = _paletteDrawer.getText();
		if (drawerName == null || drawerName.length() == 0) 
		{
			setErrorMessage("Please enter a drawer name");
			setPageComplete(false);
			return false;
		} 
		else 
		{
			setErrorMessage(null);
			setPageComplete(true);
		}
		return true;
	}	

	public String getTagName() 
	{
		return _tagName.getText();
	}

	/**
	 * True only when the create-new radio is selected.
	 */
	public boolean createNewFile() 
	{
		return _createNewFile.getSelection();
	}
	
	/**
	 * The new-file name wins, then the mapping list; in every other case, including no selection,
	 * the path field's text is returned.
	 */
	public String getFileName() 
	{
		if (createNewFile()) 
		{
			return _newFileName.getText();
		}
		if (_useExistingMapping.getSelection()) 
		{
			return _tagFiles.getText();	
		}
		else 
		{
			return _tagFile.getText();
		}
	}
	
	public boolean getAddToPalette()
	{
	    return _addToPalette.getSelection();
	}
	
	public String getDrawerName()
	{
	    return _paletteDrawer.getText();
	}
	
	/**
	 * Fills the fields before super.setVisible shows the page.
	 */
	public void setVisible(boolean visible) 
	{	
		if (visible) 
		{
			String className = "";
			IWizardPage previousPage = getPreviousPage();
			// The previous page must be a NewClientObjectWizardPage, or this cast throws.
			NewClientObjectWizardPage nextPage = (NewClientObjectWizardPage)previousPage; 
			if (previousPage != null) 
			{
				className   = nextPage.getTypeName();
				// Later file checks then resolve paths in this project, and _obnonorProject is
				// rebuilt to match it.
				_project = nextPage.getPackageFragment().getJavaProject().getProject();
			}
			
			_obnonorProject = ObnonorProject.create(_project);
			// Lower-cases only the first character, so "MyWidget" becomes "myWidget".
			_tagName.setText(className.substring(0,1).toLowerCase() + className.substring(1));
			_tagName.setFocus();
			// Validates the whole form so the page state reflects the tag name, file choice and
			// drawer.
			validateForm();
			// The next page is cast to WizardNewFileCreationPage. Its file name is set to the
			// class name only when empty, so a name the user already entered is kept.
			IWizardPage fileCreationWizardPage  = getNextPage();
			if (fileCreationWizardPage != null) 
			{
				String fileName = ((WizardNewFileCreationPage)fileCreationWizardPage).getFileName();
				if (fileName == null || fileName.trim().length() == 0) 
				{
					((WizardNewFileCreationPage)fileCreationWizardPage).setFileName(className);
				}				
			}
		}
		super.setVisible(visible);
	}	
	
}
