/*
 * Collects the settings for generating a data-bound form: the target project, the form's top-level
 * container taken from the project's UI schema, the label layout, the OK and Cancel checkboxes,
 * and the data source ID, source URL and binding prefix. createControl builds the widgets and then
 * calls initializeObnonorProjects. That method fills the project combo, pre-fills fields from the
 * starting selection, and calls initializeTopLevelContainers for the default project.
 * initializeTopLevelContainers also points the file creation page at that project's folder. Text
 * and checkbox listeners re-run validation, and the public getters read the widgets' current state
 * for the owning wizard.
 */
package com.obnonor.data.wizards;

import com.obnonor.common.natures.ObnonorArexProject;
import com.obnonor.common.natures.ObnonorProject;
import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.schemas.SchemaManager;
import com.obnonor.common.utils.FileUtil;
import com.obnonor.common.utils.IDEHelper;
import com.obnonor.common.utils.StringUtil;
import com.obnonor.common.wizards.FileDialogWizard;
import com.obnonor.common.xml.SchemaParser;
import com.obnonor.data.actions.DataBoundForm;
import com.obnonor.data.dialogs.SelectMCODialog;
import com.obnonor.data.utils.DataUtil;
import com.obnonor.data.views.DataSourceDataViewOutlineObject;
import com.obnonor.data.views.JavaElementDataViewOutlineObject;
import com.obnonor.data.views.XMLDataViewOutlineObject;
import com.obnonor.designer.wizards.project.NewJspWizard;
import com.obnonor.designer.wizards.project.NewMCOWizard;
import com.obnonor.plugin.common.treeview.AbstractNxTreeViewObject;

import java.io.ByteArrayInputStream;
import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.emf.common.util.EList;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.WizardNewFileCreationPage;
import org.eclipse.xsd.XSDComplexTypeDefinition;
import org.eclipse.xsd.XSDTypeDefinition;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class DataBoundWizardPage extends WizardPage {

    /**
     * One of the two entries in the label/field combo; getLabelFieldRelationShip returns whichever
     * entry is shown.
     */
    public static final String     STACKED                  = "Stacked";
    public static final String     SIDE_BY_SIDE             = "Side by Side";

    /**
     * Each item's IProject is stored on the combo under the item's index as a string key ("0",
     * "1", ...), and every lookup in this class goes through that key.
     */
    protected Combo                _obnonorProjects         = null;
    protected Combo                _topLevelContainer       = null;
    protected Text                 _dataSourceID            = null;
    protected Text                 _sourceUrl               = null;
    protected Text                 _prefix                  = null;
    protected Combo                _labelFieldRelationShip  = null;
    /**
     * The selection the wizard started from; its first element decides the pre-filled values and
     * whether the data source checkbox starts checked.
     */
    protected IStructuredSelection _selection               = null;
    /**
     * File creation page whose container path is set to the selected project's folder each time
     * the containers are rebuilt.
     */
    protected WizardNewFileCreationPage _filePage               = null;

    /**
     * Holds the "getDataMethod" and "stubJSPFile" message templates used by the popup menu
     * actions; stays null when the bundle cannot be found.
     */
    private ResourceBundle         _resourceBundle          = null;

    protected Button               _okButton                = null;
    protected Button               _cancelButton            = null;
    /**
     * Simple and fully qualified name of the primary type of the selected compilation unit; both
     * stay empty when the selection yields none, and both feed the message templates.
     */
    protected String               _className               = "";
    protected String               _fullPackageName         = "";
    /**
     * Set only when the Create MCO wizard finishes with OK; until then these getters return empty
     * strings.
     */
    protected String               _mcoFullPackageName       = "";
    protected String               _mcoClassName           = "";
    protected String			   _mcoID                   = "";
    protected Button               _createDataSourceButton;

    public DataBoundWizardPage(IStructuredSelection selection, WizardNewFileCreationPage page) {
        super("Basic settings");
        this.setTitle("Basic settings");
        this.setDescription("Choose the Obnonor Project to place the form into and the type of container that the form will be surrounded by.");

        _selection = selection;
        _filePage = page;
        // A missing bundle is tolerated here so the page can still open.
        try {
            _resourceBundle = ResourceBundle.getBundle("com.obnonor.data.wizards.StubJSPProperties");
        } catch (MissingResourceException e) {
            _resourceBundle = null;
        }
    }

    /**
     * Builds the page and its widgets; every widget must exist before initializeObnonorProjects
     * runs at the end, because that method writes into them.
     */
    public void createControl(Composite parent) {
        Composite panel = new Composite(parent, SWT.NULL);
        GridLayout panelLayout = new GridLayout();
        panelLayout.horizontalSpacing = 10;
        panelLayout.verticalSpacing = 10;
        panel.setLayout(panelLayout);
        panel.setLayoutData(new GridData(GridData.FILL_BOTH));

        Label obnonorProjectLabel = new Label(panel, SWT.NULL);
        obnonorProjectLabel.setText("Obnonor Project");

        _obnonorProjects = new Combo(panel, SWT.READ_ONLY);
        _obnonorProjects.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        _obnonorProjects.addSelectionListener(new SelectionListener() {

            public void widgetSelected(SelectionEvent event) {
                int selectionIndex = _obnonorProjects.getSelectionIndex();
                // The combo item index is turned into the string key under which
                // initializeObnonorProjects stored the IProject.
                IProject project = (IProject)_obnonorProjects.getData(String.valueOf(selectionIndex));
                // Changing the project rebuilds the container list from that project's schema and
                // moves the file page's target folder.
                initializeTopLevelContainers(project);
            }

            public void widgetDefaultSelected(SelectionEvent event) {

            }

        });

        Label separatorLabel = new Label(panel, SWT.SEPARATOR | SWT.HORIZONTAL | SWT.SHADOW_OUT);
        separatorLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        // begin 'Visual Layout' section

        Group layoutGroup = new Group(panel, SWT.NULL);
        layoutGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        GridLayout layoutGroupLayout = new GridLayout();
        layoutGroupLayout.horizontalSpacing = 10;
        layoutGroupLayout.verticalSpacing = 10;
        layoutGroup.setLayout(layoutGroupLayout);
        layoutGroup.setText("Visual Layout Properties");

        Label topLevelContainerLabel = new Label(layoutGroup, SWT.NULL);
        topLevelContainerLabel.setText("Form's top level container");

        _topLevelContainer = new Combo(layoutGroup, SWT.READ_ONLY);
        _topLevelContainer.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        _topLevelContainer.addSelectionListener(new SelectionListener() {

            public void widgetSelected(SelectionEvent event) {

            }

            public void widgetDefaultSelected(SelectionEvent event) {

            }

        });

        Label labelFieldRelationShipLabel = new Label(layoutGroup, SWT.NULL);
        labelFieldRelationShipLabel.setText("Label / Field Relationship");

        _labelFieldRelationShip = new Combo(layoutGroup, SWT.READ_ONLY);
        _labelFieldRelationShip.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        _labelFieldRelationShip.add(SIDE_BY_SIDE);
        _labelFieldRelationShip.add(STACKED);
        // Side by Side is preselected, so the relationship value is never empty.
        _labelFieldRelationShip.setText(SIDE_BY_SIDE);

        // Plain checkboxes; their state is read later through getOKButton and getCancelButton.
        _okButton = new Button(layoutGroup, SWT.CHECK);
        _okButton.setText("Add OK button to form");

        _cancelButton = new Button(layoutGroup, SWT.CHECK);
        _cancelButton.setText("Add Cancel button to form");

        // begin 'Data' section

        Group dataGroup = new Group(panel, SWT.NULL);
        dataGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // Two columns so the source URL text and its arrow button share one row; the other rows
        // span both columns.
        GridLayout dataGroupLayout = new GridLayout(2, false);
        dataGroupLayout.horizontalSpacing = 10;
        dataGroupLayout.verticalSpacing = 10;
        dataGroup.setLayout(dataGroupLayout);
        dataGroup.setText("Data source information");

        Label dataSourceIDLabel = new Label(dataGroup, SWT.NULL);
        dataSourceIDLabel.setText("ID");
        GridData gridData = new GridData();
        gridData.horizontalSpan = 2;
        dataSourceIDLabel.setLayoutData(gridData);

        _dataSourceID = new Text(dataGroup, SWT.BORDER);
        _dataSourceID.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        gridData = new GridData(GridData.FILL_HORIZONTAL);
        gridData.horizontalSpan = 2;
        _dataSourceID.setLayoutData(gridData);
        // Validation runs on every keystroke, so the error message and page completion follow the
        // typed ID.
        _dataSourceID.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent event) {
                validateForm();
            }
        });

        Label sourceUrlLabel = new Label(dataGroup, SWT.NULL);
        sourceUrlLabel.setText("Source URL");

        gridData.horizontalSpan = 2;
        sourceUrlLabel.setLayoutData(gridData);

        _sourceUrl = new Text(dataGroup, SWT.BORDER);
        _sourceUrl.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        _sourceUrl.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent event) {
                validateForm();
            }
        });

        // The arrow button opens a popup menu of four ways to fill the source URL.
        Button chooser = new Button(dataGroup, SWT.ARROW);
        chooser.addSelectionListener(new SelectionListener() {

            public void widgetSelected(SelectionEvent event) {
                // A new menu manager is built on each click, so the actions below are recreated
                // and see the current project selection.
                MenuManager manager = new MenuManager();
                Control ctrl = (Control) event.getSource();
                manager.createContextMenu(ctrl);

                // must do the following by hand to get the menu to
                // appear at the cursor. Note the Display.getCurrent()
                // call - this only works with the current Display
                Point p =
                    Display.getCurrent().getCursorLocation();
                Menu menu = manager.getMenu();
                menu.setLocation(p.x, p.y);

                // Runs the MCO class wizard with an extra data getter method and an import of the
                // selected class, then builds the source URL from the new MCO.
                manager.add(new Action("Create MCO Class...") {
                    public void run() {
                        int selectionIndex = _obnonorProjects.getSelectionIndex();
                        IProject project = (IProject)_obnonorProjects.getData(String.valueOf(selectionIndex));
                        StructuredSelection selection = new StructuredSelection(project);
                        NewMCOWizard wizard = new NewMCOWizard();
                        // Fills the "getDataMethod" template with the selected class's simple name
                        // as argument {0}.
                        String getDataMethod = new MessageFormat(_resourceBundle.getString("getDataMethod")).format(new String[]{_className});
                        wizard.addAdditionalMethods(new String[]{getDataMethod});
                        wizard.addAdditionalImports(new String[]{_fullPackageName});
                        wizard.init(PlatformUI.getWorkbench(), selection);

                        WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
                        wizard.setOpenFileInEditor(false);
                        wizard.setComponentName("");
                        if (dialog.open() == WizardDialog.OK) {
                            // The full class name goes into the package and class name fields; for
                            // "a.b.Order" the ID becomes "Order" after the last dot and then
                            // "OrderMco".
                            _mcoFullPackageName = _mcoClassName = _mcoID = wizard.getFullClassName();
                            int classNameInx = _mcoID.lastIndexOf(".");
                            if (classNameInx != -1) {
                                _mcoID = _mcoID.substring(classNameInx + 1);
                            }
                            _mcoID = _mcoID + "Mco";
                            // The resulting URL has the form "mco", the project's tag delimiter,
                            // the MCO ID, then ".getDataObject()".
                            _sourceUrl.setText("mco"+ObnonorProjectSettings.getTagDelimiter(project)+_mcoID + ".getDataObject()");
                        }
                    }
                });
                // Creates a JSP through the JSP wizard, replaces its content with a stub built
                // from the selected class, and uses the file's app-relative path as the source
                // URL.
                manager.add(new Action("Create JSP stub file...") {
                    public void run() {
                        int selectionIndex = _obnonorProjects.getSelectionIndex();
                        IProject project = (IProject)_obnonorProjects.getData(String.valueOf(selectionIndex));
                        NewJspWizard wizard = new NewJspWizard();
                        IStructuredSelection selection = new StructuredSelection(project);
                        wizard.init(PlatformUI.getWorkbench(), selection);


                        WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
                        if (dialog.open() == WizardDialog.OK) {
                            IFile file = wizard.getNewFile();
                            // Template argument {0} is the fully qualified class name and {1} the
                            // simple class name.
                            String stubFile = new MessageFormat(_resourceBundle.getString("stubJSPFile")).format(new String[]{_fullPackageName,_className});
                            try {
                                // Overwrites the new file with the UTF-8 bytes of the stub,
                                // forcing the write and keeping local history.
                                file.setContents(new ByteArrayInputStream(StringUtil.changeToUTF8Bytes(stubFile)), true, true, new NullProgressMonitor());
                            } catch (CoreException e1) {
                                // A write failure is only printed; the source URL is still set to
                                // the file below.
                                e1.printStackTrace();
                            }

                            _sourceUrl.setText(FileUtil.convertFileToAppRelativeString(file));
                        }
                        // Runs whether or not the dialog was confirmed.
                        validateForm();
                    }
                });
                manager.add(new Action("Choose MCO...") {
                    public void run() {
                        int selectionIndex = _obnonorProjects.getSelectionIndex();
                        IProject project = (IProject)_obnonorProjects.getData(String.valueOf(selectionIndex));

                        SelectMCODialog selectMCODialog = new SelectMCODialog(Display.getCurrent().getActiveShell(), project);
                        if (selectMCODialog.open() == SelectMCODialog.OK) {
                            // Uses the same "mco" plus delimiter prefix as the MCO wizard action,
                            // followed by the chosen MCO's ID without a method suffix.
                            _sourceUrl.setText("mco"+ObnonorProjectSettings.getTagDelimiter(project)+selectMCODialog.getMcoID());
                        }
                        validateForm();
                    }
                });
                manager.add(new Action("Choose File...") {
                    public void run() {
                        int selectionIndex = _obnonorProjects.getSelectionIndex();
                        // The chosen path is copied into the source URL as it is returned.
                        String widgetPath = FileDialogWizard.chooseFile(null,
                            (IProject)_obnonorProjects.getData(String.valueOf(selectionIndex)), false, false);
                        _sourceUrl.setText(widgetPath);
                        validateForm();
                    }

                });
                // Shown only after all four actions are added, so the menu lists them at the
                // cursor.
                menu.setVisible(true);
            }

            public void widgetDefaultSelected(SelectionEvent event) {

            }

        });

        Label prefixLabel = new Label(dataGroup, SWT.NULL);
        prefixLabel.setText("Binding prefix");

        gridData = new GridData();
        gridData.horizontalSpan = 2;
        prefixLabel.setLayoutData(gridData);

        _prefix = new Text(dataGroup, SWT.BORDER);
        gridData = new GridData(GridData.FILL_HORIZONTAL);
        gridData.horizontalSpan = 2;
        _prefix.setLayoutData(gridData);

        _createDataSourceButton = new Button(dataGroup, SWT.CHECK);
        _createDataSourceButton.setText("Add DataSource to Form");
        gridData = new GridData(GridData.FILL_HORIZONTAL);
        gridData.horizontalSpan = 2;
        _createDataSourceButton.setLayoutData(gridData);
        // Checked unless the selection is already a data view element
        if (!(_selection.getFirstElement() instanceof XMLDataViewOutlineObject) &&
            !(_selection.getFirstElement() instanceof JavaElementDataViewOutlineObject) &&
            !(_selection.getFirstElement() instanceof DataSourceDataViewOutlineObject)) {
            _createDataSourceButton.setSelection(true);
        }
        // Toggling the checkbox changes whether a source URL is required, so the form is
        // revalidated.
        _createDataSourceButton.addSelectionListener(new SelectionAdapter () {

            public void widgetSelected(SelectionEvent e) {
                validateForm();
            }
        });

        // Projects are filled before validating, so validation sees the pre-filled ID and URL; the
        // control is registered last.
        initializeObnonorProjects();
        validateForm();
        this.setControl(panel);
    }

    /**
     * Marks the page complete only when both checks pass. A failing check sets its own error and
     * marks the page incomplete, and because of the short circuit the source check runs only after
     * the ID passes, so one error shows at a time.
     */
    private void validateForm() {

        if (validateID()&& validateSource()) {
            setErrorMessage(null);
            setPageComplete(true);
        }
    }

    private boolean validateID() {

        String dataSourceID = _dataSourceID.getText();
        // A blank or whitespace-only ID counts as missing.
        if (dataSourceID == null || dataSourceID.trim().length() == 0) {
            setErrorMessage("Please enter a valid Data Source ID");
            setPageComplete(false);
            return false;
        }

        return true;
    }


    private boolean validateSource() {

        // When no data source is added to the form, no source URL is needed and the check passes.
        if (!getCreateDataSourceButton()) {
            return true;
        }
        String sourceURL = _sourceUrl.getText();
        if (sourceURL == null || sourceURL.trim().length() == 0) {
            setErrorMessage("Please enter a valid source URL for the Data Source");
            setPageComplete(false);
            return false;
        }
        return true;
    }

    /**
     * Lists every accessible platform or toolkit project with data binding support, picks a
     * default, and pre-fills the ID, URL and prefix from the selection.
     */
    protected void initializeObnonorProjects() {
        IProject[] allProjects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
        int i = -1;
        int j = 0;
        int toOpenIndex = 0;
        IProject toOpenProject = null;
        // A compilation unit in the selection sets the default project and the class names;
        // otherwise the IDE's active project becomes the default.
        ICompilationUnit cu = DataBoundForm.getCompilationUnitFromSelection(_selection);
        if (cu != null) {
            toOpenProject = cu.getJavaProject().getProject();
            _className = cu.findPrimaryType().getElementName();
            _fullPackageName = cu.findPrimaryType().getFullyQualifiedName('.');
            // For a class named Order the suggested ID is "OrderDataSource".
            _dataSourceID.setText(_className + "DataSource");
        }
        else {
            toOpenProject = IDEHelper.getActiveProject();
        }

        IProject project = null;
        // i walks all workspace projects, while j counts only the projects added, so j matches the
        // combo item index used as the data key.
        for (i = 0, j = 0; i < allProjects.length; i++) {
            project = allProjects[i];

            if (project.isAccessible()
                && (ObnonorProject.isJavaPlatformProject(project)
                    || ObnonorProject.isJavaToolkitProject(project)
                        || ObnonorArexProject.isAjaxPlatformProject(project)
                        || ObnonorArexProject.isAjaxToolkitProject(project))) {
                ObnonorProjectSettings settings = ObnonorProjectSettings.getInstance(project);
                // Only accessible Obnonor platform or toolkit projects with data binding support
                // can host the form.
                if (settings.hasDataBindingSupport()) {
                    _obnonorProjects.add(allProjects[i].getName());
                    _obnonorProjects.setData(String.valueOf(j), project);

                    // If the default project is not among those listed, toOpenIndex stays 0 and
                    // the first listed project is selected.
                    if (project.equals(toOpenProject)) {
                        toOpenIndex = j;
                    }
                    j++;
                }
            }
        }
        // The page must be hosted by a GenerateObjectBoundDataForm wizard, or this cast fails.
        GenerateObjectBoundDataForm generateObjectBoundDataForm = ((GenerateObjectBoundDataForm)getWizard());
        if (generateObjectBoundDataForm.isElementForm()) {
            // Build the binding prefix from the element's path up to the document
            Element elt = (Element)_selection.getFirstElement();
            // For an element item under root element order, the loop walks up to the Document and
            // yields "order/item/".
            String prefix = elt.getTagName() + "/";
            Node parent = elt.getParentNode();
            while (parent != null && !(parent instanceof Document)) {
                prefix = parent.getNodeName() + "/" + prefix;
                parent = parent.getParentNode();
            }
            _prefix.setText(prefix);
        }

        // A selected data view element overrides the ID, URL and prefix with the values DataUtil
        // reads from it, but only for the values it returns as non-null.
        if (_selection.getFirstElement() instanceof JavaElementDataViewOutlineObject ||
            _selection.getFirstElement() instanceof XMLDataViewOutlineObject ||
            _selection.getFirstElement() instanceof DataSourceDataViewOutlineObject) {
            AbstractNxTreeViewObject obj = (AbstractNxTreeViewObject)_selection.getFirstElement();
            String id = DataUtil.getDataSourceID(obj);
            if (id != null) {
                _dataSourceID.setText(id);
            }
            String src = DataUtil.getDataSourceSourceURL(obj);
            if (src != null) {
                _sourceUrl.setText(src);
            }

            String prefix = DataUtil.createSelectStatement(obj);
            if (prefix != null) {
                if (_selection.getFirstElement() instanceof JavaElementDataViewOutlineObject) {
                    // A prefix from a Java element gets a trailing dot; XML and data source
                    // prefixes are used as returned.
                    prefix += ".";
                }
                _prefix.setText(prefix);
            }
        }

        _obnonorProjects.setText(toOpenProject.getName());
        _obnonorProjects.select(toOpenIndex);
        // Containers are built for the project at the default index, the same project the combo
        // now shows.
        initializeTopLevelContainers((IProject)_obnonorProjects.getData(String.valueOf(toOpenIndex)));
    }


    /**
     * Rebuilds the container combo from the non-abstract complex types in the project's UI schema
     * that have a layout manager, then updates the file page's target folder.
     */
    protected void initializeTopLevelContainers(IProject project) {
        // Clearing first keeps entries from a previously selected project out of the list.
        _topLevelContainer.removeAll();

        SchemaParser schemaParser = SchemaManager.getSchemaRepository(project).getUiSchemaParser(project);

        EList typeDefs = schemaParser.getSchema().getTypeDefinitions();
        for (int i = 0; i < typeDefs.size(); i++) {
            XSDTypeDefinition def = (XSDTypeDefinition) typeDefs.get(i);
            if (def instanceof XSDComplexTypeDefinition) {
                XSDComplexTypeDefinition complexDef = (XSDComplexTypeDefinition) def;
                if (!complexDef.isAbstract()) {
                    String childName = SchemaParser.getObnonorComponentName(complexDef);
                    if (schemaParser.containsLayoutManager(childName)) {
                        _topLevelContainer.add(childName);
                    }
                    // A type named panel or xal becomes the combo's shown default.
                    if ("panel".equals(childName) || "xal".equals(childName)) {
                        _topLevelContainer.select(i);
                        _topLevelContainer.setText(childName);
                    }
                }
            }
        }
        StructuredSelection selectionForAccess = new StructuredSelection(project);
        // The project selection is passed through IDEHelper.fixWizardFolder. Only an IResource
        // result updates the file page's container path; otherwise that path is left unchanged.
        selectionForAccess = (StructuredSelection)IDEHelper.fixWizardFolder(selectionForAccess);
        Object firstElt = selectionForAccess.getFirstElement();
        if (firstElt instanceof IResource) {
            _filePage.setContainerFullPath(((IResource)firstElt).getFullPath());
        }
    }

    /**
     * Each getter reads the widget's current value rather than a stored copy, so it reflects the
     * user's latest edit.
     */
    public String getTopLevelContainerName() {
        return _topLevelContainer.getText();
    }

    public String getDataSourceID() {
        return _dataSourceID.getText();
    }

    public String getSourceUrl() {
        return _sourceUrl.getText();
    }

    public String getBindingPrefix() {
        return _prefix.getText();
    }

    public String getLabelFieldRelationShip() {
        return _labelFieldRelationShip.getText();
    }

    public boolean getOKButton() {
        return _okButton.getSelection();
    }

    public boolean getCancelButton() {
        return _cancelButton.getSelection();
    }

    /**
     * Resolves the selected item through its index key; with nothing selected the index is -1, no
     * data is stored under that key, and the result is null.
     */
    public IProject getSelectedProject() {
        int selectionIndex = _obnonorProjects.getSelectionIndex();
        return (IProject)_obnonorProjects.getData(String.valueOf(selectionIndex));
    }

	public String getMcoFullPackageName() {
		return _mcoFullPackageName;
	}

	public String getMcoClassName() {
		return _mcoClassName;
	}

	public String getMcoID() {
		return _mcoID;
	}

    /**
     * True when the form should get a data source; this state also decides whether validateSource
     * requires a source URL.
     */
    public boolean getCreateDataSourceButton() {
       return _createDataSourceButton.getSelection();
    }
}
