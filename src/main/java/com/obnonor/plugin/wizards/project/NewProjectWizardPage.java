package com.obnonor.plugin.wizards.project;

import com.obnonor.common.utils.ObnonorPreferences;
import com.obnonor.common.utils.StringUtil;

import java.io.File;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

/**
 * Page for the project name and contents directory. By default the directory follows the name as
 * <platform directory>webapps/<name>.
 */
public class NewProjectWizardPage extends WizardPage
{
   /**
    * While true, the location field is disabled and recomputed from the name on every edit.
    */
   private boolean useDefaults = true;

   private String initialProjectFieldValue;

   private String initialLocationFieldValue;

   /**
    * Holds the last custom location, so unchecking "Use default" restores it instead of the
    * derived default.
    */
   private String customLocationFieldValue;

   // input field
   private Text projectNameField;

   private Text locationPathField;

   private Label locationLabel;

   private Button browseButton;

   /**
    * The location is recomputed before validating, so validation sees the location that matches
    * the new name.
    */
   private Listener nameModifyListener = new Listener()
   {
      public void handleEvent(Event e)
      {
         setLocationForSelection();
         setPageComplete(validatePage());
      }
   };

   private Listener locationModifyListener = new Listener()
   {
      public void handleEvent(Event e)
      {
         setPageComplete(validatePage());
      }
   };

   public NewProjectWizardPage(String pageName)
   {
      super(pageName);
      // The page stays incomplete until createControl runs the first validation.
      setPageComplete(false);
      customLocationFieldValue = "";
   }

   /**
    * (non-Javadoc) Method declared on IDialogPage.
    */

   public void createControl(Composite parent)
   {
      Composite composite = new Composite(parent, SWT.NULL);
      composite.setFont(parent.getFont());

      initializeDialogUnits(parent);

      GridLayout layout = new GridLayout();
      composite.setLayout(layout);

      GridData data = new GridData(GridData.FILL_BOTH);

      composite.setLayoutData(data);

      // project name specification group
      createProjectNameGroup(composite);

      // project location entry field
      createProjectLocationGroup(composite);

      // Validation sets the completion state. The messages are then cleared so the page first
      // shows its description and not a "must be specified" prompt.
      setPageComplete(validatePage());
      // Show description on opening
      setErrorMessage(null);

      setMessage(null);

      setControl(composite);
   }

   /**
    * Creates the project location specification controls.
    * 
    * @param parent the parent composite
    */

   private final void createProjectLocationGroup(Composite parent)
   {
      Font font = parent.getFont();

      Group group = new Group(parent, SWT.NONE);

      GridLayout layout = new GridLayout();

      layout.numColumns = 3;

      group.setLayout(layout);

      GridData data = new GridData(GridData.FILL_HORIZONTAL);

      group.setLayoutData(data);

      group.setFont(font);

      group.setText("Project contents");

      // container selection group
      final Button useDefaultsButton = new Button(group, SWT.CHECK | SWT.RIGHT);

      useDefaultsButton.setText("Use &default");

      useDefaultsButton.setSelection(useDefaults);

      useDefaultsButton.setFont(font);

      data = new GridData();

      data.horizontalSpan = 3;

      useDefaultsButton.setLayoutData(data);

      // The location controls start enabled only when defaults are off.
      createUserSpecifiedProjectLocationGroup(group, !useDefaults);

      useDefaultsButton.addSelectionListener(new SelectionAdapter()
      {
         public void widgetSelected(SelectionEvent event)
         {
            useDefaults = useDefaultsButton.getSelection();

            browseButton.setEnabled(!useDefaults);

            locationPathField.setEnabled(!useDefaults);

            locationLabel.setEnabled(!useDefaults);

            // Switching to defaults saves the typed location and then overwrites the field.
            // Switching back restores the saved one.
            if (useDefaults)
            {
               customLocationFieldValue = locationPathField.getText();

               setLocationForSelection();
            } else
            {
               locationPathField.setText(customLocationFieldValue);
            }
         }
      });
   }

   /**
    * Creates the project name specification controls.
    */

   private final void createProjectNameGroup(Composite parent)
   {
      // project specification group

      Composite nameComponent = new Composite(parent, SWT.NONE);

      GridLayout layout = new GridLayout();

      layout.numColumns = 2;

      nameComponent.setLayout(layout);

      GridData nameData = new GridData(GridData.FILL_HORIZONTAL);

      nameComponent.setLayoutData(nameData);

      Label label = new Label(nameComponent, SWT.NONE);

      label.setText("&Project name");

      label.setFont(parent.getFont());

      // new project name entry field

      projectNameField = new Text(nameComponent, SWT.BORDER);

      GridData data = new GridData(GridData.FILL_HORIZONTAL);

      data.widthHint = SIZING_TEXT_FIELD_WIDTH;

      projectNameField.setLayoutData(data);

      projectNameField.setFont(parent.getFont());

      if (initialProjectFieldValue != null)
      {
         projectNameField.setText(initialProjectFieldValue);
      }

      projectNameField.addListener(SWT.Modify, nameModifyListener);
   }

   /**
    * Creates the project location specification controls.
    * 
    * @param projectGroup the parent composite
    */

   private void createUserSpecifiedProjectLocationGroup(Composite projectGroup, boolean enabled)
   {
      Font font = projectGroup.getFont();

      locationLabel = new Label(projectGroup, SWT.NONE);

      locationLabel.setText("Directory");

      locationLabel.setEnabled(enabled);

      locationLabel.setFont(font);

      // project location entry field
      locationPathField = new Text(projectGroup, SWT.BORDER);

      GridData data = new GridData(GridData.FILL_HORIZONTAL);

      data.widthHint = SIZING_TEXT_FIELD_WIDTH;

      locationPathField.setLayoutData(data);

      locationPathField.setEnabled(enabled);

      locationPathField.setFont(font);

      // browse button
      browseButton = new Button(projectGroup, SWT.PUSH);

      browseButton.setText("Browse...");

      browseButton.addSelectionListener(new SelectionAdapter()
      {
         public void widgetSelected(SelectionEvent event)
         {
            handleLocationBrowseButtonPressed();
         }
      });

      browseButton.setEnabled(enabled);

      browseButton.setFont(font);

      setButtonLayoutData(browseButton);

      // The initial location exists only when setInitialProjectName received a non-null name.
      // Otherwise the field starts at the workspace location.
      if (initialLocationFieldValue == null)
      {
         locationPathField.setText(Platform.getLocation().toOSString());
      } else
      {
         locationPathField.setText(initialLocationFieldValue);
      }

      locationPathField.addListener(SWT.Modify, locationModifyListener);
   }

   /**
    * Returns the current project location path as entered by the user, or its anticipated initial value. Note that if the default has been
    * returned the path in a project description with default location will be the default and not the value returned by this method.
    * 
    * @return the project location path or its anticipated initial value.
    */

   public IPath getLocationPath()
   {
      return new Path(getProjectLocationFieldValue());
   }

   /**
    * Creates a project resource handle for the current project name field value. The project handle is created relative to the workspace root.
    * <p>
    * This method does not create the project resource; this is the responsibility of <code>IProject::create</code> invoked by the new project
    * resource wizard.
    * </p>
    * 
    * @return the new project resource handle
    */

   public IProject getProjectHandle()
   {
      return ResourcesPlugin.getWorkspace().getRoot().getProject(getProjectName());
   }

   /**
    * Returns the current project name as entered by the user, or its anticipated initial value.
    * 
    * @return the project name, its anticipated initial value, or <code>null</code> if no project name is known
    */

   public String getProjectName()
   {
      // Before createControl this returns the initial value, which may be null.
      if (projectNameField == null)
      {
         return initialProjectFieldValue;
      }

      return getProjectNameFieldValue();
   }

   /**
    * Returns the value of the project name field with leading and trailing spaces removed.
    * 
    * @return the project name in the field
    */

   private String getProjectNameFieldValue()
   {
      if (projectNameField == null)
      {
         return "";
      }

      return projectNameField.getText().trim();
   }

   /**
    * Returns the value of the project location field with leading and trailing spaces removed.
    * 
    * @return the project location directory in the field
    */

   private String getProjectLocationFieldValue()
   {
      if (locationPathField == null)
      {
         return "";
      }

      return locationPathField.getText().trim();
   }

   /**
    * Open an appropriate directory browser
    */

   private void handleLocationBrowseButtonPressed()
   {
      DirectoryDialog dialog = new DirectoryDialog(locationPathField.getShell());

      dialog.setMessage("Select the project contents directory.");

      String dirName = getProjectLocationFieldValue();

      // The dialog starts in the current directory only if that directory exists.
      if (!dirName.equals("") && new File(dirName).exists())
      {
         dialog.setFilterPath(new Path(dirName).toOSString());
      }

      String selectedDirectory = dialog.open();

      // A null result means the dialog was cancelled, and the field is left unchanged.
      if (selectedDirectory != null)
      {
         customLocationFieldValue = selectedDirectory;

         locationPathField.setText(customLocationFieldValue);
      }
   }

   /*
    * (non-Javadoc)
    * 
    * @see org.eclipse.ui.dialogs.WizardNewProjectCreationPage#setInitialProjectName(java.lang.String) api method to initialize the initial
    * name of project.
    */

   public void setInitialProjectName(String name)
   {
      // A null name clears the initial name but keeps any initial location computed earlier.
      if (name == null)
      {
         initialProjectFieldValue = null;
      } else
      {
         initialProjectFieldValue = name.trim();
         initialLocationFieldValue = getDefaultLocationForName(initialProjectFieldValue);
      }
   }

   /**
    * Update the location for a valid selection
    */

   private void setLocationForSelection()
   {
      if (useDefaults)
      {
         locationPathField.setText(getDefaultLocationForName(getProjectNameFieldValue()));
      }
   }

   /**
    * The parameter is the project name. "webapps" is appended with no separator, so the platform
    * directory must end with one. For example, "C:/obnonor/" with "demo" gives
    * "C:/obnonor/webapps/demo".
    */
   private String getDefaultLocationForName(String String)
   {
      // Determine the location of the platform
      String platformDir = ObnonorPreferences.getPlatformDirectory();

      platformDir += "webapps";

      return new Path(platformDir).append(String).toOSString();
   }

   /**
    * Returns whether the information in this page is complete.
    * 
    * @return complete message.
    */

   protected boolean validatePage()
   {
      // Checks run in order and stop at the first failure. An empty name or empty location only
      // shows a prompt, not an error.
      String projectFieldContents = getProjectNameFieldValue();

      if (projectFieldContents.equals(""))
      { //$NON-NLS-1$
         setErrorMessage(null);

         setMessage("Project name must be specified.");

         return false;
      }

      // Check to see if it has any invalid characters.

      IStatus tmpStatus;

      tmpStatus = StringUtil.validateContextName(projectFieldContents, false);
      if (tmpStatus != null && !tmpStatus.isOK())
      {
         setErrorMessage(tmpStatus.getMessage());

         return false;
      }

      String locationFieldContents = getProjectLocationFieldValue();

      if (locationFieldContents.equals(""))
      { //$NON-NLS-1$
         setErrorMessage(null);

         setMessage("Project contents directory must be specified.");

         return false;
      }

      IPath path = new Path("");

      // Rejects text that cannot form a path at all, before any location rules are checked.
      if (!path.isValidPath(locationFieldContents))
      {
         setErrorMessage(locationFieldContents + " is not a valid directory. The " + "location is relative to undefined path variable \""
                               + locationFieldContents + "\"");

         return false;
      }

      // A custom location at or under the workspace root is rejected. The default location is
      // exempt from this check.
      if (!useDefaults)
      {
         IPath tmpPath = new Path(locationFieldContents);

         if (Platform.getLocation().isPrefixOf(tmpPath))
         {
            setErrorMessage("The project contents directory overlaps with an existing directory..");

            return false;
         }
      }

      if (getProjectHandle().exists())
      {
         setErrorMessage("A project with that name already exists in the workspace.");

         return false;
      }

      setErrorMessage(null);

      setMessage(null);

      return true;
   }

   private static final int SIZING_TEXT_FIELD_WIDTH = 250;

   /*
    * (non-Javadoc)
    * 
    * @see org.eclipse.jface.dialogs.IDialogPage#setVisible(boolean)
    */

   public void setVisible(boolean visible)
   {
      super.setVisible(visible);

      if (visible)
      {
         // Requires createControl to have run first, because projectNameField is created there.
         projectNameField.setFocus();
      }
   }

   /**
    * Returns a boolean indicating whether the ContainerGroup is using the default values.
    * 
    * @return boolean <code>true</code> if the ContainerGroup is using the default values. <code>false</code> if the container group is not
    *         using the default values.
    */

   public boolean useDefaults()
   {
      return useDefaults;
   }
}
