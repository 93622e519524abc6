package com.obnonor.desktop.dialogs;

import com.obnonor.desktop.xml.DeploymentConfigurationParser;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.w3c.dom.Element;

/**
 * ExcludedExtensionDialog is a dialog that allow the user
 * to specify the name of the extension and if it is case sensitive.
 */
public class ExcludedExtensionDialog extends TitleAreaDialog
{
  // Dialog title
  private static final String TITLE   = "Excluded Extension";
  private static final String MESSAGE = "Fill in the extension of the files to exclude when traversing directories.";

  // UI elements
  private Text   _extensionText       = null;
  private Button _caseSensitiveButton = null;

  // DOM element to edit
  private Element _element = null;

  // Extension entered and if it is case sensitive
  private String  _extension     = "";
  private boolean _caseSensitive = false;


  /**
   * Constructs a new ExcludedExtension dialog.
   * 
   * @param shell shell within which this dialog will be displayed
   * @param element DOM element to edit or null to create a new one
   */
  public ExcludedExtensionDialog(Shell shell,
                                 Element element)
  {
    // The element is only read when the dialog area is built; the constructor never changes it,
    // and a null element leaves the fields empty.
    super(shell);
    setTitle(TITLE);
    _element = element;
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
    GridLayout gridLayout = new GridLayout(1, false);
    gridLayout.marginHeight = 10;
    gridLayout.marginWidth  = 10;
    composite.setLayout(gridLayout);
    GridData gridData = new GridData(GridData.FILL_BOTH);
    composite.setLayoutData(gridData);

    // Create and setup the extension label and text field
    Label label = new Label(composite, SWT.NONE);
    label.setText("Extension:");

    // Every edit revalidates, so the error message and OK button follow the text as it is typed.
    _extensionText = new Text(composite, SWT.BORDER);
    gridData = new GridData(GridData.FILL_HORIZONTAL);
    _extensionText.setLayoutData(gridData);
    _extensionText.addModifyListener(new ModifyListener() 
                                     {
         public void modifyText(ModifyEvent e) 
           {
             validateForm();
           }
       } );

    _caseSensitiveButton = new Button(composite, SWT.CHECK);
    _caseSensitiveButton.setText("Case sensitive");
    gridData = new GridData(GridData.FILL_HORIZONTAL);
    _caseSensitiveButton.setLayoutData(gridData);

    // Must run after both widgets exist, since it fills them and then validates.
    initialize();
    return composite;
  }
  

  /**
   * Initializes the UI for the XML Element
   */
  private void initialize()
  {
    // With no element the text stays empty, so the dialog opens with the error message shown and
    // OK disabled.
    if (_element != null)
    {
      _extensionText.setText(DeploymentConfigurationParser.getExcludeExtensionName(_element));
      _caseSensitiveButton.setSelection(DeploymentConfigurationParser.isExcludeCaseSensitive(_element));
    } // end of if ()
      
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
    String $text = _extensionText.getText();
    // Whitespace-only input counts as empty, but the stored extension is the untrimmed text.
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
    _extension     = _extensionText.getText();
    // The values are copied here because the widgets are disposed once the dialog closes; the
    // getters return the copies.
    _caseSensitive = _caseSensitiveButton.getSelection();
      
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
   * Returns the extension typed.
   *
   * @return the extension typed.
   */
  public String getExtension()
  {
    // Returns the empty string unless OK was pressed.
    return _extension;
  }


  /**
   * Returns if the case is sensitive.
   *
   * @return true if case sensitive otherwise false.
   */
  public boolean getCaseSensitive()
  {
    return _caseSensitive;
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
    String $text = _extensionText.getText();
    // Repeats the validation rule from validateForm; the two must stay in step.
    getButton(IDialogConstants.OK_ID).setEnabled(($text != null) && ($text.trim().length() > 0));

    // Replaces the title-area message after creation, but an error message set earlier still shows
    // in its place while the text is empty.
    setMessage(MESSAGE);
    return c;
  }


}
