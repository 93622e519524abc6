package com.obnonor.desktop.dialogs;

import com.obnonor.common.wizards.FileDialogWizard;
import com.obnonor.desktop.xml.DeploymentConfigurationParser;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.w3c.dom.Element;

/**
 * ResourceDialog is a dialog that allow the user
 * to specify their own local resource that this
 * desktop client needs to keep local on each system.
 */
public class ResourceDialog extends TitleAreaDialog
{
  // Dialog title
  private static final String TITLE   = "Desktop Resource";
  private static final String MESSAGE = "Resource that the desktop client will keep locally.";

  // UI elements
  private Text   _resourceNameText  = null;
  private Button _recursiveButton   = null;
  private Combo  _resourceType      = null;

  // DOM element to edit
  private Element _element = null;

  // result data
  private String  _resourceName  = "";
  private boolean _recursive     = false;
  /**
   * Starts true to match the Directory entry selected at index 0 for new resources.
   */
  private boolean _isDirectory   = true;
  private IProject _project      = null;


  /**
   * Constructs a new ResourceDialog dialog.
   * 
   * @param shell shell within which this dialog will be displayed
   * @param project target project to work with.
   * @param element DOM element to edit or null to create a new one
   */
  public ResourceDialog(Shell shell, IProject project,
                        Element element)
  {
    super(shell);
    setTitle(TITLE);
    _element = element;
    _project = project;
  }


  /**
   * Creates the section of the dialog representing this page.
   * 
   * @param parent parent of this section
   */
  protected Control createDialogArea(Composite parent)
  {
    setTitle(TITLE);

    // Create and setup composite
    Composite composite = new Composite(parent, SWT.NONE);
    GridLayout gridLayout = new GridLayout(2, false);
    gridLayout.marginHeight = 10;
    gridLayout.marginWidth  = 10;
    composite.setLayout(gridLayout);
    GridData gridData = new GridData(GridData.FILL_BOTH);
    composite.setLayoutData(gridData);

    Label label = new Label(composite, SWT.NONE);
    label.setText("Resource type:");
    gridData = new GridData(GridData.FILL_HORIZONTAL);
    gridData.horizontalSpan = 2;
    label.setLayoutData(gridData);

    _resourceType = new Combo(composite, SWT.READ_ONLY);
    _resourceType.addSelectionListener(new SelectionListener()
    {
      public void widgetSelected(SelectionEvent e)
      {
        // Index 0 is "Directory" and index 1 is "File", in the order initialize adds them.
        _isDirectory = (_resourceType.getSelectionIndex() == 0);
        // Hiding the checkbox does not clear it, so a file resource can still report a recursive
        // value from getRecursive.
        _recursiveButton.setVisible(_isDirectory);
      }

      public void widgetDefaultSelected(SelectionEvent e) { }
    }
                                      );
    gridData = new GridData(GridData.FILL_HORIZONTAL);
    gridData.horizontalSpan = 2;
    _resourceType.setLayoutData(gridData);

    // Create the resource name label
    label = new Label(composite, SWT.NONE);
    label.setText("Resource name:");
    gridData = new GridData(GridData.FILL_HORIZONTAL);
    gridData.horizontalSpan = 2;
    label.setLayoutData(gridData);

    
    _resourceNameText = new Text(composite, SWT.BORDER);
    gridData = new GridData(GridData.FILL_HORIZONTAL);
    _resourceNameText.setLayoutData(gridData);
    _resourceNameText.addModifyListener(new ModifyListener() 
                                            {
                                              public void modifyText(ModifyEvent e) 
                                              {
                                                validateForm();
                                              }
                                            });
    
    Button browseButton = new Button(composite, SWT.NONE);
    browseButton.setText("Browse...");
    browseButton.addSelectionListener(new SelectionListener()
    {
      public void widgetSelected(SelectionEvent e)
      {
        String $result = "";
        // Directories and files use different chooseFile flags; the extension array is passed
        // through only in the directory case.
        if (_isDirectory)
        {
          String [] extensions = new String[] {".asd.asd.d"};
          $result = FileDialogWizard.chooseFile(extensions, _project, true , false);
        }
        else
        {
          $result = FileDialogWizard.chooseFile(null, _project, false , false);
        } // end of else 

        // A cancelled chooser returns null, which leaves the field as it was.
        if ($result == null)
        {
          return;
        } // end of if ()

        // Resource names are kept project-rooted: "img" becomes "/img", and for a directory
        // "/img/".
        if (!$result.startsWith("/"))
        {
          $result = "/" + $result;
        } // end of if ()
        
        // Directories both starts and ends with /, files don't
        if (_isDirectory && !$result.endsWith("/"))
        {
          $result = $result + "/";
        } // end of if ()
        
        // Finally set the text field
        _resourceNameText.setText($result);
      }

      public void widgetDefaultSelected(SelectionEvent e) { }
    });

    _recursiveButton = new Button(composite, SWT.CHECK);
    _recursiveButton.setText("Recursive");
    gridData = new GridData(GridData.FILL_HORIZONTAL);
    _recursiveButton.setLayoutData(gridData);
    
    initialize();
    return composite;
  }
  
  
  /**
   * Initializes the UI for the XML Element
   */
  private void initialize()
  {
    // The item order fixes the index rule used by the selection listener and by select(0) and
    // select(1) below.
    _resourceType.add("Directory");
    _resourceType.add("File");
    
    if (_element != null)
    {
      // An existing element is read with the parser's resource accessors: its name and its
      // recursive flag.
      _resourceNameText.setText(DeploymentConfigurationParser.getResourceName(_element));
      _recursiveButton.setSelection(DeploymentConfigurationParser.isRecursive(_element));

      // The type comes from the element's tag name; any tag other than "directory" is treated as a
      // file.
      _isDirectory = _element.getNodeName().equals("directory");
      if (_isDirectory)
      {
        _resourceType.select(0);
      } 
      else
      {
        _resourceType.select(1);          
      } // end of else 
      
      
      _recursiveButton.setVisible(_isDirectory);
      // The type cannot change while an existing element is edited, so getDirectory keeps matching
      // the element's tag.
      _resourceType.setEnabled(false);
    } // end of if ()
    else
    {
      _resourceType.select(0);
    } // end of else ()
    
    // Validate initial form
    validateForm();
  }


  /**
   * Validates if the form is complete and show appropriate message.
   */
  private void validateForm()
  {
    String message = null;

    // Validate fields
    String $text = _resourceNameText.getText();
    // Blank or whitespace-only names keep OK disabled; the message text is shared with the
    // extension dialog.
    if (($text == null) || ($text.trim().length() == 0))
    {
      message = "Please fill in an extension.";
    }
    else
    {
      message = null;
    } // end of else
    setErrorMessage(message);

    // Enable the OK button only when the form is valid
    if (getButton(IDialogConstants.OK_ID) != null)
    {
      getButton(IDialogConstants.OK_ID).setEnabled((message == null));
    } // end of if ()
  }


  /**
   * Stores the information from the dialog on a variable to retrieve it.
   */
  @Override
  protected void okPressed()
  {
    // Store the result
    _resourceName = _resourceNameText.getText();
    // The widget values are copied here because the controls are disposed after close.
    _recursive    = _recursiveButton.getSelection();
      
    // Return
    super.okPressed();
  }


  /**
   * Sets the dialog title.
   *
   * @param newShell the new shell.
   */
  @Override
  protected void configureShell(Shell newShell)
  {
    super.configureShell(newShell);
    newShell.setText(TITLE);
  }


  /**
   * Returns the resource name typed.
   *
   * @return the resource name typed.
   */
  public String getResourceName()
  {
    return _resourceName;
  }


  /**
   * Returns if it is recursive.
   *
   * @return true if it is recursive otherwise false.
   */
  public boolean getRecursive()
  {
    return _recursive;
  }


  /**
   * Returns if the resource is a directory.
   *
   * @return true if it is a directory otherwise false.
   */
  public boolean getDirectory()
  {
    return _isDirectory;
  }


  /**
   * Creates the button bar for this composite.
   *
   * @param parent The parent composite.
   */
  @Override
  protected Control createButtonBar(Composite parent) 
  {
    // Create button first.
    Control c = super.createButtonBar(parent);
    
    // Make sure buttons are properly enabled
    String $text = _resourceNameText.getText();
    // Must follow the same rule as validateForm, because that first validation ran before the OK
    // button existed.
    getButton(IDialogConstants.OK_ID).setEnabled(($text != null) && ($text.trim().length() > 0));
    
    setMessage(MESSAGE);
    return c;
  }
}
