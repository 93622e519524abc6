/*
 * Collects a type, id and source for a new data element under the designer's root and creates that
 * element when OK is pressed. The constructor picks a schema parser from the project's UI syntax.
 * createDialogArea builds the fields, an arrow-button menu whose actions fill the source field by
 * creating or choosing MCOs and files, and an advanced panel rebuilt from the schema attributes of
 * the selected type. Every edit calls validateForm, and the overridden setErrorMessage enables OK
 * only when the id is non-blank and not already used. okPressed reads the selected type, the
 * source and the advanced controls through attributeToControl, creates the element, fires the
 * added event and marks the editor dirty.
 */
package com.obnonor.data.dialogs;

import com.obnonor.common.natures.ObnonorProject;
import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.schemas.SchemaManager;
import com.obnonor.common.utils.FileUtil;
import com.obnonor.common.utils.IDEHelper;
import com.obnonor.common.utils.SafeMessageDialog;
import com.obnonor.common.utils.StringUtil;
import com.obnonor.common.wizards.FileDialogWizard;
import com.obnonor.common.xml.SchemaParser;
import com.obnonor.common.xml.UISyntaxType;
import com.obnonor.data.utils.DataComponentInjector;
import com.obnonor.data.utils.DataUtil;
import com.obnonor.designer.utils.DesignerIDEHelper;
import com.obnonor.designer.views.ObnonorVisualEditor;
import com.obnonor.designer.wizards.ajax.mco.ArexNoParamMCOWizard;
import com.obnonor.designer.wizards.project.NewJspWizard;
import com.obnonor.designer.wizards.project.NewMCOWizard;
import com.obnonor.designer.wizards.project.NewXulFileWizard;
import com.obnonor.visualeditor.element.ElementModel;

import java.io.ByteArrayInputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.emf.common.util.EList;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.xsd.XSDAttributeUse;

public class CreateDataSourceDialog extends TitleAreaDialog { 

  private static final String TITLE   = "Create Data Source";
  private static final String MESSAGE = "Use the fields below to define the properties of the data source.";

  private Text _dataSourceName     = null;
  private Text _sourceUrl          = null;
  private TableViewer   _dataSourceType = null;
  private ElementModel  _elementModel   = null;
  /**
   * Default table row; initialize falls back to row 0 when this value is not one of the listed
   * types.
   */
  private String        _defaultType    = "documentDataSource";
  /**
   * Written into the source field by initialize, which fires its modify listener and so
   * revalidates.
   */
  private String        _defaultUrl     = "";

  /**
   * Loaded in createDialogArea and set to null when the bundle is missing; supplies the
   * stubJSPFile and getDataMethod templates.
   */
  private ResourceBundle  _resourceBundle  = null;

      /**
       * Substituted into both MessageFormat templates, as the second argument of stubJSPFile and
       * the only argument of getDataMethod.
       */
      protected String _className = "Object";

    /**
     * First argument of the stubJSPFile template and the extra import given to the Java MCO
     * wizard.
     */
    protected String _fullPackageName  = "";
    /**
     * Set together with _mcoClassName from the Java MCO wizard's full class name.
     */
    protected String _mcoFullPackageName = "";
    protected String _mcoClassName    = "";
    protected String _mcoID    = "";
    /**
     * Read only in initialize, so it must be set before the dialog opens; when true, the MCO tag
     * id prompt appears as soon as the dialog area is built, using _mcoClassName.
     */
    protected boolean _createMcoTagOnInitialize = false;
    
    /**
     * Chosen in the constructor; gives the attribute uses for each element type, and both readers
     * guard against null.
     */
    private SchemaParser schemaParser= null;

  /**
   * Attribute name to its label in the advanced panel; disposed and cleared on each rebuild.
   */
  private Map<String, Control>        attributeToLabel   = new HashMap<String, Control>();
  /**
   * Attribute name to its input control, plus name + "Button" keys for browse buttons, so those
   * buttons are also disposed on rebuild.
   */
  private Map<String, Control>        attributeToControl = new HashMap<String, Control>();
  
  /**
   * Set by okPressed; stays null if the dialog is cancelled.
   */
  private ElementModel createdDataSource;

  /**
   * Constructs a new CreateDataSourceDialog with the given parent, and element model to use.
   *
   * @param parent  Parent Shell object
   * @param model   ElementModel of the DataManager we are creating a data source for
   */
  public CreateDataSourceDialog(Shell parent, ElementModel model) {
    super(parent);
    _elementModel = model;
    
    // The project comes from the designer of the given model, not from the active project used by
    // the menu actions.
    IProject project = _elementModel.getDesigner().getProject();
    // Any project that does not use NXML syntax uses the openxal data schema. Only NXML projects
    // use the obnonor data schema.
    if (ObnonorProjectSettings.getProjectUiSyntaxType(project) != UISyntaxType.NXML) {
    	schemaParser = SchemaManager.getSchemaRepository(project).getSchemaParser("http://openxal.org/core/data");
    } else {
    	schemaParser = SchemaManager.getSchemaRepository(project).getSchemaParser("http://obnonor.com/data");
    }
  }

  /**
   * Constructs a new CreateDataSourceDialog with the given parent, parent element model, and
   * element type and url to prefill
   *
   * @param parent  Parent Shell object
   * @param model   ElementModel of the DataManager we are creating a data source for
   * @param defaultType  Default type to prefill
   * @param defaultUrl  Default url to prefill
   */
  public CreateDataSourceDialog(Shell           parent,
                                ElementModel    model,
                                String          defaultType,
                                String          defaultUrl) {
    // The schema parser is chosen first; the defaults then replace the field initialisers before
    // createDialogArea reads them in initialize.
    this(parent, model);
    _defaultType = defaultType;
    _defaultUrl  = defaultUrl;
  }


  /**
   * Creates our dialog area
   *
   * @param parent  Parent Composite object
   * @return Created Control object
   */
  protected Control createDialogArea(Composite parent) {

    // Get our resource bundle for names and pieces of code
    try {
      // Looked up each time the dialog area is created; the catch leaves the field null when the
      // bundle is absent.
      _resourceBundle  = ResourceBundle.getBundle("com.obnonor.data.wizards.StubJSPProperties");
    } catch (MissingResourceException ex) {
      // Bundle not found
      _resourceBundle = null;
    }

    // Setup initial dialog settings
    setTitle(TITLE);

    // Create top level composite
    Composite composite = new Composite(parent, SWT.NONE);

    // Two equal-width columns, label on the left and input on the right; widgets meant to cover a
    // whole row set horizontalSpan to 2.
    GridLayout layout = new GridLayout(2, true);
    layout.marginHeight = 10;
    layout.marginWidth  = 10;
    composite.setLayout(layout);
    composite.setLayoutData(new GridData(GridData.FILL_BOTH));

    Label label = new Label(composite, SWT.NONE);
    label.setText("Element Type:");
    label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

    // The data source types to choose from
    _dataSourceType = new TableViewer(composite, SWT.BORDER | SWT.SINGLE | SWT.READ_ONLY);
    _dataSourceType.setContentProvider(new ArrayContentProvider());
    // Rows are the plain type strings set by initialize, shown as-is with no icon.
    _dataSourceType.setLabelProvider(new LabelProvider() {

        public String getText(Object element) {
          return (String)element;
        }

        public Image getImage(Object element) {
          return null;
        }

      });
    // Grabs extra width but not extra height, so the table keeps its preferred height.
    _dataSourceType.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

    // Setup our name section
    label = new Label(composite, SWT.NONE);
    label.setText("ID:");
    label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

    _dataSourceName = new Text(composite, SWT.BORDER);
    GridData gridData1 = new GridData(GridData.FILL_HORIZONTAL);
    _dataSourceName.setLayoutData(gridData1);
    // Revalidates on every keystroke so the OK button tracks whether the id is usable.
    _dataSourceName.addModifyListener( new ModifyListener() {
         public void modifyText(ModifyEvent event) {
           validateForm();
         }
      });


    // Div our selection out of MCOs and JSPs
      
    label = new Label(composite, SWT.NONE);
    label.setText("Source:");
    label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

    Composite choiceComposite = new Composite(composite, SWT.NONE);
    // Two columns so the source text and the arrow button share one row.
    GridLayout layout1 = new GridLayout(2, false);
    layout1.marginWidth    = 0;
    choiceComposite.setLayout(layout1);
    choiceComposite.setLayoutData(new GridData(GridData.FILL_BOTH));

    _sourceUrl = new Text(choiceComposite, SWT.BORDER);
    GridData gridData2 = new GridData(GridData.FILL_HORIZONTAL);
    _sourceUrl.setLayoutData(gridData2);
    _sourceUrl.addModifyListener( new ModifyListener() {
        public void modifyText(ModifyEvent event) {
          validateForm();
        }
      });

    // Each click builds a new popup menu with four actions and shows it at the mouse pointer.
    Button createButton = new Button(choiceComposite, SWT.ARROW);
    createButton.addSelectionListener(new SelectionListener() {

    public void widgetSelected(SelectionEvent event) {
      final MenuManager menuMgr = new MenuManager();
      Control control = (Control)event.getSource();
      menuMgr.createContextMenu(control);
      // The menu is placed at the pointer's display coordinates rather than under the button.
      Point pt = Display.getCurrent().getCursorLocation();
      menuMgr.getMenu().setLocation(pt.x, pt.y);
      menuMgr.add(new Action("Create MCO ...") {
         public void run() {
           IProject project = IDEHelper.getActiveProject();
           // Java platform and toolkit projects get a generated Java MCO class; any other project
           // goes through the Ajax MCO wizard.
           if (ObnonorProject.isJavaPlatformProject(project) || ObnonorProject.isJavaToolkitProject(project)) {
             createJavaMcoClassAndTag();
           } else{
             createAjaxMcoAndTag();
           }
           

         }
       });
      
      menuMgr.add(new Action("Create JSP Stub File...") {
          public void run() {
            IProject project = IDEHelper.getActiveProject();

            NewJspWizard myWizard = new NewJspWizard();
            myWizard.init(PlatformUI.getWorkbench(), new StructuredSelection(project));
            // The new file is not opened, because its contents are replaced right after the wizard
            // finishes.
            myWizard.setOpenFileInEditor(false);
            WizardDialog dialog = new WizardDialog(
                PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), myWizard);

            if (dialog.open() == Window.OK) {
              // The stub template is filled with _fullPackageName and _className and written as
              // UTF-8 bytes.
              IFile file = myWizard.getNewFile();

              // Get our stub JSP method template
              String stubJSP = new MessageFormat(_resourceBundle.getString("stubJSPFile")).format(new String[] {
                    _fullPackageName,
                    _className
                  });

              // Put our stub JSP file into the created file
              try {
                  // force true writes even if the resource is out of sync with the file system;
                  // keepHistory true keeps the old contents in local history.
                  file.setContents(new ByteArrayInputStream(StringUtil.changeToUTF8Bytes(stubJSP)),
                                   true, true, new NullProgressMonitor());
              } catch (CoreException e) {
					// A write failure is only printed; the source field is still set to the new
					// file below.
					e.printStackTrace();
              }
              // The source becomes the file's path as returned by FileUtil's app-relative
              // conversion.
              _sourceUrl.setText(FileUtil.convertFileToAppRelativeString(file));
            }
            // Runs whether the wizard finished or was cancelled.
            validateForm();
          }
        });
      menuMgr.add(new Action("Create File...") {
          public void run() {
            IProject project = IDEHelper.getActiveProject();

            NewXulFileWizard myWizard = new NewXulFileWizard();
            myWizard.init(PlatformUI.getWorkbench(), new StructuredSelection(project));
            myWizard.setOpenFileInEditor(false);
            WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench()
			        .getActiveWorkbenchWindow().getShell(), myWizard);

            if (dialog.open() == Window.OK) {
              IFile file = myWizard.getNewFile();

              _sourceUrl.setText(FileUtil.convertFileToAppRelativeString(file));
            }
            validateForm();
          }
        });
        
      menuMgr.add(new Action("Choose MCO...") {
        public void run() {
        IProject project = IDEHelper.getActiveProject();

        SelectMCODialog dialog = new SelectMCODialog(Display.getCurrent().getActiveShell(), project);

        if (dialog.open() == Window.OK) {

          // Point the source at the chosen mco
          _sourceUrl.setText("mco" + _elementModel.getDesigner().getTagDelimiter() + dialog.getMcoID());
        }
        validateForm();
        }
       });

      menuMgr.add(new Action("Choose File...") {
       public void run() {
         IProject project = IDEHelper.getActiveProject();

         // Choose a file
         String url = FileDialogWizard.chooseFile(null,
                                                  project,
                                                  false,
                                                  false);

         // The chooser's result is written straight into the source field.
         _sourceUrl.setText(url);
         validateForm();
       }
      });

      // Shown only after all four actions are added, so the menu is complete when it appears.
      menuMgr.getMenu().setVisible(true);
}


    public void widgetDefaultSelected(SelectionEvent event) {
    }

  });

    Button adv = new Button(composite, SWT.PUSH);  
    adv.setText("<<Advanced");
    GridData buttonGridData = new GridData();
    buttonGridData.horizontalSpan = 2;
    adv.setLayoutData(buttonGridData);
    
    // Intialize our data sources in the list
    initialize();
    // Built after initialize so a type row is already selected when updateDialogArea reads it;
    // three columns hold label, field and an optional "..." button.
    final Composite advancedPanel = new Composite(composite, SWT.NONE);
    advancedPanel.setLayout(new GridLayout(3, false));
    GridData gd = new GridData(GridData.FILL_BOTH);
    gd.horizontalSpan = 2;
    advancedPanel.setLayoutData(gd);
    // Builds the controls for the default selected type.
    updateDialogArea(advancedPanel);
    
    label = new Label(composite, SWT.NULL);
    label.setText("Description");
    gd = new GridData(GridData.FILL_HORIZONTAL);
    gd.horizontalSpan = 2;
    label.setLayoutData(gd);
    
    // Fixed read-only text; nothing in the dialog changes it.
    Text desc = new Text(composite, SWT.MULTI | SWT.WRAP | SWT.READ_ONLY | SWT.BORDER);
    gd = new GridData(GridData.FILL_HORIZONTAL);
    gd.horizontalSpan = 2;
    desc.setLayoutData(gd);
    desc.setText("Data source description");
    

    // Changing the type rebuilds the advanced panel and resizes the shell by the change in
    // preferred height.
    _dataSourceType.getTable().addSelectionListener(new SelectionListener(){

    public void widgetSelected(SelectionEvent event) {
    	validateForm();
    	Point size = CreateDataSourceDialog.this.getShell().getSize();
    	
    	// Preferred sizes before and after the rebuild are compared so only the height difference
    	// is applied.
    	Point before = CreateDataSourceDialog.this.getShell().computeSize(SWT.DEFAULT, SWT.DEFAULT);
    	updateDialogArea(advancedPanel);
    	Point after = CreateDataSourceDialog.this.getShell().computeSize(SWT.DEFAULT, SWT.DEFAULT);
    	
    	// Same preferred height: the new controls only need laying out, and the shell keeps its
    	// size.
    	if(after.y == before.y){
    		// size has not changed, just layout
    		CreateDataSourceDialog.this.getShell().layout(true, true);
    	}else{
    		// Width is kept; for example a 500x400 shell whose preferred height goes from 300 to
    		// 360 becomes 500x460.
    		CreateDataSourceDialog.this.getShell().setSize(new Point( size.x, size.y+(after.y-before.y)));
    	}

    
    }

    public void widgetDefaultSelected(SelectionEvent event) {
    }

  });
    return composite;
  }


  /**
   * Initialize our data members
   */
  private void initialize() {
    // Only these two types are offered, in this order as table rows.
    List<String> list = new ArrayList<String>();
    list.add("documentDataSource");
    list.add("objectDataSource");

    _dataSourceType.setInput(list);
    int defaultIndex = list.indexOf(_defaultType);
    // indexOf returns -1 for an unknown default, so row 0 (documentDataSource) is selected.
    _dataSourceType.getTable().select(defaultIndex >= 0 ? defaultIndex : 0);

    _sourceUrl.setText(_defaultUrl);

    // Runs before the button bar exists, so the error for an empty id is shown but the OK button
    // is not touched yet.
    validateForm();
    // create the MCO tag
    if (_createMcoTagOnInitialize) createMcoTag(DesignerIDEHelper.getActiveObnonorVisualEditor());
  }


  /**
   * Validates out form
   */
  private void validateForm() {
    // On failure validateName has already set the message, which disables OK; only success clears
    // it here.
    if (validateName())    setErrorMessage(null);
  }


  /**
   * Validate data source id
   *
   * @return Whether id is valid
   */
  private boolean validateName() {
    String datasource = _dataSourceName.getText();
    // A blank or whitespace-only id is rejected.
    if (datasource == null || datasource.trim().length() == 0) {
      setErrorMessage("Please fill in a valid data source id.");
      return false;
    }
    
    // The duplicate check uses the trimmed id, while okPressed writes the text as typed.
    if (!isValidDatasourceId(datasource.trim())) {
        setErrorMessage("Data source id already exists!");
        return false;      
    }

    return true;
  }


  /**
   * The OK button was selected.  Creates the data source element with the entered id, source
   * and advanced attributes.
   */
  protected void okPressed() {

    // Uses the row picked in the type table; initialize() always selects a row and the table is
    // SWT.SINGLE, so getSelection()[0] has an entry unless the user has cleared the selection.
    int insertPos = DataComponentInjector.getInsertIndex(_dataSourceType.getTable().getSelection()[0].getText(),
    		_elementModel.getDesigner().getRootElement().getFileElement());
    
    // The element name is the selected type, created with the data namespace and "data" prefix
    // under the root at the index DataComponentInjector computes for that type.
    createdDataSource = _elementModel.getDesigner().createElementModel(_dataSourceType.getTable().getSelection()[0].getText(), DataUtil.getDataNamespace(_elementModel), "data", _elementModel.getDesigner().getRootElement(), insertPos);
    createdDataSource.setAttribute("id", _dataSourceName.getText());
    createdDataSource.setAttribute("source", _sourceUrl.getText());
    // Attributes are read again from the schema for the selected type, in schema order, matching
    // the controls built by updateDialogArea.
    EList properties = schemaParser != null ? schemaParser.getProperties(_dataSourceType.getTable().getSelection()[0].getText()) : null;
  	for (int i=0;properties != null && i<properties.size();i++) {
  		String name = ((XSDAttributeUse) properties.get(i)).getAttributeDeclaration().getName();
  		// id and source were set above; class has no control, so these three are skipped.
  		if (name.equals("id") || name.equals("source")|| name.equals("class")) continue;
  		// Lookup is by attribute name, so the name + "Button" entries are never read here.
  		Control c = attributeToControl.get(name);
  		if (c != null) {
  	    	String value = null;
  	    	if (c instanceof Text) {
  	    		value = ((Text) c).getText();
  	    	} else if (c instanceof Combo){
  	    		value = ((Combo) c).getText();
  	    	}
  	    	// Empty text, including the blank combo entry, leaves the attribute unset.
  	    	if (value != null && value.length() > 0) createdDataSource.setAttribute(name, value);
  	    	
  		}
  	}


   
    
    
    // Fired after all attributes are set, so listeners see the complete element.
    _elementModel.getDesigner().fireElementAdded(createdDataSource,
                                                 _elementModel.getDesigner().getRootElement());
    // Marks the editor dirty; the new element is not saved here.
    DesignerIDEHelper.getEditorForDesigner(_elementModel.getDesigner()).updateIsDirty();
    
    // Closes the dialog with the OK return code.
    super.okPressed();
  }


  /**
   * Configures our main shell object and gives us our window title
   *
   * @param shell  Shell object for our dialog area
   */
  protected void configureShell(Shell shell) {
    super.configureShell(shell);
    // The window title matches the title-area heading set in createDialogArea.
    shell.setText(TITLE);
  }


  /**
   * Creates our lower button bar for the ok, cancel, etc.  buttons
   *
   * @param parent  Composite parent object of the button bar
   * @return Button bar Control object
   */
  protected Control createButtonBar(Composite parent) {
    Control buttonBar = super.createButtonBar(parent);
    // Any validation before this point ran with no OK button, so OK starts disabled and is enabled
    // by the next validateForm that passes.
    getButton(IDialogConstants.OK_ID).setEnabled(false);
    setMessage(MESSAGE);
    return buttonBar;
  }


  /**
   * Set an error message and update our ok button (dis|en)ability accordingly
   *
   * @param errorMessage  Error string to set
   */
  public void setErrorMessage(String errorMessage) {
    // OK is enabled exactly when the message is null; the null check covers calls made before the
    // button bar is created.
    super.setErrorMessage(errorMessage);

    // Enable our Ok button
    if (getButton(IDialogConstants.OK_ID) != null)
      getButton(IDialogConstants.OK_ID).setEnabled(errorMessage == null);
  }
  
  /**
   * Runs the Java MCO wizard with an extra data method filled from _className and an import of
   * _fullPackageName, then asks for a tag id if the wizard finished.
   */
  public void createJavaMcoClassAndTag(){
      IProject project = IDEHelper.getActiveProject();
      StructuredSelection selection = new StructuredSelection(project);
      // Captured before the wizard runs, since the wizard is set to open the new class in an
      // editor.
      ObnonorVisualEditor editor = DesignerIDEHelper.getActiveObnonorVisualEditor();

      // Popup a new wizard
      NewMCOWizard myWizard = new NewMCOWizard();
      String getDataMethod = new MessageFormat(_resourceBundle.getString("getDataMethod")).format(new String[] {
          _className
        });
      myWizard.addAdditionalMethods(new String[] {getDataMethod});
      myWizard.addAdditionalImports(new String[] {_fullPackageName});
      myWizard.setOpenFileInEditor(true);
      myWizard.init(PlatformUI.getWorkbench(), selection);
      WizardDialog dialog = new WizardDialog(
          PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), myWizard);

      if (dialog.open() == Window.OK) {
        // Get the full mco package
        _mcoClassName = _mcoFullPackageName = myWizard.getFullClassName();

        // Now create our mco tag with this mco's name
        createMcoTag(editor);
      }
  }
  
  /**
   * Ajax path: the wizard's MCO file name becomes _mcoClassName, and the active editor is looked
   * up only after the wizard closes.
   */
  private void createAjaxMcoAndTag() {
	  IProject project = IDEHelper.getActiveProject();
	  ArexNoParamMCOWizard myWizard = new ArexNoParamMCOWizard(project);
	  myWizard.init(PlatformUI.getWorkbench(), new StructuredSelection(IDEHelper.getActiveProject()));
	  WizardDialog dialog = new WizardDialog(
	          PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), myWizard);

	    if (dialog.open() == Window.OK) {
	      _mcoClassName = myWizard.getMCOFileName();
	      createMcoTag(DesignerIDEHelper.getActiveObnonorVisualEditor());
	    } 
  }

  
  /**
   * Prompts for a tag id; a cancelled prompt (null) leaves the editor and source field unchanged.
   */
  public void createMcoTag(ObnonorVisualEditor editor) {

    // Ask for an id for our mco tag
    _mcoID = SafeMessageDialog.inputMessage(
                                     "Enter MCO tag id",
                                     "Please enter the id to use with the MCO tag", "");

    // With an id, creates the MCO element for _mcoClassName, saves that editor, then points the
    // source at "mco" + delimiter + id.
    if (_mcoID != null) {

      // Initial Settings
      Hashtable<String, String> table = new Hashtable<String, String>();
      // The empty table means the MCO element is created with no initial settings.
      editor.createMcoElement(_mcoClassName, _mcoID, table);
      DesignerIDEHelper.getEditorForDesigner(editor.getDesigner()).doSave(new NullProgressMonitor());

      // Set our source to the newly created mco
      _sourceUrl.setText("mco" + _elementModel.getDesigner().getTagDelimiter() + _mcoID);
    }
  }
  /**
   * Sets create an mco 
   *
   * @param createMcoTag  whether to create an mco tag at initialization 
   */
  public void setCreateMcoTagOnInitialize(boolean createMcoTag) {
    // Must be called before open, since initialize reads it while the dialog area is built.
    _createMcoTagOnInitialize = createMcoTag;
  }

  public boolean getCreateMcoTagOnInitialize() {
    return _createMcoTagOnInitialize;
  }

  /**
   * Sets the class name of our mco to use when creating an mco tag
   *
   * @param mcoClassName  Class name of mco to create the tag for
   */
  public void setMcoClassName(String mcoClassName) {
    // Used by createMcoTag, including the tag created during initialize.
    _mcoClassName = mcoClassName;
  }
  /**
   * Read-only combo spanning two columns; picking an entry revalidates the form.
   */
  private Combo createCombo(final Composite parent) {
		Combo combo = new Combo(parent, SWT.READ_ONLY);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 2;
		combo.setLayoutData(gridData);
		combo.addSelectionListener(new SelectionListener() {

			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent e) {
				validateForm();
			}

		});

		return combo;
	}
  /**
   * Disposes every previous advanced control and label, then builds one row per schema attribute
   * of the selected type.
   */
  private void updateDialogArea(Composite dialogArea){
	    Collection<Control> values= attributeToLabel.values();
	    for (Control nextLabel : values) {
	        // Disposing removes the widget from the panel, so the maps must be cleared before
	        // being filled again.
	        nextLabel.dispose();
	    }
	    attributeToLabel.clear();
	    
	    values= attributeToControl.values();
	    for (Control nextControl : values) {
	        nextControl.dispose();
	    }
	    attributeToControl.clear();
	    
		// Reads the selected table row, so a type must be selected whenever this runs.
		EList allProperties = schemaParser != null ? schemaParser.getProperties(_dataSourceType.getTable().getSelection()[0].getText()) : null;
		// With no parser or no attributes for the type the panel is left empty.
		if (allProperties == null) return;
		for (int i=0;i<allProperties.size();i++) {
			String name = ((XSDAttributeUse) allProperties.get(i)).getAttributeDeclaration().getName();

			if (name.equals("id") || name.equals("source")|| name.equals("class")) continue;
			Label label = new Label(dialogArea, SWT.NONE);
			label.setText(StringUtil.capitalizeFirstChar(name)+ ":");
			label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
			final Control control;
			// These three flags get a combo of "", "true" and "false"; the blank entry leaves the
			// attribute unset.
			if (name.equals("refreshOnAttributeChange")
					|| name.equals("refreshOnStructureChange")
					|| name.equals("refreshOnPropertyChange")) {
				control = createCombo(dialogArea);
				((Combo) control).add("");
				((Combo) control).add("true");
				((Combo) control).add("false");
				gridData.horizontalSpan = 2;
			} else {
				control = new Text(dialogArea, SWT.BORDER);
				 // documentName spans two cells; any other text attribute takes one cell plus a
				 // "..." button in the third column.
				 if (name.equals("documentName")) {
					 gridData.horizontalSpan = 2;
				  } else {
					  gridData.horizontalSpan = 1;
				  	  Button btn = new Button(dialogArea, SWT.PUSH);
				  	  btn.setText("...");
				  	// Stored under a derived key only so the button is disposed on the next
				  	// rebuild.
				  	attributeToControl.put(name + "Button", btn);
				  }
					control.setLayoutData(gridData);
					((Text) control).addModifyListener(new ModifyListener() {
						public void modifyText(ModifyEvent e) {
							validateForm();
						}

					});

			}
			// Sets the layout data for the combo path too; the text path already set the same
			// object.
			control.setLayoutData(gridData);
			attributeToLabel.put(name, label);
			attributeToControl.put(name, control);
		}
  }

/**
 * The element made by okPressed, or null if OK was never pressed.
 */
public ElementModel getCreatedDataSource() {
	return createdDataSource;
}

/**
   * Checks if the data source id is not already used by an existing data source.
   * @param id The data source id
   * @return true if the id is valid, false if not.
   */
  private boolean isValidDatasourceId(String id) {

      // The id is rejected only when the known ids contain it; a null or empty list accepts any
      // id.
      List existedDataSourceId = DataUtil.getExistedDataSourceId();
      if (existedDataSourceId != null && !existedDataSourceId.isEmpty() && existedDataSourceId.contains(id)) {
          return false;
      }
      
      return true;
  }
}
