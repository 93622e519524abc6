/*
 * Collects the type, id, source and schema-defined extra attributes for a new data source element,
 * then inserts that element into the document of the visual editor that owns the given element.
 * createControl builds the widgets, initialize fills the type list and selects its first entry,
 * and updateAdvancedArea builds one row per schema attribute of the selected type, keeping the
 * created controls in attributeToLabel and attributeToControl. Every edit runs validateForm, which
 * marks the page complete only when the id is non-blank and not among the existing data source
 * ids. performFinish creates the element through the designer, copies id, source and each
 * non-empty attribute value into it, and then notifies the designer and marks the editor dirty.
 * The arrow menu beside the source field fills the source by choosing files or MCOs, or by running
 * other wizards that create a JSP stub, a file or an MCO class plus its tag.
 */
package com.obnonor.data.wizards.datasource;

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
import com.obnonor.data.dialogs.SelectMCODialog;
import com.obnonor.data.utils.DataComponentInjector;
import com.obnonor.data.utils.DataUtil;
import com.obnonor.designer.utils.DesignerIDEHelper;
import com.obnonor.designer.views.ObnonorVisualEditor;
import com.obnonor.designer.wizards.ajax.mco.ArexNoParamMCOWizard;
import com.obnonor.designer.wizards.event.EventHandlerWizard;
import com.obnonor.designer.wizards.event.EventModel;
import com.obnonor.designer.wizards.project.NewJspWizard;
import com.obnonor.designer.wizards.project.NewMCOWizard;
import com.obnonor.designer.wizards.project.NewXulFileWizard;
import com.obnonor.visualeditor.element.ElementModel;

import java.io.ByteArrayInputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.emf.common.util.EList;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.Separator;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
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
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.ide.IDEWorkbenchMessages;
import org.eclipse.xsd.XSDAttributeUse;
import org.w3c.dom.Element;

/**
 * Wizard page for defining a new data source element: its type, id, source
 * and the additional attributes offered by the data schema.
 */

public class DataSourceDefinitionWizardPage extends WizardPage
{

    /**
     * Name passed to WizardPage, under which the wizard holding this page identifies it.
     */
    public final static String PAGE_NAME = "CreateDataSourceDefinitionWizardPage";

    private Text _dataSourceName = null;
    private Text _sourceUrl = null;
    private TableViewer _dataSourceType = null;
    private ElementModel _elementModel = null;
    private String _defaultType = "documentDataSource";
    /**
     * Written into the source field by initialize; it stays empty unless the three-argument
     * constructor supplies a value.
     */
    private String _defaultUrl = "";
    /**
     * Holds the MessageFormat templates "stubJSPFile" and "getDataMethod" used by the source menu
     * actions; createControl leaves it null when the bundle cannot be found.
     */
    private ResourceBundle _resourceBundle = null;

    // implementation for create mco tag
    protected String _className = "Object";
    protected String _fullPackageName = "";
    protected String _mcoFullPackageName = "";
    /**
     * Class name passed to createMcoElement; it is set by setMcoClassName, by
     * createJavaMcoClassAndTag (the full class name) or by createAjaxMcoAndTag (the MCO file
     * name).
     */
    protected String _mcoClassName = "";
    /**
     * Id typed into the prompt in createMcoTag; it becomes the part of the source after "mco" and
     * the tag delimiter.
     */
    protected String _mcoID = "";
    /**
     * Read once by initialize during createControl, so it has to be set before the page controls
     * are created.
     */
    protected boolean _createMcoTagOnInitialize = false;

    /**
     * Parser for the data schema chosen in the constructor; when null, the advanced area stays
     * empty and no extra attributes are written.
     */
    private SchemaParser schemaParser = null;

    /**
     * Labels of the advanced rows keyed by attribute name; updateAdvancedArea disposes and clears
     * them before each rebuild.
     */
    private Map<String, Control> attributeToLabel = new HashMap<String, Control>();
    /**
     * Input control per attribute name, read by generateDataSource and performFinish; the "..."
     * buttons are stored here too, under the attribute name plus "Button", so they are disposed
     * together with the other controls on rebuild.
     */
    private Map<String, Control> attributeToControl = new HashMap<String, Control>();

    /**
     * Element built from the form by generateDataSource or performFinish; it is null until one of
     * them runs and is returned by getCreatedDataSource.
     */
    private ElementModel createdDataSource;
    
    /**
     * Three-column area that holds the schema attribute rows and is shown or hidden by the
     * advanced button.
     */
    private Composite advancedPanel;
    private Button advancedButton;

    /**
     * Creates the page for the designer of the given element.
     * 
     * @param elementModel
     */
    public DataSourceDefinitionWizardPage(ElementModel elementModel)
    {
        super(PAGE_NAME);
        setTitle("Data Source Definition");

        _elementModel = elementModel;

        // The project comes from the element's designer, so the element and its designer must be
        // present when the page is constructed.
        IProject project = _elementModel.getDesigner().getProject();
        // NXML projects use the obnonor.com data schema and all other syntax types use the
        // openxal.org one. If the repository returns no parser, the advanced area stays empty and
        // only id and source are written.
        if (ObnonorProjectSettings.getProjectUiSyntaxType(project) != UISyntaxType.NXML)
        {
            schemaParser = SchemaManager
                    .getSchemaRepository(project).getSchemaParser(
                            "http://openxal.org/core/data");
        }
        else
        {
            schemaParser = SchemaManager
                    .getSchemaRepository(project).getSchemaParser(
                            "http://obnonor.com/data");
        }
        setDescription("This window will assist with creating a new DataSource");
    }
    
    public DataSourceDefinitionWizardPage(ElementModel elementModel, String defaultType, String defaultUrl)
    {
    	// Runs the one-argument constructor first, so the schema parser is chosen before the
    	// defaults are stored.
    	this(elementModel);
    	_defaultType = defaultType;
    	_defaultUrl = defaultUrl;
    }

    /**
     * @see IDialogPage#createControl(Composite)
     */
    @Override
    public void createControl(Composite parent)
    {
        // The bundle is optional at this point; the menu actions that format its templates read it
        // only later, when they are chosen.
        try
        {
            _resourceBundle = ResourceBundle
                    .getBundle("com.obnonor.data.wizards.StubJSPProperties");
        }
        catch (MissingResourceException e)
        {
            _resourceBundle = null;
        }
        Composite container = new Composite(parent, SWT.NULL);
        // Two columns: a label on the left and its input on the right; rows that need the full
        // width use horizontalSpan 2.
        GridLayout layout = new GridLayout(2, false);
        layout.marginHeight = 10;
        layout.marginWidth = 10;
        container.setLayout(layout);
        container.setLayoutData(new GridData(GridData.FILL_BOTH));

        createElementType(container);

        createSeparator(container, 2);
        // createHeader has to run before initialize, because initialize writes _sourceUrl and its
        // validateForm call reads _dataSourceName.
        createHeader(container);
        createAdvancedButton(container);
        initialize();
        // This has to follow initialize, because the advanced area is built from the table row
        // that initialize selects.
        updateAdvancedArea(advancedPanel);

        createSeparator(container, 2);
        createDescription(container);

        setControl(container);
    }

    private void createElementType(Composite container)
    {
        Label label = new Label(container, SWT.NULL);
        label.setText("Element Type:");
        label.setLayoutData(new GridData(GridData.FILL_BOTH));

        // Single-selection list of element type names; several methods read getSelection()[0], so
        // they rely on a row being selected.
        _dataSourceType = new TableViewer(container, SWT.BORDER | SWT.SINGLE
                | SWT.READ_ONLY);
        _dataSourceType.setContentProvider(new ArrayContentProvider());
        _dataSourceType.setLabelProvider(new LabelProvider()
        {
            public String getText(Object element)
            {
                return (String) element;
            }

            public Image getImage(Object element)
            {
                return null;
            }

        });
        _dataSourceType.getTable().setLayoutData(
                new GridData(SWT.FILL, SWT.FILL, true, false));
        _dataSourceType.getTable().addSelectionListener(new SelectionListener()
        {
            public void widgetSelected(SelectionEvent e)
            {
                validateForm();
                
                // The change in preferred height across the rebuild is added to the current shell
                // height; e.g. if the preferred height goes from 400 to 460 and the shell is 500
                // high, it becomes 560 and keeps its width. When the heights are equal, the shell
                // is only laid out again, so the new controls are still positioned.
                Point size = getShell().getSize();
                Point oldSize = getShell().computeSize(SWT.DEFAULT, SWT.DEFAULT);
                updateAdvancedArea(advancedPanel);
                Point newSize = getShell().computeSize(SWT.DEFAULT, SWT.DEFAULT);
                
                if (newSize.y == oldSize.y)
                {
                    getShell().layout(true, true);
                }
                else
                {
                    getShell().setSize(new Point(size.x, size.y + (newSize.y - oldSize.y)));
                }               
            }

            public void widgetDefaultSelected(SelectionEvent e)
            {
            }
        });
    }

    private void createHeader(Composite container)
    {
        Label label = new Label(container, SWT.NULL);
        label.setText("ID:");
        label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        // Every edit of the id revalidates the page, since the id is the only field that
        // validateForm checks.
        _dataSourceName = new Text(container, SWT.BORDER);
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        _dataSourceName.setLayoutData(gd);
        _dataSourceName.addModifyListener(new ModifyListener()
        {
            public void modifyText(ModifyEvent e)
            {
                validateForm();
            }
        });

        Label urlLabel = new Label(container, SWT.NULL);
        urlLabel.setText("Source:");
        urlLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        
        // Nested two-column bar with zero side margin, so the source text and its arrow button
        // fill the right-hand cell of the outer grid.
        Composite urlBar = new Composite(container, SWT.NULL);
        GridLayout layout = new GridLayout(2, false);
        layout.marginWidth = 0;
        urlBar.setLayout(layout);
        urlBar.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        _sourceUrl = new Text(urlBar, SWT.BORDER);
        GridData urlData = new GridData(GridData.FILL_HORIZONTAL);       
        _sourceUrl.setLayoutData(urlData);
        _sourceUrl.addModifyListener(new ModifyListener()
        {
            public void modifyText(ModifyEvent e)
            {
                validateForm();
            }
        });

        
        // Opens a popup menu of ways to fill the source field.
        Button urlButton = new Button(urlBar, SWT.ARROW);
       
        urlButton.addSelectionListener(new SelectionListener()
        {
        	public void widgetDefaultSelected(SelectionEvent e) 
        	{
        	}
        	
            public void widgetSelected(SelectionEvent event) 
            {            	
                // A new MenuManager is built on each click, so the menu and its actions are
                // created again every time and placed at the cursor position.
                MenuManager manager = new MenuManager();
                manager.createContextMenu((Control)event.getSource());                
                Point docPoint = Display.getCurrent().getCursorLocation();
                Menu contextMenu = manager.getMenu();
                contextMenu.setLocation(docPoint.x, docPoint.y);
                
                // Java platform or toolkit projects get a generated Java MCO class, other projects
                // an Ajax MCO; both paths then prompt for a tag id and set the source to "mco"
                // plus the tag delimiter plus that id.
                manager.add(new Action("Create MCO ...") {
                    public void run() {
                        IProject project = IDEHelper.getActiveProject();
                        if (ObnonorProject.isJavaPlatformProject(project) || ObnonorProject.isJavaToolkitProject(project)) {
                            createJavaMcoClassAndTag();                            
                        } else {
                            createAjaxMcoAndTag();
                        }
                    }
                }); 
                
                manager.add(new Action("Create JSP Stub File...") {
                    public void run() {
                        IProject project = IDEHelper.getActiveProject();
                        NewJspWizard wizard = new NewJspWizard();
                        wizard.init(PlatformUI.getWorkbench(), new StructuredSelection(project));
                        wizard.setOpenFileInEditor(false);
                        WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
                        if(dialog.open() == Window.OK) {
                            IFile file = wizard.getNewFile();
                            // Argument {0} is _fullPackageName and {1} is _className; with the
                            // field defaults these are "" and "Object".
                            String stubFileContents = new MessageFormat(_resourceBundle.getString("stubJSPFile")).format(new String[] {_fullPackageName, _className});
                            try {
                                // Replaces the new file's contents with the UTF-8 bytes of the
                                // formatted stub, passing force and keepHistory as true.
                                file.setContents(new ByteArrayInputStream(StringUtil.changeToUTF8Bytes(stubFileContents)), true, true, new NullProgressMonitor());
                            } catch (CoreException exception) {
                                exception.printStackTrace();
                            }
                            // The source becomes the new file's application-relative path, and
                            // only when the wizard was confirmed.
                            _sourceUrl.setText(FileUtil.convertFileToAppRelativeString(file));	
                        }
                        
                        validateForm();
                    }
                });  
                
                manager.add(new Action("Create File...") {
                    public void run() {
                        IProject project = IDEHelper.getActiveProject();
                        NewXulFileWizard wizard = new NewXulFileWizard();
                        wizard.init(PlatformUI.getWorkbench(), new StructuredSelection(project));
                        wizard.setOpenFileInEditor(false);
                        WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
                        if(dialog.open() == Window.OK) {                           
                            IFile file = wizard.getNewFile();
                            _sourceUrl.setText(FileUtil.convertFileToAppRelativeString(file));	
                        }
                        
                        validateForm();
                    }
                });     
                
                manager.add(new Action("Choose MCO...") {
                    public void run() {
                        IProject project = IDEHelper.getActiveProject();
                        SelectMCODialog selectMcoDialog = new SelectMCODialog(Display.getCurrent().getActiveShell(), project);
                        if (selectMcoDialog.open() == Window.OK){
                            // Builds the same "mco" plus delimiter plus id form that createMcoTag
                            // writes.
                            _sourceUrl.setText("mco" + _elementModel.getDesigner().getTagDelimiter() + selectMcoDialog.getMcoID());
                        }
                        validateForm();
                    }
                });                         
                
                manager.add(new Action("Choose File...") {
                    public void run() {
                        // A null or blank result leaves the current source unchanged.
                        String resultFile = FileDialogWizard.chooseFile(null, IDEHelper.getActiveProject(), false, false);
                        if (resultFile != null && resultFile.trim().length() > 0) {
                            _sourceUrl.setText(resultFile);                           
                        }
                        validateForm();
                    }
                });                
                
                manager.add(new Action("Create new JSON.js file") {
                    public void run() {
                    }
                });
                
                contextMenu.setVisible(true);                  
                
                String dataSource = _dataSourceType.getTable().getSelection()[0].getText();
                
                IProject project = IDEHelper.getActiveProject();
                
                // the last item is only offered for object data sources in non-Java projects
                if (ObnonorProject.isJavaPlatformProject(project) || ObnonorProject.isJavaToolkitProject(project)) {
                    manager.getItems()[manager.getItems().length - 1].setVisible(false);
                } else {                    
                    if(dataSource.equals("objectDataSource")){
                        manager.getItems()[manager.getItems().length - 1].setVisible(true);
                    } else {
                        manager.getItems()[manager.getItems().length - 1].setVisible(false);
                    }
                }                            
            }  	
        });                	
    }
    
    private void createAdvancedButton(Composite parent)
    {
        advancedButton = new Button(parent, SWT.PUSH);
        // The button starts with the hide text because the advanced panel is visible when the page
        // opens.
        advancedButton.setText(IDEWorkbenchMessages.hideAdvanced);
        GridData data = new GridData();
        data.horizontalSpan = 2;
        advancedButton.setLayoutData(data);
        // Default selection and normal selection both toggle the panel.
        advancedButton.addSelectionListener(new SelectionListener()
        {
            public void widgetDefaultSelected(SelectionEvent e)
            {
                handlerAdvancedButton();
            }
            
            public void widgetSelected(SelectionEvent e)
            {
                handlerAdvancedButton();
            }
        });
        
        advancedPanel = new Composite(parent, SWT.NONE);
        // Columns are label, control and an optional "..." button; controls that have no button
        // span two columns.
        advancedPanel.setLayout(new GridLayout(3, false));
        GridData gridData = new GridData(GridData.FILL_BOTH);
        gridData.horizontalSpan = 2;
        advancedPanel.setLayoutData(gridData);
    }

    private void createDescription(Composite container)
    {
        Label label = new Label(container, SWT.NULL);
        label.setText("Description");
        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        data.horizontalSpan = 2;
        label.setLayoutData(data);

        Text text = new Text(container, SWT.WRAP | SWT.BORDER | SWT.MULTI
                | SWT.READ_ONLY);
        data = new GridData(GridData.FILL_HORIZONTAL);
        data.horizontalSpan = 2;
        // Fixed height of 70 pixels for the wrapped, read-only description text.
        data.heightHint = 70;
        text.setLayoutData(data);
        text.setText("Data source description");
    }

    protected void createSeparator(Composite parent, int span)
    {
        Separator sep = new Separator(SWT.SEPARATOR | SWT.HORIZONTAL);
        // Draws a horizontal line across span grid columns with a height of 5.
        sep.doFillIntoGrid(parent, span, 5);
    }

    private void handlerAdvancedButton() {
        
        // Hiding also sets the height hint to 0, so the hidden panel takes no room in the grid;
        // showing restores -1 (SWT.DEFAULT) so the panel sizes to its rows. In both cases the
        // shell keeps its width and takes its new preferred height.
        if (advancedPanel.isVisible())
        {
            advancedPanel.setVisible(false);
            advancedButton.setText(IDEWorkbenchMessages.showAdvanced);
            ((GridData) advancedPanel.getLayoutData()).heightHint = 0;
            
            getShell().setSize(getShell().getSize().x, getShell().computeSize(SWT.DEFAULT, SWT.DEFAULT).y);
        }
        else
        {
            advancedPanel.setVisible(true);
            advancedButton.setText(IDEWorkbenchMessages.hideAdvanced);
            ((GridData) advancedPanel.getLayoutData()).heightHint = -1;
            
            getShell().setSize(getShell().getSize().x, getShell().computeSize(SWT.DEFAULT, SWT.DEFAULT).y);
        }
    }

    /**
     * Fills the type list and applies the default source.
     */
    private void initialize()
    {
        // List order sets the default type, because index 0 (documentDataSource) is selected
        // below.
        List<String> types = new ArrayList<String>();

        types.add("documentDataSource");
        types.add("objectDataSource");

        _dataSourceType.setInput(types);
        _dataSourceType.getTable().select(0);
        // Setting the text fires the source modify listener, which runs validateForm; the id field
        // already exists at this point.
        _sourceUrl.setText(_defaultUrl);
        validateForm();
        
        // When the flag is set, the MCO tag prompt runs during createControl, before the page is
        // shown, and a confirmed id replaces the default source.
        if (_createMcoTagOnInitialize){
            createMcoTag(DesignerIDEHelper.getActiveObnonorVisualEditor());
        }
    }

    /**
     * Updates the page completion state from the data source id.
     */
    private void validateForm()
    {
        // Only the id decides completion; source and advanced attribute values never block it. On
        // failure, validateName has already set the error message.
        if (validateName())
        {
            setErrorMessage(null);
            setPageComplete(true);
        }
        else
        {
            setPageComplete(false);
        }
    }

    /**
     * Validates the data source id.
     * 
     * @return true if validate successful; false otherwise.
     */
    private boolean validateName()
    {
        String name = _dataSourceName.getText();

        // Whitespace-only ids are rejected; e.g. "   " trims to length 0.
        if (name == null || name.trim().length() == 0)
        {
            setErrorMessage("Please fill in a valid data source id.");
            return false;
        }
        else
        {
            // The duplicate check compares the trimmed id, while the id attribute is later written
            // from the untrimmed field text.
            if (!isValidDatasourceId(name.trim()))
            {
                setErrorMessage("Data source id already exists!");
                return false;
            }
        }

        return true;
    }

    /**
     * Builds a data source element model from the current form, without adding it through the
     * designer, firing elementAdded or marking the editor dirty; the "..." buttons use it so the
     * event handler wizard has an element to work on.
     */
    protected void generateDataSource()
    {
        String nodeName = _dataSourceType.getTable().getSelection()[0].getText();

        String namespace = DataUtil.getDataNamespace(_elementModel);

        // With the prefix fixed to "data", any non-empty namespace takes the first branch; an
        // empty namespace creates the element with it and no prefix, and a null namespace uses
        // createElement without a namespace.
        String prefix = "data";

        Element element = null;

        if (namespace != null && namespace.length() != 0 && prefix != null
                && prefix.length() != 0)
        {
            element = _elementModel.getDesigner().getFileDocument().createElementNS(namespace,
                    nodeName);

            element.setPrefix(prefix);
        }
        else if (namespace != null)
        {
            element = _elementModel.getDesigner().getFileDocument().createElementNS(namespace,
                    nodeName);
        }
        else
        {
            element = _elementModel.getDesigner().getFileDocument().createElement(nodeName);
        }

        // The designer's root element is passed as the parent of the new model.
        createdDataSource = new ElementModel(element, _elementModel.getDesigner().getRootElement(),
                _elementModel.getDesigner());

        createdDataSource.setAttribute("id", _dataSourceName.getText());
        createdDataSource.setAttribute("source", _sourceUrl.getText());

        EList list = null;

        if (schemaParser != null)
        {
            list = schemaParser.getProperties(_dataSourceType.getTable().getSelection()[0].getText());

        }

        // The null test is part of the loop condition, so a missing parser or property list leaves
        // only id and source set.
        for (int i = 0; list != null && i < list.size(); i++)
        {
            XSDAttributeUse attrUse = (XSDAttributeUse) list.get(i);

            String attributeName = attrUse.getAttributeDeclaration().getName();

            // id and source come from the header fields and class is skipped; none of these three
            // has an advanced control.
            if (attributeName.equals("id") || attributeName.equals("source")
                    || attributeName.equals("class"))
            {
                continue;
            }

            Control control = attributeToControl.get(attributeName);

            if (control != null)
            {
                String value = null;

                if (control instanceof Text)
                {
                    value = ((Text) control).getText();
                }
                else if (control instanceof Combo)
                {
                    Combo tempCombo = (Combo) control;

                    value = tempCombo.getText();
                }

                // Empty values are skipped, so blank text or the empty combo entry leaves the
                // attribute unset rather than writing "".
                if (value != null && value.length() > 0)
                {
                    createdDataSource.setAttribute(attributeName, value);
                }
            }

        }

    }

    /**
     * Writes the same attributes as generateDataSource, but creates the element through the
     * designer at a computed position and then announces it.
     */
    protected void performFinish()
    {
        // The insert position depends on the selected type name and the root's file element, as
        // computed by DataComponentInjector.
        int index = DataComponentInjector.getInsertIndex(_dataSourceType
                .getTable().getSelection()[0].getText(), _elementModel
                .getDesigner().getRootElement().getFileElement());

        // Creates the element under the root at that index, in the data namespace with the "data"
        // prefix.
        createdDataSource = _elementModel.getDesigner().createElementModel(
                _dataSourceType.getTable().getSelection()[0].getText(), DataUtil
                        .getDataNamespace(_elementModel), "data", _elementModel
                        .getDesigner().getRootElement(), index);

        createdDataSource.setAttribute("id", _dataSourceName.getText());
        createdDataSource.setAttribute("source", _sourceUrl.getText());

        EList list = null;

        if (schemaParser != null)
        {
            list = schemaParser.getProperties(_dataSourceType.getTable().getSelection()[0].getText());

        }

        for (int i = 0; list != null && i < list.size(); i++)
        {
            XSDAttributeUse attrUse = (XSDAttributeUse) list.get(i);

            String attributeName = attrUse.getAttributeDeclaration().getName();

            if (attributeName.equals("id") || attributeName.equals("source")
                    || attributeName.equals("class"))
            {
                continue;
            }

            Control control = attributeToControl.get(attributeName);

            if (control != null)
            {
                String value = null;

                if (control instanceof Text)
                {
                    value = ((Text) control).getText();
                }
                else if (control instanceof Combo)
                {
                    Combo tempCombo = (Combo) control;

                    value = tempCombo.getText();
                }

                if (value != null && value.length() > 0)
                {
                    createdDataSource.setAttribute(attributeName, value);
                }
            }

        }

        // Tells the designer a child was added under the root, then marks the owning editor dirty
        // so the change can be saved.
        _elementModel.getDesigner().fireElementAdded(createdDataSource,
                _elementModel.getDesigner().getRootElement());
        DesignerIDEHelper.getEditorForDesigner(_elementModel.getDesigner())
                .updateIsDirty();
    }

    /**
     * Public override that only delegates to WizardPage.
     */
    public void setErrorMessage(String errorMessage)
    {
        super.setErrorMessage(errorMessage);
    }

    
    /**
     * Runs the new MCO class wizard with an extra getData method, formatted from the
     * "getDataMethod" template with _className, and an import of _fullPackageName. The active
     * editor is taken before the dialog opens, so the tag goes into the editor that was active
     * when the action started.
     */
    public void createJavaMcoClassAndTag() {
        IProject project = IDEHelper.getActiveProject();
        IStructuredSelection selection = new StructuredSelection(project);
        ObnonorVisualEditor activeVE = DesignerIDEHelper.getActiveObnonorVisualEditor();
        NewMCOWizard newMcoWizard = new NewMCOWizard();
        String getDataMethod = new MessageFormat(_resourceBundle.getString("getDataMethod")).format(new String[] {_className});
        newMcoWizard.addAdditionalMethods(new String[] {getDataMethod});
        newMcoWizard.addAdditionalImports(new String[] {_fullPackageName});
        newMcoWizard.init(PlatformUI.getWorkbench(), selection);
        WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), newMcoWizard);
        newMcoWizard.setOpenFileInEditor(false);
        if (dialog.open() == Window.OK) {
            _mcoFullPackageName = newMcoWizard.getFullClassName();
            // The full class name is used as the class of the MCO tag.
            _mcoClassName = _mcoFullPackageName;    
            createMcoTag(activeVE);
        }   
    }
  
    private void createAjaxMcoAndTag() {                  
        // The wizard is bound to the active project, and on OK the MCO file name becomes the class
        // of the tag.
        ArexNoParamMCOWizard wizard = new ArexNoParamMCOWizard(IDEHelper.getActiveProject());
        wizard.init(PlatformUI.getWorkbench(), new StructuredSelection(IDEHelper.getActiveProject()));
        WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
               
        if (dialog.open() == Window.OK) {            
            _mcoClassName = wizard.getMCOFileName();             
            
            createMcoTag(DesignerIDEHelper.getActiveObnonorVisualEditor());
        }            
    }
    
    public void createMcoTag(ObnonorVisualEditor editor)
    {
        // A null result from the prompt skips the tag and leaves the source unchanged; an empty
        // string is still accepted.
        _mcoID = SafeMessageDialog.inputMessage("Enter MCO tag id", "Please enter the id to use with the MCO tag", "");

        if (_mcoID != null) {   
            // empty parameter map
            Hashtable attributeMap = new Hashtable();
            // Adds the MCO element with an empty attribute map.
            editor.createMcoElement(_mcoClassName, _mcoID, attributeMap);
            // The editor is saved right after the MCO element is added, and the source then points
            // at the new tag.
            DesignerIDEHelper.getEditorForDesigner(editor.getDesigner()).doSave(new NullProgressMonitor());          
            _sourceUrl.setText("mco" + _elementModel.getDesigner().getTagDelimiter() + _mcoID);           
        }    
    }
    
    /**
     * Takes effect only when set before createControl, because initialize reads the flag once.
     */
    public void setCreateMcoTagOnInitialize(boolean create){
        _createMcoTagOnInitialize = create;
    }
    
    public boolean getCreateMcoTagOnInitialize(){
        return _createMcoTagOnInitialize;
    }
    
    public void setMcoClassName(String name){
        _mcoClassName = name;
    }
    
    /**
     * Read-only combo spanning two columns; choosing an entry revalidates the page.
     */
    private Combo createCombo(Composite container) {
        Combo combo = new Combo(container, SWT.READ_ONLY);

        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalSpan = 2;
        combo.setLayoutData(gd);

        combo.addSelectionListener(new SelectionListener() {
            public void widgetSelected(SelectionEvent e) {

                validateForm();
            }

            public void widgetDefaultSelected(SelectionEvent e) {
            }
        });
        
        return combo;
    }

    /**
     * Disposes all previous rows, then builds one row per schema property of the selected type; it
     * runs from createControl and on each type selection. With no parser or property list, it
     * returns with the panel left empty.
     */
    private void updateAdvancedArea(Composite container) {
        Iterator iter = attributeToLabel.values().iterator();

        while (iter.hasNext()) {
            ((Control) iter.next()).dispose();
        }

        attributeToLabel.clear();

        iter = attributeToControl.values().iterator();

        while (iter.hasNext()) {
            ((Control) iter.next()).dispose();
        }

        attributeToControl.clear();

        EList list = null;

        if (schemaParser != null) {
            list = schemaParser.getProperties(_dataSourceType.getTable()
                    .getSelection()[0].getText());
        }

        if (list == null) {
            return;
        }

        for (int i = 0; i < list.size(); i++) {
            XSDAttributeUse attrUse = (XSDAttributeUse) list.get(i);

            final String attributeName = attrUse.getAttributeDeclaration()
                    .getName();

            if (attributeName.equals("id") || attributeName.equals("source")
                    || attributeName.equals("class")) {
                continue;
            }

            Label label = new Label(container, SWT.NULL);

            // The label shows the attribute name with a capital first letter; e.g. "documentName"
            // becomes "DocumentName:".
            label.setText(StringUtil.capitalizeFirstChar(attributeName) + ":");

            label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

            GridData data = new GridData(GridData.FILL_HORIZONTAL);

            Control control = null;

            // The three refresh flags get combos with the entries "", "true" and "false"; leaving
            // the empty entry means the attribute is not written.
            if (attributeName.equals("refreshOnAttributeChange")) {
                Combo combo = createCombo(container);

                combo.add("");
                combo.add("true");
                combo.add("false");
                data.horizontalSpan = 2;

                control = combo;
            } else if (attributeName.equals("refreshOnStructureChange")) {
                Combo combo = createCombo(container);

                combo.add("");
                combo.add("true");
                combo.add("false");

                data.horizontalSpan = 2;
                control = combo;
            } else if (attributeName.equals("refreshOnPropertyChange")) {
                Combo combo = createCombo(container);

                combo.add("");
                combo.add("true");
                combo.add("false");

                data.horizontalSpan = 2;
                control = combo;
            } else {
                final Text text = new Text(container, SWT.BORDER);

                control = text;

                // documentName gets a plain text field spanning two columns; each other text
                // attribute gets a one-column field plus a "..." button that opens the event
                // handler wizard for the event of that name.
                if (!attributeName.equals("documentName")) {
                    data.horizontalSpan = 1;

                    Button button = new Button(container, SWT.PUSH);
                    button.setText("...");

                    attributeToControl.put(attributeName + "Button", button);

                    button
                            .addSelectionListener(new SelectionAdapter() {
                                public void widgetSelected(SelectionEvent e) {
                                    // The element is rebuilt first so the wizard sees the current
                                    // form values; the returned handler text replaces the field
                                    // only when it is not blank.
                                    generateDataSource();

                                    EventModel eventModel = new EventModel(
                                            createdDataSource);
                                    eventModel.setEvent(attributeName);

                                    EventHandlerWizard wiz = new EventHandlerWizard(
                                            eventModel);
                                    WizardDialog dialog = new WizardDialog(
                                            getShell(), wiz);
                                    if (dialog.open() == Window.OK) {
                                        String newField = wiz
                                                .getEventModel()
                                                .getHandlerText();

                                        if (newField != null
                                                && newField.trim().length() > 0) {
                                            text.setText(newField);
                                        }
                                    }
                                }
                            });
                } else {
                    data.horizontalSpan = 2;
                }

                control.setLayoutData(data);

                ((Text) control)
                        .addModifyListener(new ModifyListener() {
                            public void modifyText(ModifyEvent e) {
                                validateForm();
                            }
                        });

            }

            control.setLayoutData(data);

            // Storing both controls lets the next rebuild dispose them and lets finishing read the
            // control's value by attribute name.
            attributeToLabel.put(attributeName, label);
            attributeToControl.put(attributeName, control);
        }
    }
    
    public ElementModel getCreatedDataSource()
    {
        return createdDataSource;
    }
    
    /**
     * Returns false only when the id is already in the list from DataUtil.getExistedDataSourceId;
     * a null or empty list accepts any id.
     */
    private boolean isValidDatasourceId(String currentId)
    {
        List dataSourceIdList = DataUtil.getExistedDataSourceId();

        if (dataSourceIdList != null && !dataSourceIdList.isEmpty()){
            if (dataSourceIdList.contains(currentId)){
                return false;
            }
        }        
        
        return true;
    }
}
