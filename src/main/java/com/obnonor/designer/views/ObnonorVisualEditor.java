package com.obnonor.designer.views;

import com.obnonor.client.ClientSession;
import com.obnonor.client.netservice.NetServiceException;
import com.obnonor.client.netservice.RequestService;
import com.obnonor.client.visualeditor.VisualEditor;
import com.obnonor.common.ObnonorCommonPlugin;
import com.obnonor.common.constants.Constants;
import com.obnonor.common.dialog.InputDialog;
import com.obnonor.common.natures.ObnonorProject;
import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.pluginprojectinfo.PluginInfo;
import com.obnonor.common.properties.PropertyObject;
import com.obnonor.common.schemas.SchemaManager;
import com.obnonor.common.utils.FileUtil;
import com.obnonor.common.utils.IDEHelper;
import com.obnonor.common.utils.LayoutUtil;
import com.obnonor.common.utils.ObnonorPreferences;
import com.obnonor.common.utils.SafeMessageDialog;
import com.obnonor.common.utils.StringUtil;
import com.obnonor.common.utils.XPathUtil;
import com.obnonor.common.wtp.xml.WebToolsProjectInfoParser;
import com.obnonor.common.xml.ClientConfigurationParser;
import com.obnonor.common.xml.SchemaParser;
import com.obnonor.common.xml.UISyntaxType;
import com.obnonor.common.xml.XmlParser;
import com.obnonor.designer.ObnonorDesignerPlugin;
import com.obnonor.designer.dialogs.BorderElementDialog;
import com.obnonor.designer.dialogs.EditComponentSourceDialog;
import com.obnonor.designer.dialogs.TabOrderDialog;
import com.obnonor.designer.editors.ObnonorXmlEditor;
import com.obnonor.designer.editors.ObnonorXmlEditorContributor;
import com.obnonor.designer.utils.DesignerIDEHelper;
import com.obnonor.designer.views.visualeditor.IFileDropHandler;
import com.obnonor.designer.views.visualeditor.ISelectionDropHandler;
import com.obnonor.designer.wizards.ComponentTextWizard;
import com.obnonor.designer.wizards.FormWizard;
import com.obnonor.designer.wizards.Xul2JavaWizard;
import com.obnonor.designer.wizards.event.EventHandlerWizard;
import com.obnonor.designer.wizards.event.EventHelper;
import com.obnonor.designer.wizards.event.EventModel;
import com.obnonor.designer.wizards.event.ManageEventsDialog;
import com.obnonor.designer.wizards.event.mco.AddMcoEventWizard;
import com.obnonor.designer.wizards.project.NewXulFileWizard;
import com.obnonor.visualeditor.actions.MenuEnablementHandler;
import com.obnonor.visualeditor.adapters.ErrorMessageHandler;
import com.obnonor.visualeditor.adapters.ModelListener;
import com.obnonor.visualeditor.adapters.SelectionDecorator;
import com.obnonor.visualeditor.element.ElementModel;
import com.obnonor.visualeditor.element.ScreenDuplicator;
import com.obnonor.visualeditor.ui.Designer;
import com.obnonor.visualeditor.ui.Workspace;

import java.awt.Dimension;
import java.awt.TextField;
import java.io.ByteArrayInputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.xsd.XSDComplexTypeDefinition;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The ObnonorVisualEditor is the main editor that allows the designer to
 * view and edit the UI in WYSIWYG-mode
 * 
 *  @see com.obnonor.designer.editors.ObnonorXmlEditor
 * 
 */
public class ObnonorVisualEditor extends ViewPart implements ModelListener, 
                                                             ErrorMessageHandler, 
                                                             SelectionDecorator
{
    /**
     * Describes the context of the active file
     */
    private String _contextName = "";
    
    /**
     * Holds a reference to the file associated with this ObnonorVisualEditor
     */
    private IFile _file = null;
    
    /**
     * A reference to the enclosing ObnonorXmlEditor
     */
    public ObnonorXmlEditor _obnonorXmlEditor = null;
    
    public int _connectionState = 0;
    
    public TextField _textField = null;
    
    /**
     * The visual composite that will hold the componets that viewers
     * can interact with
     */
    private ObnonorClientComposite _obnonorComposite = null;
    
    /**
     * The current client session instance
     */
    private ClientSession _clientSession = null;
    
    private Workspace _workspace = null;
    
    private Composite parentComposite; // Parent composite reference.
    

    
    //-------------------------------------------------------------------------
    
    /**
     * Constructs an instance of ObnonorVisualEditor
     */
    public ObnonorVisualEditor()
    {     
    } // end Constructor(..)

    //-------------------------------------------------------------------------
    
    /**
     * Sets the file to be used in this view
     */
    public void setFile(IFile file)
    {
        _file = file;
    } // end setFile(..)

    //-------------------------------------------------------------------------
    
    /**
     * Returns the file this editor is using
     */
    public IFile getFile()
    {
        return _file;
    } // end getFile(..)

    //-------------------------------------------------------------------------
    
    /**
     * Disposes of references to large or memory intensive objects needed by
     * this class.  This method is called when the ObnonorXmlEditor is
     * disposing because the file this view uses has been changed or renamed.
     */
    public void dispose()
    {
        // Dispose of the original file
        _file = null;
        
        // Dispose of the obnonor xml editor
        _obnonorXmlEditor = null;

        // Dispose of the connection state integer
        _connectionState = 0;

        // Dispose of the text field
        _textField = null;
                
        // Dispose of the obnonor composite and release its resources
        _obnonorComposite.dispose();
        _obnonorComposite = null;
    } // end dispose(..)
    
    //-------------------------------------------------------------------------
    
    /** {@inheritDoc} */
    public void destroy()
    {
        // The listener is removed only when a designer exists, so destroy is harmless before the
        // view is loaded.
        if (getDesigner() != null)
        {
            getDesigner().removeModelListener(this);
        }
    } // end destroy(..)
    
    //-------------------------------------------------------------------------

    /** {@inheritDoc} */
    public void createPartControl(Composite parentComposite)
    {
        parentComposite.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
        // Kept because loadObnonorClientComposite builds its composite on this parent when
        // reloading.
        this.parentComposite = parentComposite; // Hold a reference to the parent composite for subsequent reloads.
        // Perform a load of the Obnonor client composite
        loadObnonorClientComposite();
    } // end createPartControl(..)
    
    
    //-------------------------------------------------------------------------
    
    /**
     * Loads and/or updates the entire obnonor visual portion of this editor
     */

    public void loadObnonorClientComposite()
    {        
        // Reloading replaces the previous composite, so it is disposed first to release its native
        // resources.
        if (_obnonorComposite != null)
        {
            // Dispose of the composite
            _obnonorComposite.dispose();
        } // end if
        
        //Note: Must pass ObnonorVisualEditor as a non-NULL parent
        _obnonorComposite = new ObnonorClientComposite(this, parentComposite, SWT.EMBEDDED );
        ((ScrolledComposite)parentComposite).setContent(_obnonorComposite);
        // These stay null for files outside a Java platform project and are passed to create() as
        // null in that case.
        Vector tagMappingFiles = null;
        Vector stylesheetFiles = null;
        String defaultStylesheetFile = null;
        IResource[] jarFiles = null;
        // Default syntax code when no file is set or the project's syntax is neither NXML nor one
        // of the XAL variants; NXML maps to 2 and any XAL flavour maps to 1.
        int uiSyntaxType = 3;
        
        IProject wtpProject = null;
        
        // Determine the context name
        if (_file != null)
        {
            wtpProject = _file.getProject();
            _contextName = new WebToolsProjectInfoParser(wtpProject).getContextName();
            // Falls back to "/" plus the project name, so a project called "demo" gets the context
            // "/demo".
            if (_contextName == null)
            {
                _contextName = "/" + wtpProject.getName();
            } // end if
            
            // Determine the UI syntax type of the project
            UISyntaxType uiSyntax = ObnonorProjectSettings.getProjectUiSyntaxType(_file.getProject());
            if (uiSyntax == UISyntaxType.NXML)
            {
                uiSyntaxType = 2;
            } // end if
            else if (uiSyntax == UISyntaxType.XAL || 
                     uiSyntax == UISyntaxType.XAL_HTML || 
                     uiSyntax == UISyntaxType.XAL_JAVA)
            {
                uiSyntaxType = 1;
            } // end else if
            
            // Only look for tag mappings, stylesheets and Jar locations
            // for Java platform projects
            if (ObnonorProject.isJavaPlatformProject(wtpProject))
            {
                ObnonorProject project = ObnonorProject.create(wtpProject);
                if (project != null)
                {
                    /* Step 1: Get the webtag mapping file specified within
                     * the client.xml file
                     */
                    tagMappingFiles = ClientConfigurationParser.getTagMappingFiles(project.getClientXmlDocument());
                    
                    /* Step 2: Get the Stylesheets specified within the client.xml
                     * file
                     */
                    stylesheetFiles = ClientConfigurationParser.getStylesheetFiles(project.getClientXmlDocument());
                    
                    /* Step 2: Get the default stylesheet specified within the
                     * client.xml file and use it to load and apply the first
                     * stylesheet
                     */
                    defaultStylesheetFile = ClientConfigurationParser.getDefaultStylesheetFiles(project.getClientXmlDocument());
                    
                    /* Step 3: Get the URLs and/or Filepaths of jar files
                     * defined in the Java build path of the project
                     */
                    jarFiles = PluginInfo.getInstance(wtpProject).getPluginJarResources();
                    
                    /* Step 4: Merge all schema into the Designer instance which are
                     * defined in the tag mapping file specified in the client.xml
                     */
                    loadAndMergeSchema(tagMappingFiles, project);
                } // end if (project != null)
            } // end if (ObnonorProject.isJavaPlatformProject(wtpProject))
        } // end if
        
        /* Step 5: Create the ObnonorClientComposite using all of the
         * pieces from above
         */
        _obnonorComposite.create(_contextName, "", tagMappingFiles, stylesheetFiles, jarFiles, 
        		                 defaultStylesheetFile, null, uiSyntaxType);
        _clientSession = _obnonorComposite.getClientSession();
        
        // init the workspace and layout contributions
        _workspace = new Workspace(_obnonorXmlEditor.getProject(), _obnonorComposite.getClientSession());
        _workspace.create(_obnonorXmlEditor);
        
        // Register certain adapters and handlers
        getDesigner().addModelListener(this);
                
        // Set the error message handler
        getDesigner().setErrorMessageHandler(this);
        
        // Set the selection decorator
        getDesigner().setSelectionDecorator(this);
        
        // Set the number of undos (from the Preferences Page)
        int undos = ObnonorCommonPlugin.getDefault().getPreferenceStore().getInt("visual_editor_undos");
        // A stored preference of 0 (also what an unset int preference reads as) is treated as
        // unset and replaced by an undo limit of 20.
        if (undos == 0)
        {
            undos = 20;
        } // end if
        getDesigner().getUndoRedoAction().setMaxUndoCount(undos);
        
        
        /* Step 6: Load all referenced stylesheets to the Designer such
         * that it can display any class information defined in these
         * stylesheets in the treeview, property viewer, as well as the
         * visual editor display
         */
        if (wtpProject != null)
        {
            loadStylesheets(wtpProject, stylesheetFiles);
        } // end if
        // Relayout the whole shell so the newly embedded composite is sized and shown.
        parentComposite.getShell().layout(true, true);
    } // end loadObnonorClientComposite(..)

    //-------------------------------------------------------------------------
    
    /**
     * Loads all stylesheet files defined in the client.xml file to the
     * designer such that they can be re-used and applied to the XUL being
     * created and edited
     */
    private void loadStylesheets(IProject wtpProject, Vector stylesheetFiles)
    {
        // Only load stylesheets if there are any and the project has a
        // web application folder
        if (stylesheetFiles != null && !stylesheetFiles.isEmpty())
        {        
            ObnonorProjectSettings rf = ObnonorProjectSettings.getInstance(wtpProject);
            if (rf == null)
            {
                return;
            } // end if
            String webAppLoc = rf.getWebApplicationFolder();
            
            if (webAppLoc != null)
            {
                for (int x = 0; x < stylesheetFiles.size(); x++)
                {
                    // The stylesheet path from client.xml is appended to the web application
                    // folder without a separator, so the entry must carry its own leading slash,
                    // as in "/styles/app.css".
                    String studioLocation = webAppLoc + stylesheetFiles.get(x);
                    _obnonorComposite.addStylesheet(getFile().getProject(), studioLocation);
                } // end for x
            } // end if
        } // end if
    } // end loadStylesheets(..)

    //-------------------------------------------------------------------------
    
    /**
     * Obtains the schema name from a list of tagmapping files, and uses
     * the SchemaRepository to merge this schema into the Designer's
     * schema cache
     * 
     * @param list - A list of tagmapping files
     * @param project - The ObnonorProject instance
     */
    private void loadAndMergeSchema(Vector list, ObnonorProject project)
    {
        // Step 1: Validate arguments
        if (list == null || project == null)
        {
            return;
        } // end if
        
        // Step 2: Loop through all of the tag mapping files in the list
        for (int x = 0; x < list.size(); x++)
        {
            String fileLoc = (String)list.elementAt(x);
            
            // Blank entries and entries loaded from the classpath are skipped, because only files
            // inside the project can be read from disk here.
            if (fileLoc == null || 
                fileLoc.trim().length() == 0 || 
                fileLoc.startsWith("classpath://"))
            {
                // The schema is not in the project, so lets not load it
                continue;
            } // end if
            
            // Obtain a project relative location of the file
            String filePath = FileUtil.convertToProjectRelativeString(project, fileLoc);
            
            /* Obtain the filepath of the referenced Tag Mapping file and
             * parse it for the schema location to be used
             */
            Document document = 
                XmlParser.read(_file.getProject().getFile(filePath).getRawLocation().toOSString());
            if (document != null)
            {
                Element root = document.getDocumentElement();
                if (root != null)
                {
                    String schemaLocation = 
                        root.getAttribute("schemaLocation");
                    // A tag mapping root with no schemaLocation attribute yields an empty string
                    // from DOM, which is skipped rather than merged.
                    if (schemaLocation != null && schemaLocation.length() != 0)
                    {
                        /* Merge the schema into the Designer's Schema Cache */
                        getDesigner().getUiSchemaParser().mergeSchema(project, schemaLocation);
                    } // end if (schemaLocation != null)
                } // end if (root != null)
            } // end if (document != null)
        } // end for x
    } // end loadAndMergeSchema(..)
    
    //-------------------------------------------------------------------------
    
    /**
     * Obtains a handle to the UI Visual Editor that is currently in focus
     * 
     * @return The active UI Visual Editor
     */
    public static ObnonorXmlEditor getActiveEditor()
    {
        IEditorPart activeEditor = IDEHelper.getActiveEditor();
        if (activeEditor instanceof ObnonorXmlEditor)
        {
            return (ObnonorXmlEditor)activeEditor;
        } // end if
        return null;
    } // end getActiveEditor(..)
    
    //-------------------------------------------------------------------------
    
    /**
     * Obtains a handle to the MenuEnablementHandler for the active
     * ObnonorXmlEditor
     * 
     * @return The MenuEnablementHandler instance
     */
    public static MenuEnablementHandler getMenuEnablementHandler()
    {
        Designer designer = DesignerIDEHelper.getActiveDesigner();
        // Throws if there is no active designer, since the result is dereferenced without a check.
        return
            designer.getMenuEnablementHandler();
    } // end getMenuEnablementHandler(..)
    
    //-------------------------------------------------------------------------
    
    /**
     * Updates the contents of the obnonor visual editor
     * by specifying string containing the contents
     * 
     * @param contents  The contents to display in the visual editor
     * 
     * @return True if all contents were updated correctly, otherwise false
     */
    public boolean updateContents(String contents)
    {
        return updateContents(contents, true);
    } // end updateContents(String contents)
    
    //-------------------------------------------------------------------------
    
    /**
     * Updates the contents of the obnonor visual editor
     * by specifying string containing the contents
     * 
     * @param contents  The contents to display in the visual editor
     * @param switchOnError Switch to the error page in the designer if there is an error
     * 
     * @return True if all contents were updated correctly, otherwise false
     */
    public boolean updateContents(String contents, boolean switchOnError)
    {
        // Update the designer
        if (!getDesigner().load(contents))
        {
            // Switch to the error page
            if (switchOnError)
            {
                // Page 1 of the enclosing editor is the page shown when the content fails to load.
                _obnonorXmlEditor.setActivePage(1);
            } // end if
            return false;
        } // end if (!getDesigner().load(text))
        
        // Killing the clients current selections
        VisualEditor editor = getDesigner().getClientSession().getDisplayService().getVisualEditor();
        // Any selection left from the previous content would point at elements that no longer
        // exist after the load.
        if (editor != null)
        {
            editor.clearSelection();
        } // end if
        
        // get the size of the visual xml model
        Dimension visualRootSize = getVisualRootSize();
        // get from the preferences page
        if (visualRootSize.width == -1)
        {
            visualRootSize.width = ObnonorPreferences.getPreferenceStore().getInt("visual_editor_max_width");
        } // end if
        if (visualRootSize.height == -1)
        {
            visualRootSize.height = ObnonorPreferences.getPreferenceStore().getInt("visual_editor_max_height");
        } // end if
        _obnonorXmlEditor.setMinDesignerSize(visualRootSize.width, visualRootSize.height);
        // Loading content is not an edit, so the editor is marked clean afterwards.
        _obnonorXmlEditor.updateIsDirty(false);
        return true;
    } // end updateContents(..)
    
    //-------------------------------------------------------------------------
    
    /**
     * Updates the contents of the obnonor visual editor
     * by specifying a document containing the contents
     * 
     * @param document  The document to display in the visual editor
     * @param switchOnError Switch to the error page in the designer if there is an error
     * 
     * @return True if all contents were updated correctly, otherwise false
     */
    public boolean updateContents(Document document, boolean switchOnError)
    {
        // Update the designer
        if (!getDesigner().load(document))
        {
            // Switch to the error page
            if (switchOnError)
            {
                // Page 1 of the enclosing editor is the page shown when the document fails to
                // load.
                _obnonorXmlEditor.setActivePage(1);
            } // end if
            return false;
        } // end if (!getDesigner().load(document))
        
        // Killing the clients current selections
        VisualEditor editor = getDesigner().getClientSession().getDisplayService().getVisualEditor();
        if (editor != null)
        {
            editor.clearSelection();
        } // end if
        
        // get the size of the visual xml model
        Dimension visualRootSize = getVisualRootSize();
        // get from the preferences page
        if (visualRootSize.width == -1)
        {
            visualRootSize.width = ObnonorPreferences.getPreferenceStore().getInt("visual_editor_max_width");
        } // end if
        if (visualRootSize.height == -1)
        {
            visualRootSize.height = ObnonorPreferences.getPreferenceStore().getInt("visual_editor_max_height");
        } // end if
        _obnonorXmlEditor.setMinDesignerSize(visualRootSize.width, visualRootSize.height);
        _obnonorXmlEditor.updateIsDirty(false);
        return true;
    } // end updateContents(..)
    
    //-------------------------------------------------------------------------
    
    /**
     * Gets the size of the visual xml model.
     * 
     * @return Dimension - A dimension object with information about the root
     * elements width and height.
     */
    protected Dimension getVisualRootSize()
    {
        // -1 marks a dimension that is missing or not a plain integer; callers replace it with a
        // preference value.
        int w = -1, h = -1;
        
        /* Now lets get the size to indicate whether a scrollbar should be displayed if
         * any of the needed values are missing from the xml file.
         */
        ElementModel em = getDesigner().getVisualElementModel();
        if (em != null)
        {
            // this could be a body tag inside of an html tag
            if (em.getChildren().size() >= 1)
            {
                em = em.getChildAt(0);
            } // end if
            
            String width = em.getAttribute("width");
            if (width != null && width.length() > 0)
            {
                if (width.endsWith("px"))
                {
                    // A "px" suffix is stripped, so "640px" gives 640; other units such as "50%"
                    // fail to parse and leave -1.
                    width = width.substring(0, width.length() - 2);
                } // end if
                try
                {
                    w = new Integer(width).intValue();
                }
                catch (NumberFormatException e)
                {
                    // this happens if a layout with no default dimensions is open
                }
            } // end if
            String height = em.getAttribute("height");
            if (height != null && height.length() > 0)
            {
                if (height.endsWith("px"))
                {
                    height = height.substring(0, height.length() - 2);
                } // end if
                try
                {
                    h = new Integer(height).intValue();
                }
                catch (NumberFormatException e)
                {
                    // this happens if a layout with no default dimensions is open (layout, grid..)
                } // end try/catch
            } // end if
        } // end if
        return new Dimension(w, h);
    } // end getVisualRootSize(..)

    //-------------------------------------------------------------------------
    
    public void refreshPage()
    {
        // Reads from _clientSession, which loadObnonorClientComposite assigns, and from _textField,
        // which this class never assigns and dispose() clears.
        com.obnonor.xml.Element rootElem = _clientSession.getDocumentRegistry().getUiDocument().getRootElement();
        if (rootElem != null)
        {
            // The UI document's synchronization object is held so the client does not read the DOM
            // while its children are being cleared.
            synchronized(getDesigner().getUiDocument().getDomSynchronizationObject())
            {
                ElementModel.removeAllChildren(rootElem);
            } // end sync
        } // end if

        RequestService requestService = _clientSession.getRequestService();
        String url = _textField.getText();
        try
        {
            requestService.retrieveAndProcess(url);
        }
        catch (NetServiceException nse)
        {
            nse.printStackTrace();
        } // end try/catch
    } // end refreshPage(..)
    
    //-------------------------------------------------------------------------
    
    public void manageEvents()
    {
        Vector selectedElems = getDesigner().getSelectedElement();
        Shell shell = Display.getDefault().getActiveShell();
        // The events dialog opens only for exactly one selected element that supports event
        // handlers; otherwise nothing happens.
        if (selectedElems != null && selectedElems.size() == 1)
        {
            ElementModel selectedElement = (ElementModel)selectedElems.get(0);
            if (EventHelper.canHaveEventHandler(selectedElement))
            {
                ManageEventsDialog dialog = new ManageEventsDialog(shell, selectedElement);
                dialog.open();
            } // end if
        } // end if
    } // end manageEvents(..)
    
    //-------------------------------------------------------------------------
    
    /**
     * Launches the EventWizard for the selected element in
     * the visual editor.
     */
    public void eventWizard()
    {
        eventWizard(getSelectedElement(), null, "");
    } // end eventWizard(..)

    //-------------------------------------------------------------------------
    
    /**
     * Launches the EventWizard for the given element.
     */
    public void eventWizard(ElementModel elementModel, String eventType, String handler)
    {
        EventModel eventModel = new EventModel(elementModel);
        eventModel.setHandlerText(handler);
        eventModel.setEvent(eventType);
        
        EventHandlerWizard wizard = new EventHandlerWizard(eventModel);
        Shell shell = Display.getDefault().getActiveShell();
        WizardDialog dialog = new WizardDialog(shell, wizard);
        dialog.setPageSize(550, 350);
        dialog.open();
    } // end eventWizard(..)

    //-------------------------------------------------------------------------
    
    /**
     * Launches the tab order dialog for the selected element in
     * the visual editor.
     */
    public void tabOrder()
    {
        tabOrder(getSelectedElement());
    } // end tabOrder(..)

    //-------------------------------------------------------------------------
    
    /**
     * Launches the tab order dialog for the given element.
     */
    public void tabOrder(ElementModel selectedElement)
    {
        Shell shell = Display.getDefault().getActiveShell();
        new TabOrderDialog(shell, selectedElement, getDesigner()).open();
    } // end tabOrder(..)
    
    //-------------------------------------------------------------------------
    
    /**
     * Launches the form wizard
     */
    public void formWizard()
    {
        FormWizard wizard = new FormWizard(this);
        Shell shell = Display.getDefault().getActiveShell();
        WizardDialog dialog = new WizardDialog(shell, wizard);
        dialog.setPageSize(400, 300);
        dialog.setHelpAvailable(false);
        dialog.open();
    } // end formWizard(..)

    //-------------------------------------------------------------------------
    
    public Object editText()
    {
        ElementModel selectedElement = getSelectedElement();
        if (selectedElement == null)
        {
            return null;
        } // end if
        
        // check for text or title attribute first
        String elementLocalName = selectedElement.getLocalName();
        SchemaParser schemaParser = SchemaManager.getSchemaRepository(getDesigner().getProject()).getSchemaParser(selectedElement.getNamespaceUri());
        boolean hasText = schemaParser.containsAttribute(elementLocalName, "text");
        boolean hasTitle = schemaParser.containsAttribute(elementLocalName, "title");
        XSDComplexTypeDefinition element = schemaParser.getComplexType(elementLocalName);
        // check for a schema with element that contains mixed="true"
        boolean mixed = false;
        // An element counts as mixed when its schema type allows mixed content or it is an Ajax
        // element or Ajax plugin element, so its text is edited as child content.
        if (((element != null && element.isMixed()) || ScreenDuplicator.isAjaxSpecificElement(selectedElement)) || 
            ScreenDuplicator.isAjaxPlugin(schemaParser, selectedElement))
        {
            mixed = true;
        } // end if
        
        // long text is edited in the multi-line wizard
        boolean hasTextContent = selectedElement.getAttribute("text").length() > 80;
        
        Object text = null;
        // Single-line editing only returns the new value; the multi-line paths and the message
        // path return null.
        if ((hasText || hasTitle) && !hasTextContent)
        {
            text = editSingleLineText(selectedElement, hasText, hasTitle);
            _obnonorXmlEditor.getPropertyPage().labelProviderChanged(null);
        }
        else if (mixed)
        {
            editMultiLineText(selectedElement, null);
            _obnonorXmlEditor.getPropertyPage().labelProviderChanged(null);
        }
        else if (hasTextContent)
        {
            editMultiLineText(selectedElement, selectedElement.getAttribute("text"));
            _obnonorXmlEditor.getPropertyPage().labelProviderChanged(null);
        }
        else
        {
            SafeMessageDialog.informationMessage("Obnonor Studio - Text Not Valid", "The component \"" + elementLocalName + "\" does not have a text attribute");
        } // end if/else
        return text;
    } // end editText(..)
    
    //-------------------------------------------------------------------------
    
    public Object editName()
    {
        ElementModel selectedElement = getSelectedElement();
        if (selectedElement == null) 
        {
            return null;
        } // end if
        
        // check for name attribute first
        String elementLocalName = selectedElement.getFileElement().getLocalName();
        SchemaParser schemaParser = SchemaManager.getSchemaRepository(getDesigner().getProject()).getSchemaParser(selectedElement.getNamespaceUri());
        boolean hasName = schemaParser.containsAttribute(elementLocalName, "name");
        
        Object name = null;
        if (hasName)
        {
            name = editSingleLineName(selectedElement, hasName);
            _obnonorXmlEditor.getPropertyPage().labelProviderChanged(null);
        }
        else
        {
            SafeMessageDialog.informationMessage("Obnonor Studio - Text Not Valid", "The component \"" + elementLocalName + "\" does not have a name attribute");
        } // end if/else
        return name;
    } // end editName(..)
    
    //-------------------------------------------------------------------------
    
    private Object editSingleLineText(ElementModel selectedElement, boolean hasText, boolean hasTitle)
    {
        // get existing title or text
        String text = selectedElement.getAttribute(hasText ? "text" : "title");
        
        // allow designer to enter a single line of text
        InputDialog dialog = new InputDialog(Display.getCurrent().getActiveShell(), "Obnonor Studio - Change Component " + (hasText ? "text" : "title"), "Enter the new text for the selected component.", text, null);
        if (dialog.open() == Window.OK)
        {
            String newText = dialog.getValue();
            // setAttributeFire notifies listeners, so the dirty state and views update, and the
            // undo/redo actions are refreshed after it.
            selectedElement.setAttributeFire(hasText ? "text" : "title", newText);
            updateUndoRedoActions();
            return newText;
        } // end if
        return null;
    } // end editSingleLineText(..)
    
    //-------------------------------------------------------------------------
    
    private Object editSingleLineName(ElementModel selectedElement, boolean hasName)
    {
        // get existing name
        String text = selectedElement.getAttribute("name");
        
        // allow designer to enter a single line of text
        InputDialog dialog = new InputDialog(Display.getCurrent().getActiveShell(), "Obnonor Studio - Change Component name", "Enter the new name for the selected component.", text, null);
        if (dialog.open() == Window.OK)
        {
            String newText = dialog.getValue();
            selectedElement.setAttributeFire("name", newText);
            updateUndoRedoActions();
            return newText;
        } // end if
        return null;
    } // end editSingleLineName(..)
    
    //-------------------------------------------------------------------------
    
    private void editMultiLineText(ElementModel selectedElement, String content)
    {
        ComponentTextWizard wizard = null;
        Object text = null;
        // A null content starts the wizard from the element's mixed child content instead of a
        // given string.
        if (content != null)
        {
            // the wizard starts with the given text
            wizard = new ComponentTextWizard(selectedElement, content);
        }
        else
        {
            // the wizard takes a different constructor when getting text content
            wizard = new ComponentTextWizard(selectedElement);
        } // end if/else
        Shell shell = Display.getDefault().getActiveShell();
        // initialize wizard
        wizard.init(null, new StructuredSelection());
        // create the wizard dialog
        WizardDialog wizardDialog = new WizardDialog(shell, wizard);
        // open the wizard dialog
        int result = wizardDialog.open();
        // refresh the component if the user confirmed
        if (result == Dialog.OK)
        {
            getDesigner().fireRefreshComponent(selectedElement);
        } // end if
    } // end editMultiLineText(..)
    
    //-------------------------------------------------------------------------
    
    public void editID()
    {
        ElementModel selectedElement = getSelectedElement();
        if (selectedElement == null)
        {
            return;
        } // end if
        
        // Create of a new input dialog that verifys the pattern
        InputIDValidator validator = new InputIDValidator(selectedElement);
        // get the existing ID
        String id = selectedElement.getAttribute("id");
        InputDialog dialog = new InputDialog(ObnonorDesignerPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getShell(), "Obnonor Studio - Change Component ID", "Enter the new ID for the selected component.", id, validator);
        if (dialog.open() == Window.OK)
        {
            // Get the new value
            String newValue = dialog.getValue();
            
            // Now lets update the new id value
            selectedElement.getDesigner().changeComponentAttribute(selectedElement, "id", newValue);
            _obnonorXmlEditor.getPropertyPage().labelProviderChanged(null);
            
            updateUndoRedoActions();
        } // end if
    } // end editID(..)
    
    //-------------------------------------------------------------------------

    public void editSource()
    {
        ElementModel selectedElement = getSelectedElement();
        if (selectedElement == null)
        {
            return;
        } // end if
        Designer designer = selectedElement.getDesigner();
        
        // Now the designer can add their xml code
        EditComponentSourceDialog editSourceDialog = new EditComponentSourceDialog(Display.getCurrent().getActiveShell(), selectedElement);

        if (editSourceDialog.open() == Dialog.OK)
        {
            // Now lets remove the children of this element and add the ones in the dialog
            ElementModel parentOfSelectedElem = selectedElement.getParentElement();
            // The original position is kept so the replacement children land where the edited
            // element was.
            int selectedElementIndex = parentOfSelectedElem.getChildren().indexOf(selectedElement);
            parentOfSelectedElem.removeChild(selectedElement);
            designer.fireElementRemoved(selectedElement, parentOfSelectedElem);
            
            // Now add the element model from the dialog message at this index
            ElementModel newElementModel = editSourceDialog.getEditModel();
            // Children are inserted from last to first at the same index, so they end up in their
            // original order; with children A, B, C, C goes in first and A last, giving A, B, C.
            for (int x = newElementModel.getChildren().size(); x > 0; x--)
            {
                ElementModel insertedElement = newElementModel.getChildren().get(x - 1);
                parentOfSelectedElem.insertChildAt(insertedElement, selectedElementIndex, true);
                designer.fireElementAdded(insertedElement, parentOfSelectedElem);
            } // end for x
            updateUndoRedoActions();
        } // end if
    } // end editSource(..)
    
    //-------------------------------------------------------------------------
    
    public ElementModel getSelectedElement()
    {
        Vector elems = getDesigner().getSelectedElement();
        // Returns the first selected element, or null when nothing is selected.
        if (elems.size() == 0)
        {
            return null;
        } // end if
        return (ElementModel)elems.get(0);
    } // end getSelectedElement(..)
    
    //-------------------------------------------------------------------------
    
    public void refactorToXInclude()
    {
        // Determine if the selected elements are valid
        if (!DesignerIDEHelper.isValidRefactorSelection(getDesigner().getSelectedElement()))
        {
            String msg = "Can not refactor selected elements. " +
                         "Cause: " + 
                         " All selected elements need to have the same parent.";
            SafeMessageDialog.errorMessage("Obnonor Studio - Refactor Error", msg);
            return;
        } // end if
        
        NewXulFileWizard wizard = new NewXulFileWizard(new StructuredSelection(getFile().getProject()));
        wizard.init(PlatformUI.getWorkbench(), new StructuredSelection(getFile().getProject()));
        WizardDialog dialog = 
            new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
        dialog.setTitle("Obnonor Studio - XInclude File");
        wizard.setWindowTitle("Select the XInclude file name.");
        wizard.setDialogDescription("Select the directory for the file and enter the name below.");
        
        if (dialog.open() == Window.OK)
        {
            IFile file = wizard.getNewFile();
            IEditorPart partEditor = wizard.getEditorPart();       
            
            // Step 1: Create the xinclude placeholder element
            ElementModel xincludeElement = 
                getDesigner().createElementModel("include",
                                                 getDesigner().getXincludeNamespace(),
                                                 getDesigner().getXIncludePrefix(),
                                                 null,
                                                 0); // 0 because it's being added at the root
            // Add the href attribute with the app relative path of the new file
            xincludeElement.setAttribute("href",
                                         FileUtil.convertFileToAppRelativeString(file));

            // Step 2: Send the placeholder xinclude and selected elements to the refactor
            // manager to get + delete the selected elements, get the new designer file to
            // populate, + add the xinclude to the designer
            String content = 
                DesignerIDEHelper.refactorSelectedElements(xincludeElement, false);
            
            // Step 3: Update the new file contents
            try
            {
                // The content is written as UTF-8 bytes, overwriting what the wizard created.
                file.setContents(new ByteArrayInputStream(StringUtil.changeToUTF8Bytes(content)), true, true, new NullProgressMonitor());
            } // end try
            catch (CoreException ce)
            {
                ce.printStackTrace();
            } // end try/catch
            
            // Step 4: Set the editor to the first page of the new file's editor
            if (partEditor instanceof ObnonorXmlEditor)
            {
                ((ObnonorXmlEditor)partEditor).setActivePage(0);
            } // end if
        } // end if
    } // end refactorToXInclude(..)

    //-------------------------------------------------------------------------
    
	public void refactorToJava()
	{
		// check if the selected elements are valid
		if (getDesigner().getSelectedElement().size() == 1)
		{
			String xulCode = getDesigner().getFirstSelectedElement().toString();
			Xul2JavaWizard wizard = new Xul2JavaWizard();
			wizard.init(PlatformUI.getWorkbench(), null);
			Shell shell = Display.getCurrent().getActiveShell();
			WizardDialog dialog = new WizardDialog(shell, wizard);
			wizard.setXulCode(xulCode);
			dialog.open();
		}
		else
		{
			refuseToJava();
		} // end if
	} // end refactorToJava(..)

	/**
	 * Tells that more than one selected element is not converted to Java.
	 */
	public static void refuseToJava()
	{
	           String msg = "Can not refactor selected elements. " +
               "Cause: " + 
               " Only single selected Structural UI Components can be converted to Java";
           SafeMessageDialog.errorMessage("Obnonor Studio - Refactor Error", msg);
	} // end refuseToJava()
	
    //-------------------------------------------------------------------------

    public ElementModel createMcoElement(String src, String id, Hashtable<String, String> propHb)
    {
        ElementModel rootElementModel = getDesigner().getRootElement();
        ElementModel parentElementModel = null;
        // Try to obtain the a non-existing declarations tag
        NodeList list = 
            XPathUtil.evaluate("//declarations", rootElementModel.getFileElement());

        String namespaceUri = getDesigner().getMcoNamespace();
        String prefix = getDesigner().getMcoPrefix();
        
        // Create the guts for the declarations tag
        if (list == null || list.getLength() == 0)
        {
            // Set the parent model to the root element
            parentElementModel = rootElementModel;
        } // end if
        else if (list != null && list.getLength() > 0)
        {
            org.w3c.dom.Element declarationsElement = (org.w3c.dom.Element) list.item(0); // get the first found element 
            parentElementModel = getDesigner().getElementModelByFileElement(declarationsElement);
        } // end
        
        // Now for the mco tag
        ElementModel mcoElementModel = getDesigner().createElementModel("mco",
                                                                   namespaceUri,
                                                                   prefix,
                                                                   parentElementModel,
                                                                   0);
        mcoElementModel.setAttribute("src", src);
        mcoElementModel.setAttribute("id", id);
        
        addMcoProperties(propHb, mcoElementModel);
        
        getDesigner().fireElementAdded(mcoElementModel, parentElementModel);
        
        return mcoElementModel;
    } // end createMcoElement(..)
    
    public ElementModel createMcoElement(String src, String id, Hashtable<String, String> propHb, String elementAttributeKey, String elementAttributeValue)
    {
        ElementModel rootElementModel = getDesigner().getRootElement();
        ElementModel parentElementModel = null;
        // Try to obtain the a non-existing declarations tag
        NodeList list = 
            XPathUtil.evaluate("//declarations", rootElementModel.getFileElement());

        String namespaceUri = getDesigner().getMcoNamespace();
        String prefix = getDesigner().getMcoPrefix();
        
        // Create the guts for the declarations tag
        if (list == null || list.getLength() == 0)
        {
            // Set the parent model to the root element
            parentElementModel = rootElementModel;
        } // end if
        else if (list != null && list.getLength() > 0)
        {
            org.w3c.dom.Element declarationsElement = (org.w3c.dom.Element) list.item(0); // get the first found element 
            parentElementModel = getDesigner().getElementModelByFileElement(declarationsElement);
        } // end
        
        // Now for the mco tag
        ElementModel mcoElementModel = getDesigner().createElementModel("mco",
                                                                   namespaceUri,
                                                                   prefix,
                                                                   parentElementModel,
                                                                   0);
        mcoElementModel.setAttribute("src", src);
        mcoElementModel.setAttribute("id", id);
        // Same as the three-argument overload, plus one extra attribute set from the given key and
        // value.
        mcoElementModel.setAttribute(elementAttributeKey, elementAttributeValue);        
        
        addMcoProperties(propHb, mcoElementModel);
        
        getDesigner().fireElementAdded(mcoElementModel, parentElementModel);
        
        return mcoElementModel;
    } // end createMcoElement(..)
    
    //-------------------------------------------------------------------------
    
    public void addMcoProperties(Hashtable<String, String> propHb, ElementModel mcoElementModel) {
        
        // Existing children are removed first, so the mco ends up with exactly the properties in
        // the table and earlier ones are not kept.
        mcoElementModel.removeAllChildren();
        
        // Hashtable enumeration order is not defined, so the property children may appear in any
        // order.
        Enumeration propKeys = propHb.keys();
        
        String propId, propValue;
        ElementModel propElementModel;
        
        String propNamespaceUri = getDesigner().getMcoNamespace();
        String propPrefix = getDesigner().getMcoPrefix();
        
        // for each property, create mco:property child
        while (propKeys.hasMoreElements()) {
            
            // create mco:property child
            propId = (String) propKeys.nextElement();
            propValue = propHb.get(propId);
            
            // create mco:property element
            propElementModel = getDesigner().createElementModel("property", 
                    propNamespaceUri, propPrefix, mcoElementModel, Integer.MAX_VALUE);
            
            // add the attribute name
            propElementModel.setAttribute("name", propId);
            
            // then add value
            propElementModel.getFileElement().setTextContent(propValue);
        }
    } // end addMcoProperties(..)

    //-------------------------------------------------------------------------

    public ElementModel createJavaScriptMcoElement(String className, String js, String id, boolean injectIntoRoot)
    {
        ElementModel parentElementModel = getDesigner().getRootElement();
        // Try to obtain the a non-existing declarations tag
        NodeList list = 
            XPathUtil.evaluate("//declarations", parentElementModel.getFileElement());

    	// JavaScript mcos always use this fixed namespace, not the designer's mco namespace, while
    	// still using its prefix.
    	String namespace = "http://openxal.org/core/mco";
        String prefix = getDesigner().getMcoPrefix();
        
        ElementModel mcoModel;
        // With injectIntoRoot the mco goes first under the root; otherwise it is appended to a
        // declarations element, which is created when the file has none.
        if (injectIntoRoot)
        {
            // With no declarations element, a XAL root is added first and the root is read again,
            // because the current root may be replaced.
            if (list == null || list.getLength() == 0)
            {
            	getDesigner().addXALRootElement();
            	parentElementModel = getDesigner().getRootElement();
            } // end if
            // now insert the element using the parent model and insert
            mcoModel = getDesigner().createElementModel("mco",
            											namespace,
			                                            prefix,
			                                            parentElementModel,
			                                            0);
            mcoModel.setAttribute("class", className);
            mcoModel.setAttribute("src", js);
            mcoModel.setAttribute("id", id);
            getDesigner().fireElementAdded(mcoModel, parentElementModel);
        } // end if
        else
        {
	    	ElementModel decModel = null;    
	        if (list == null || list.getLength() == 0)
	        {
            	getDesigner().addXALRootElement();
	        	parentElementModel = getDesigner().getRootElement();
	        	// The new declarations element is placed first under the new root and announced
	        	// before the mco is added to it.
	        	decModel = getDesigner().createElementModel("declarations",
		        									namespace,
		        									prefix,
		        									parentElementModel,
		        									0);
	        	getDesigner().fireElementAdded(decModel, parentElementModel);
	        } // end if
	        else if (list != null && list.getLength() > 0)
	        {
	            org.w3c.dom.Element declarationsElement = (org.w3c.dom.Element) list.item(0); // get the first found element 
	            decModel = getDesigner().getElementModelByFileElement(declarationsElement);
	        }	        
            mcoModel = getDesigner().createElementModel("mco",
        									   namespace,
        									   prefix,
        									   decModel,
        									   Integer.MAX_VALUE);
            mcoModel.setAttribute("class", className);
            mcoModel.setAttribute("src", js);
            mcoModel.setAttribute("id", id);
            getDesigner().fireElementAdded(mcoModel, decModel);
        } // end if/else
        
        return mcoModel;
    } // end createJavaScriptMcoElement(..)
    
    //-------------------------------------------------------------------------
    
    public class CreateEventMco
    {
        public ElementModel _elementModel = null;
        public String _functionName = null;
        public String _eventName = null;
        public String _function;
        public Vector<Vector<String>> _methods;
    } // end CreateEventMco
    
    //-------------------------------------------------------------------------

    public CreateEventMco createEventViaDrop(String element, 
                                             String namespaceName,
                                             String eventName,
                                             String function,
                                             String className)
    {
        // The project is taken from the enclosing editor's visual editor, so _obnonorXmlEditor
        // must be set.
        IProject project = _obnonorXmlEditor.getObnonorVisualEditor().getFile().getProject();
        AddMcoEventWizard wiz = new AddMcoEventWizard(project);
        
        ElementModel elementModel = null;
        
        WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wiz);
        wiz.getMcoEventWizardPage().setTagName(element);
        wiz.getMcoEventWizardPage().setNamespaceName(namespaceName);
        wiz.getMcoEventWizardPage().setEventName(eventName);
        wiz.getMcoEventWizardPage().setDesigner(DesignerIDEHelper.getActiveDesigner());
        wiz.getMCOMethodWizardPage().setFunctionName(function);
        wiz.getMCOMethodWizardPage().setIdString("");
        wiz.getMCOMethodWizardPage().setClassNameString(className);
        wiz.getMCOMethodWizardPage().setCurrentString(null);
        
        // Returns null when the wizard is cancelled.
        if(dialog.open() == Dialog.OK)
        {
            // Either a new mco is created with no properties yet, or an existing one is looked up
            // by the ID chosen in the wizard.
            if (wiz.getCreateNewMco())
            {
                // Now lets create an mco for this element
            	elementModel = createMcoElement(className,
                                                                         wiz.getMcoID(), 
                                                                         new Hashtable<String, String>());
            } // end if
            else
            {
                // Get the mco handle to add this property to
                String mcoID = wiz.getMcoID();
                NodeList nodes = 
                    XPathUtil.evaluate("//" + "mco" + "[@id = '" + mcoID + "']", getDesigner().getRootElement().getFileElement());
                // When no mco with that ID is found, elementModel stays null.
                if (nodes != null && nodes.getLength() > 0)
                {
                    Node mcoNode = nodes.item(0);
                    if (mcoNode instanceof org.w3c.dom.Element)
                    {
                        elementModel = getDesigner().getElementModelByFileElement((org.w3c.dom.Element)mcoNode);
                    } // end if
                } // end if
            } // end if/else
            
            // now add the properties
            addMcoProperties(wiz.getPropertiesMap(), elementModel);
            
            CreateEventMco cm = new CreateEventMco();
            cm._elementModel = elementModel;
            cm._functionName = wiz.getFunctionString();
            cm._eventName = wiz.getEventName();
            cm._function = wiz.getMCOMethodWizardPage().getFunctionName();
            cm._methods = wiz.getMCOMethodWizardPage().getMethodVector();
            
            return cm;
        } // end if
        return null;        
    } // end createEventViaDrop(..)
    
    //-------------------------------------------------------------------------
   
    /**
     * Returns whether or not the app is in previewing mode
     * @return true if the app is in previewing mode, false otherwise
     */
    public boolean isPreviewing()
    {
        // Throws if called before the workspace is created in loadObnonorClientComposite.
        return getWorkspace().isPreviewing();
    } // end isPreviewing(..)
    
    //-------------------------------------------------------------------------
    
    /** {@inheritDoc} */
    public void setFocus()
    {
        _obnonorComposite.setFocus();
    } // end setFocus(..)
    
    //-------------------------------------------------------------------------
    
    /**
     * Returns the obnonor composite instance found in this view
     * 
     * @return The obnonor composite instance
     */
    public ObnonorClientComposite getObnonorClientComposite()
    {
        return _obnonorComposite;
    } // end getObnonorClientComposite(..)
    
    //-------------------------------------------------------------------------
    
    /**
     * Returns the Designer instance that is used to change and update the
     * Obnonor DOM.
     * 
     * @return The Designer instance, or null if there is no workspace
     */
    public Designer getDesigner()
    {
        // Returns null until loadObnonorClientComposite has created the workspace.
        if (getWorkspace() != null)
        {
            return getWorkspace().getDesigner();
        } // end if
        return null;
    } // end getDesigner(..)
    
    //-------------------------------------------------------------------------
    
    /**
     * Returns the workspace instance.
     * 
     * @return The workspace instance
     */
    public Workspace getWorkspace()
    {
        return _workspace;
    } // end getWorkspace(..)
    
    //-------------------------------------------------------------------------
    // Interface Methods
    //-------------------------------------------------------------------------
    
    /** {@inheritDoc} */
    public void errorMessage(String title, String msg) 
    {
        // Shown asynchronously, so this returns at once and is safe to call from a thread other
        // than the UI thread.
        SafeMessageDialog.asyncErrorMessage(title, msg);
    } // end errorMessage(..)

    //-------------------------------------------------------------------------
    
    /** {@inheritDoc} */
    public void informationMessage(String title, String msg) 
    {
        SafeMessageDialog.asyncInformationMessage(title, msg);
    } // end informationMessage(..)
    
    //-------------------------------------------------------------------------
    
    public boolean questionMessage(String msg, String defaultText)
    {
        return SafeMessageDialog.questionMessage(msg, defaultText);
    } // end questionMessage(..)

    //-------------------------------------------------------------------------
    
    public int questionMessage(String selectionMessage, String title, String[] options)
    {
        return SafeMessageDialog.questionMessage(selectionMessage, title, options, 0);
    } // end questionMessage(..)
    
    //-------------------------------------------------------------------------
    
    public String borderPlacement(String msg, 
                                  String title,
                                  String[] options)
    {
        return SafeMessageDialog.borderPlacement(msg, title, options);
    } // end borderPlacement(..)
    
    //-------------------------------------------------------------------------
    
    public boolean borderPosition(final ElementModel elementModel)
    {
        // A one-element array lets the Runnable return the dialog result, since the anonymous
        // class can only capture final variables.
        final int[] resultArray = new int[1];
        // syncExec runs the dialog on the UI thread and waits, so the result is set before it is
        // read below.
        Display.getDefault().syncExec(new Runnable()
        {
            public void run()
            {
                BorderElementDialog borderElementDialog = new BorderElementDialog(Display.getCurrent().getActiveShell(), elementModel);
                resultArray[0] = borderElementDialog.open();
            }
        });
        // A result of 0 counts as accepted; any other return code, including a cancel, gives
        // false.
        if (resultArray[0] == 0)
        {
            return true;
        } // end if
        return false;
    } // end borderPosition(..)
    
    //-------------------------------------------------------------------------

    /** {@inheritDoc} */
    public void changeComponentID() 
    {
        // A new thread that immediately syncs back to the UI thread makes the edit run after the
        // current call returns, instead of inside it.
        new Thread(new Runnable()
        {
            public void run()
            {
                Display.getDefault().syncExec(new Runnable()
                {
                    public void run()
                    {
                        editID();
                    } // end run(..)
                });
            }
        }).start();
    } // end changeComponentID(..)
    
    //-------------------------------------------------------------------------
    
    /** {@inheritDoc} */
    public void changeComponentText() 
    {
        new Thread(new Runnable()
        {
            public void run()
            {
                Display.getDefault().syncExec(new Runnable()
                {
                    public void run()
                    {
                        editText();
                    } // end run(..)
                });
            }
        }).start();
    } // end changeComponentText(..)
    
    //-------------------------------------------------------------------------
    
    /** {@inheritDoc} */
    public void changeComponentName() 
    {
        new Thread(new Runnable()
        {
            public void run()
            {
                Display.getDefault().syncExec(new Runnable()
                {
                    public void run()
                    {
                        editName();
                    } // end run(..)
                });
            }
        }).start();
    } // end changeComponentName(..)

    //-------------------------------------------------------------------------
    
    /** {@inheritDoc} */
    public void selectionChanged(Vector<ElementModel> v)
    {
        // Action states are updated later on the UI thread, since selection events may come from
        // elsewhere; each link to the action bars is checked because the editor may be gone by
        // then.
        Display.getDefault().asyncExec(new Runnable()
        {
            public void run()
            {
                ObnonorXmlEditorContributor.updateActions();
            	if(_obnonorXmlEditor != null) {
	            	IEditorSite site = _obnonorXmlEditor.getEditorSite();
	            	if(site != null) {
	            		IActionBars ab = site.getActionBars();
	            		if(ab != null) {
	            			ab.updateActionBars();
	            		}
	            	}	            	
	            }
            } // end run(..)
        });
    } // end selectionChanged(..)

    //-------------------------------------------------------------------------
    
    public void updateUndoRedoActions()
    {
        // The undo/redo refresh is queued on the UI thread and does not block the caller.
        Display.getDefault().asyncExec(new Runnable()
        {
            public void run()
            {
                ObnonorXmlEditorContributor.updateUndoRedoActions();
            } // end run(..)
        });
    } // end updateUndoRedoActions(..)
    
    //-------------------------------------------------------------------------
    //-------------------------------------------------------------------------
    // Implementation of ModelListener
    //-------------------------------------------------------------------------
    
    /** {@inheritDoc} */
    public void componentAttributeChanged(ElementModel model, String namespaceName, String attrName, String oldValue)
    {
        // update the dirty status of the editor
        _obnonorXmlEditor.updateIsDirty();
        
        // Update the minimum size of the scrolled area if necessary
        if (("width".equals(namespaceName) || 
             "height".equals(namespaceName)) &&
            model.getParentElement() == getDesigner().getVisualElementModel())
        {
            // Only the pane layouts listed in LayoutUtil, and only direct children of the visual
            // root, change the scrolled area's minimum size.
            String layoutName = model.getLocalName();

            boolean isLayout = false;
            for (String layout : LayoutUtil.PANE_LAYOUTS)
            {
                if (layout.equals(layoutName))
                {
                    isLayout = true;
                    break;
                }
            }
            
            if (isLayout)
            {
                // A "px" suffix is stripped, so "300px" gives 300.
                if (attrName.endsWith("px"))
                {
                    attrName = attrName.substring(0, attrName.length() - 2);
                } // end if
                
                // -1 marks a value that did not parse, and then the minimum size is left as it
                // was.
                int imageSize = -1;
                try
                {
                    imageSize = new Integer(attrName).intValue();
                }
                catch (NumberFormatException nfex)
                {
                    // Do nothing
                } // end catch
                
                // Update the width or height
                if (imageSize != -1)
                {
                    if ("width".equals(namespaceName))
                    {
                        ((ScrolledComposite)parentComposite).setMinWidth(imageSize);
                    } // end if
                    else
                    {
                        ((ScrolledComposite)parentComposite).setMinHeight(imageSize);
                    } // end else
                } // end if
            } // end if (isLayout)
        } // end if
    } // end componentAttributeChanged(..)

    //-------------------------------------------------------------------------
    
    /** {@inheritDoc} */
    public void componentAdded(ElementModel parent, ElementModel addedModel)
    {
        // update the dirty status of the editor
        _obnonorXmlEditor.updateIsDirty();
    } // end componentAdded(..)

    //-------------------------------------------------------------------------
    
    /** {@inheritDoc} */
    public void componentRemoved(ElementModel parent, ElementModel removedModel)
    {
        // update the dirty status of the editor
        _obnonorXmlEditor.updateIsDirty();
    } // end componentRemoved(..)
    
    //-------------------------------------------------------------------------
    
    /** {@inheritDoc} */
    public void componentAdded(Node addedNode, ElementModel parent)
    {
        // update the dirty status of the editor
        _obnonorXmlEditor.updateIsDirty();
    } // end componentAdded(..)

    //-------------------------------------------------------------------------
    
    /** {@inheritDoc} */
    public void componentRemoved(Node removedNode, ElementModel parent)
    {
        // update the dirty status of the editor
        _obnonorXmlEditor.updateIsDirty();
    } // end componentRemoved(..)

    //-------------------------------------------------------------------------
    
    /** {@inheritDoc} */
    public void componentsRemoved(Vector<ElementModel> removedModels, ElementModel parent)
    {
        // update the dirty status of the editor
        _obnonorXmlEditor.updateIsDirty();
    }

    //-------------------------------------------------------------------------
    
    /** {@inheritDoc} */
    public void componentMovedUp(ElementModel elementModel)
    {
        // update the dirty status of the editor
        _obnonorXmlEditor.updateIsDirty();
    }

    //-------------------------------------------------------------------------
    
    /** {@inheritDoc} */
    public void componentMovedDown(ElementModel elementModel)
    {
        // update the dirty status of the editor
        _obnonorXmlEditor.updateIsDirty();
    }

    //-------------------------------------------------------------------------
    
    /** {@inheritDoc} */
    public void refreshComponent(ElementModel elementModel)
    {
        // update the dirty status of the editor
        _obnonorXmlEditor.updateIsDirty();
    }
    
    //-------------------------------------------------------------------------
    // SelectionDecorator Implemenation Methods
    //-------------------------------------------------------------------------

    public String getFirstSelectionColor()
    {
        String rgbText = ObnonorCommonPlugin.getPreferencesPropertyString("first_selection_color");
        // An empty preference falls back to the default color; the RGB text is then converted to a
        // hex string for the client.
        if (rgbText.length() == 0)
        {
            rgbText = Constants.DEFAULT_FIRST_SELECTED_BORDER_COLOR;
        } // end if
        return PropertyObject.rgbToHex(PropertyObject.convertToRGB(rgbText));
    } // end getFirstSelectionColor(..)
    
    //-------------------------------------------------------------------------
    
    public void fileDropContributions(ElementModel model, IFile file)
    {
        IExtensionRegistry registry = Platform.getExtensionRegistry();
        IConfigurationElement[] config = registry.getConfigurationElementsFor("com.obnonor.designer.VisualEditorFileDrop");
        // Every registered handler for the file drop extension point is called; one that fails to
        // load is logged and the rest still run.
        for (int x = 0; x < config.length; x++)
        {
           try {
              // The class attribute must name an IFileDropHandler, or the cast fails and the
              // exception is not caught here.
              final Object o = config[x].createExecutableExtension("class");
              ((IFileDropHandler)o).drop(model, file);
           } catch (CoreException ex) {
        	   ex.printStackTrace();
           }
        }
    } // end fileDropContributions(..)
    
    public String getSelectionColor()
    {
        String rgbText = ObnonorCommonPlugin.getPreferencesPropertyString("selection_color");
        if (rgbText.length() == 0)
        {
            rgbText = Constants.DEFAULT_SELECTED_BORDER_COLOR;
        } // end if
        return PropertyObject.rgbToHex(PropertyObject.convertToRGB(rgbText));
    } // end getSelectionColor(..)
    
    public int getSelectionBorderWidth()
    {
        int val = ObnonorCommonPlugin.getPreferencesPropertyInt("selection_width");
        // A width of 0 is treated as unset and replaced by the default.
        if (val == 0)
        {
            val = Constants.DEFAULT_SELECTED_BORDER_WIDTH;
        } // end if
        return val;
    } // end getSelectionBorderWidth(..)
    
    public String getFirstGroupColor()
    {
        String rgbText = ObnonorCommonPlugin.getPreferencesPropertyString("first_group_color");
        if (rgbText.length() == 0)
        {
            rgbText = Constants.DEFAULT_FIRST_GROUP_BORDER_COLOR;
        } // end if
        return PropertyObject.rgbToHex(PropertyObject.convertToRGB(rgbText));
    } // end getFirstGroupColor(..)
    
    public String getGroupColor()
    {
        String rgbText = ObnonorCommonPlugin.getPreferencesPropertyString("group_color");
        if (rgbText.length() == 0)
        {
            rgbText = Constants.DEFAULT_GROUP_BORDER_COLOR;
        } // end if
        return PropertyObject.rgbToHex(PropertyObject.convertToRGB(rgbText));
    } // end getGroupColor(..)
    
    public int getGroupBorderWidth()
    {
        // The group border width is read from the "selection_style" key, the same key
        // getSelectionBorderStyle reads as a string.
        int val = ObnonorCommonPlugin.getPreferencesPropertyInt("selection_style");
        if (val == 0)
        {
            val = Constants.DEFAULT_GROUP_BORDER_WIDTH;
        } // end if
        return val;
    } // end getGroupBorderWidth(..)

    public String getSelectionBorderStyle()
    {
        String str = ObnonorCommonPlugin.getPreferencesPropertyString("selection_style");
        if (str.length() == 0)
        {
            // An empty selection style falls back to the group border style default.
            str = Constants.DEFAULT_GROUP_BORDER_STYLE;
        } // end if
        return str;
    } // end getSelectionBorderStyle(..)
    
    public String getGroupBorderStyle()
    {
        String str = ObnonorCommonPlugin.getPreferencesPropertyString("group_style");
        if (str.length() == 0)
        {
            str = Constants.DEFAULT_GROUP_BORDER_STYLE;
        } // end if
        return str;
    } // end getGroupBorderStyle(..)

	public void selectionDropContributions(ElementModel model, ISelection selection) {
        IExtensionRegistry registry = Platform.getExtensionRegistry();
        // Every registered handler for the selection drop extension point is called; one that
        // fails to load is logged and the rest still run.
        IConfigurationElement[] config = registry.getConfigurationElementsFor("com.obnonor.designer.VisualEditorSelectionDrop");
        for (int x = 0; x < config.length; x++)
        {
           try {
              // The class attribute must name an ISelectionDropHandler, or the cast fails and the
              // exception is not caught here.
              final Object o = config[x].createExecutableExtension("class");
              ((ISelectionDropHandler)o).drop(model, selection);
           } catch (CoreException ex) {
        	   ex.printStackTrace();
           }
        }		
	} // end selectionDropContributions(..)
	
} // end ObnonorVisualEditor
