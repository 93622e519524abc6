/*
 * Builds the first page of the MCO event-handler wizard. On it the user either types an ID for a
 * new MCO tag or sees the handler's existing ID locked, and then chooses between creating a new
 * handler method and naming an existing JavaScript one. The constructor reads the handler's
 * JavaScript source into memory and seeds a one-entry parameter list, and createControl lays out
 * the two sections. Each ID edit, name edit or radio change runs validatePage, which sets the
 * error message and whether the page is complete. The wizard reads isCreateMethod, getMethodName
 * and getParameters when moving on, while a typed ID is written straight into the event model on
 * each edit.
 */
package com.obnonor.arex.wizards.event.mco;

import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.utils.IDGenerator;
import com.obnonor.common.utils.SWTUtil;
import com.obnonor.designer.controls.ParameterObject;
import com.obnonor.designer.wizards.event.EventModel;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.w3c.dom.Document;

/**
 * This wizard page lets the user choose the MCO ID and the method that handles the event.
 **/
public class ConfigArexMCOSelectionWizardPage extends WizardPage
{
  private static final String PAGE_NAME = "com.obnonor.arex.wizards.event.mco.ConfigArexMCOSelectionWizardPage";

  private static final String PAGE_DESCRIPTION = "Choose the MCO ID and method that will be used to handle this method.";

  private static final String PAGE_TITLE = "Choose Method";

  private Text mcoIdText;
  
  /**
   * Taken once in the constructor; validatePage checks every new MCO ID against it for uniqueness.
   */
  private Document designerDocument;
  
  /**
   * Lines of the handler's JavaScript file, one entry per line without line terminators; stays
   * empty if the file is missing, inaccessible or fails to read.
   */
  private List contentList = new ArrayList();

  private EventModel eventModel;

  /**
   * Shows the MCO tag the current ID would produce; the ID listener refreshes it on each edit.
   */
  private Label preview;
  
  private Text methodText;
  
  /**
   * True while "Create New Method" is chosen, which is the preselected radio; decides where
   * getMethodName takes its name from.
   */
  private boolean isCreateMethod = true;
  
  /**
   * Handler parameters handed to the method page by the wizard; holds only the single entry added
   * in the constructor.
   */
  private List parameters = new ArrayList();

  public ConfigArexMCOSelectionWizardPage(EventModel model)
  {
    super(PAGE_NAME);
    setTitle(PAGE_TITLE);
    setDescription(PAGE_DESCRIPTION);
    eventModel = model;
    
    parameters.clear();
    // The one parameter is built from the string "event" in all three arguments.
    parameters.add(new ParameterObject("event", "event", "event"));
    

    designerDocument = model.getElementModel().getDesigner().getFileDocument();
    
    try //to load the js file.
    {
      // The path is the project's web application folder joined with the handler's source, e.g.
      // folder WebContent and source js/app.js give WebContent/js/app.js inside the project.
      IPath path = new Path(ObnonorProjectSettings.getInstance(model.getProject()).getWebApplicationFolder());
      path = path.append(model.getHandlerModel().getSource());
      IFile file = model.getProject().getFile(path);
      // A missing or inaccessible file leaves contentList empty instead of failing page creation.
      if (file.exists() && file.isAccessible())
      {
        BufferedReader reader = new BufferedReader(new InputStreamReader(file.getContents()));
        String line;
        while ((line = reader.readLine()) != null)
        {
          contentList.add(line);
        }
        reader.close();
      }
    }
    catch (Exception e)
    {
      // A read failure is only printed, so the page still opens with whatever lines were read.
      e.printStackTrace();
    }
    
  }

  public void createControl(Composite parent)
  {
    // Create a composite for the wizard page
    Composite composite = new Composite(parent, SWT.NONE);
    composite.setLayout(new GridLayout());
    composite.setLayoutData(new GridData(GridData.FILL_BOTH));

    // Sections stack in one column: the MCO ID header, a spacer, then the method choice.
    createMCOIDHeader(composite);
    
    SWTUtil.addSpacer(composite, 2); //add some spacer between the id header and the method name header.
    
    createConfigMethod(composite);

    // set composite as the page control
    setControl(composite);
  }

  protected void createMCOIDHeader(Composite parent)
  {
    Label label = new Label(parent, SWT.LEFT);
    label.setText("Configure the MCO");
    label.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false, 1, 1));
    SWTUtil.setBold(label);

    Composite content = new Composite(parent, SWT.NONE);
    GridLayout layout = new GridLayout(2, false);
    layout.marginWidth = 0;
    layout.marginHeight = 0;
    content.setLayout(layout);
    GridData gridData = new GridData(GridData.FILL, GridData.FILL, true, false, 1,
        1);
    gridData.horizontalIndent = 5;
    content.setLayoutData(gridData);
    
    label = new Label(content, SWT.WRAP);
    label.setText("Choose the id of the MCO tag that will be used to identify this class.");
    label.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false, 2,1));

    Label mcoIDLabel = new Label(content, SWT.NONE);
    mcoIDLabel.setText("MCO ID:");
    
    mcoIdText = new Text(content, SWT.BORDER);
    mcoIdText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    // An ID already on the handler is shown read-only and gets no listener; because the field is
    // disabled, validatePage then skips all three ID checks.
    if (eventModel.getHandlerID() != null && eventModel.getHandlerID().length() != 0)
    {
      mcoIdText.setText(eventModel.getHandlerID());
      mcoIdText.setEnabled(false);
    }
    else
    {
      // For a new ID each edit validates, stores the trimmed text in the event model and refreshes
      // the preview, so the model holds the latest typed ID even while it is invalid.
      mcoIdText.addModifyListener(new ModifyListener()
      {
        public void modifyText(ModifyEvent e)
        {
          validatePage();
          eventModel.setHandlerID(mcoIdText.getText().trim());
          preview.setText("<mco:mco id=\"" + mcoIdText.getText().trim() + "\"/>");
        }
      });
    }
    
    Label previewText = new Label(content, SWT.NONE);
    previewText.setText("MCO Tag Preview:");
    preview = new Label(content, SWT.NONE);
    preview.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    // The first preview uses the untrimmed text; an empty field gives <mco:mco id=""/>.
    preview.setText("<mco:mco id=\"" + mcoIdText.getText() + "\"/>");
  }
  
  protected void createConfigMethod(Composite parent)
  {
    Label label = new Label(parent, SWT.LEFT);
    label.setText("Choose Method");
    label.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false, 1, 1));
    SWTUtil.setBold(label);

    Composite content = new Composite(parent, SWT.NONE);
    GridLayout layout = new GridLayout(1, false);
    layout.marginWidth = 0;
    layout.marginHeight = 0;
    content.setLayout(layout);
    GridData gridData = new GridData(GridData.FILL, GridData.FILL, true, false, 1, 1);
    gridData.horizontalIndent = 5;
    content.setLayoutData(gridData);
    
    label = new Label(content, SWT.WRAP);
    label.setText("Choose the method that will be used to handle the event either by creating a new method or selecting an existing one. " +
    		"The method name and parameters will be configured on the next screen."
    );
    gridData = new GridData(GridData.FILL, GridData.FILL, true, false, 1, 1);
    gridData.widthHint = 300;
    label.setLayoutData(gridData);
    
    //this first radio button will be used to create a new method in the js file.
    Button button = new Button(content, SWT.RADIO);
    // Preselected to match isCreateMethod's initial true and the disabled method field.
    button.setSelection(true);
    button.setText("Create New Method");
    button.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false, 1, 1));
    button.addSelectionListener(new SelectionAdapter()
    {
      public void widgetSelected(SelectionEvent e)
      {
        // Create mode names the method after the event, so the typed name is disabled and drops
        // out of validation.
        methodText.setEnabled(false);
        isCreateMethod = true;
        validatePage();
      }
    });
    button.addMouseListener(new MouseAdapter()
    {
      public void mouseDoubleClick(MouseEvent e)
      {
        // Double-clicking a radio jumps straight to the next page, but only when the page could be
        // flipped anyway.
        if (canFlipToNextPage())
        {
          getWizard().getContainer().showPage(getNextPage());
        }
      }
    });

    
    label = new Label(content, SWT.WRAP);
    label.setText("By choosing \"create new Method\" a new method will be added to the MCO object and configured as the handler.");
    gridData = new GridData(GridData.FILL, GridData.FILL, true, false, 1, 1);
    gridData.horizontalIndent = 10; //indent a bit more than the corresponding radio button
    gridData.widthHint = 300;
    label.setLayoutData(gridData);

    
    //this second radio button will be used to reuse an existing method in the js file.
    button = new Button(content, SWT.RADIO);
    button.setText("Use Existing Method");
    button.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false, 1, 1));
    button.addSelectionListener(new SelectionAdapter()
    {
      public void widgetSelected(SelectionEvent e)
      {
        // Existing mode needs a typed name, so enabling the field brings it under validatePage's
        // name checks.
        methodText.setEnabled(true);
        isCreateMethod = false;
        validatePage();
      }
    });
    button.addMouseListener(new MouseAdapter()
    {
      public void mouseDoubleClick(MouseEvent e)
      {
        if (canFlipToNextPage())
        {
          getWizard().getContainer().showPage(getNextPage());
        }
      }
    });

    label = new Label(content, SWT.WRAP);
    label.setText("By choosing \"use existing method\" the method name specified will not be created in the JavaScript file. Select this option if you know the name of an existing"
      + " JavaScript method that should be called.");
    gridData = new GridData(GridData.FILL, GridData.FILL, true, false, 1, 1);
    gridData.horizontalIndent = 10; //indent a bit more than the corresponding radio button
    gridData.widthHint = 300;
    label.setLayoutData(gridData);

    //add the method textbox.
    label = new Label(content, SWT.NONE);
    label.setText("Method Name");
    gridData = new GridData(GridData.FILL, GridData.FILL, true, false, 1, 1);
    gridData.horizontalIndent = 10; //indent a bit more than the corresponding radio button
    label.setLayoutData(gridData);

    methodText = new Text(content, SWT.BORDER);
    // Starts disabled because "Create New Method" is selected first.
    methodText.setEnabled(false);
    gridData = new GridData(GridData.FILL_HORIZONTAL);
    gridData.horizontalIndent = 10;
    methodText.setLayoutData(gridData);
    methodText.addModifyListener(new ModifyListener()
    {
      public void modifyText(ModifyEvent e)
      {
        validatePage();
      }
    });
    
  }

  /**
   * @see WizardPage#setVisible(boolean)
   */
  public void setVisible(boolean visible)
  {
    super.setVisible(visible);
    if (visible)
    {
      // Revalidate each time the page is shown, so the message and completeness match the current
      // fields.
      validatePage();
    }
  }

  /**
   * Validates the MCO ID and the method name and updates the page state.
   */
  protected void validatePage()
  {
    // Checks run in order and stop at the first failure: empty ID, ID rejected by
    // isValidStringValue, ID already in the designer document, then empty or rejected method name;
    // disabled fields skip their checks. For example ID "a b" reports the whitespace error and
    // never reaches the uniqueness check.
    String id = this.mcoIdText.getText();
    if (mcoIdText.getEnabled() && (id == null || id.trim().length() == 0))
    {
      setErrorMessage("Please specify a MCO ID");
      setPageComplete(false);
    }
    else
      if (mcoIdText.getEnabled() && !IDGenerator.isValidStringValue(id))
      {
        setErrorMessage("ID '" + id + "' is not a valid string, contains invalid white space.");
        setPageComplete(false);
      }
      else
        if (mcoIdText.getEnabled() && !IDGenerator.isValidID(id, designerDocument))
        {
          setErrorMessage("ID '" + id + "' is already defined, please specify different id.");
          setPageComplete(false);
        }
        else if (methodText.getEnabled() && methodText.getText().trim().length() == 0)
        {
          setErrorMessage("Please specify a valid method name.");
          setPageComplete(false);
        }
        else if (methodText.getEnabled() && !IDGenerator.isValidStringValue(methodText.getText()))
        {
          setErrorMessage("'" + methodText.getText() + "' is not a valid method name, please specify a valid method name.");
          setPageComplete(false);
        }

        else
        {
          // Only when every enabled field passes is the message cleared and the page marked
          // complete.
          setErrorMessage(null);
          setPageComplete(true);
        }
  }
  
  protected String getMethodName()
  {
    // In create mode the name is the event from the model; otherwise it is the trimmed typed name.
    if (isCreateMethod)
    {
      return eventModel.getEvent();
    }
    else
    {
      return methodText.getText().trim();
    }
  }

  public boolean isCreateMethod()
  {
    return isCreateMethod;
  }
  
  public List getParameters()
  {
    // Returns the field itself, so the caller receives this same list object.
    return parameters;
  }
}
