/*
 * Extends the bridge-object wizard with a UI definition file. After the class page and tag page it
 * adds a new-file page. On finish it creates that file, fills it from a template, names it in a
 * generated class method and in the mapping element, and opens it in an editor. The project's UI
 * syntax type, NXML or otherwise, picks the base class, imports, file extension, template and
 * editor ID. performFinish sets the UI file fields before the superclass finish, and doFinish and
 * createMappingElement depend on them.
 */
package com.obnonor.plugin.wizards.elements;

import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.utils.FileUtil;
import com.obnonor.common.utils.IDEHelper;
import com.obnonor.common.utils.PluginPreferenceStore;
import com.obnonor.common.utils.PluginResourceManager;
import com.obnonor.common.wizards.NewClientObjectWizardPage;
import com.obnonor.common.xml.PluginManifestParser;
import com.obnonor.common.xml.UISyntaxType;
import com.obnonor.plugin.utils.PluginFileUtil;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.dialogs.WizardNewFileCreationPage;
import org.eclipse.ui.part.FileEditorInput;
import org.w3c.dom.Document;

public class NewCompositeBridgeObjectWizard  extends NewBridgeObjectWizard
{
    /**
     * Superclass for NXML projects; every other syntax type gets the xal one.
     */
    public static final String SIMPLE_BASE_CLASS = "com.obnonor.client.tags.CompositeComponentBridge"; 
    public static final String XAL_SIMPLE_BASE_CLASS = "com.obnonor.client.tags.xal.CompositeComponentBridge"; 

    private static final String PLUGIN_BRIDGE_WIZARD_TITLE =
             Messages.composite_bridge_wiz_title;
    
    /**
     * Imports for the generated class; the two sets differ in the network service class and the
     * base class package.
     */
    private static final String [] CLASS_IMPORTS = 
    {
            "com.obnonor.client.ClientSession", "com.obnonor.client.ClientEvent",
            "com.obnonor.client.netservice.NetService", "com.obnonor.xml.Element",
            "com.obnonor.client.tags.CompositeComponentBridge"
   };
    
    private static final String [] XAL_CLASS_IMPORTS = 
    {
        "com.obnonor.client.ClientSession", "com.obnonor.client.ClientEvent",
        "com.obnonor.client.netservice.RequestService", "com.obnonor.xml.Element",
        "com.obnonor.client.tags.xal.CompositeComponentBridge"
    };

    
    protected WizardNewFileCreationPage _basicFileWizard = null;   
    private IFile _uiFile = null;
    private String _uiFileName = null;
    /**
     * Hides the superclass field of the same name, so getTagName here returns this copy, which is
     * set in performFinish.
     */
    private String _tagName = null;
    /**
     * Chosen in performFinish and read later by the runnable that opens the editor.
     */
    private String editorID;
    
    
  
	public NewCompositeBridgeObjectWizard()
	{
		super();
        setNeedsProgressMonitor(true);
        setWindowTitle(PLUGIN_BRIDGE_WIZARD_TITLE);
	}

    
    
    /* (non-Javadoc)
     * @see com.obnonor.common.wizards.NewClassWizard#addPages()
     */
    public void addPages()
    {
        super.addPages();
        
        // Replaces the class page from the superclass with one whose imports and superclass match
        // the syntax type.
        if(ObnonorProjectSettings.getProjectUiSyntaxType(_activeProject) == UISyntaxType.NXML)
        {
            _classWizard = new NewClientObjectWizardPage(CLASS_IMPORTS, new String[]{});
            _classWizard.setWizard(this);
            _classWizard.init(null);
            _classWizard.setSuperClass(SIMPLE_BASE_CLASS, false);
        }
        else
        {
            _classWizard = new NewClientObjectWizardPage(XAL_CLASS_IMPORTS, new String[]{});
            _classWizard.setWizard(this);
            _classWizard.init(null);
            _classWizard.setSuperClass(XAL_SIMPLE_BASE_CLASS, false);            
        }

        // Must follow the page creation, because it sets the root on the new _classWizard.
        setPackageFragmentRoot();
        _classWizard.setTitle(getWindowTitle());
        _classWizard.setMessage(getWindowTitle());
        addPage(_classWizard);
     
        addTagMappingPage();
        
        StructuredSelection selection = null;
        
        if(_activeProject != null)
            selection = new StructuredSelection(_activeProject);
        else
            selection = new StructuredSelection();
        
        // Picks the folder the new-file page starts in.
        IStructuredSelection newSelection = null;
        // Non-web projects put the UI file under the project's PluginContent folder when a
        // project is selected.
        if(_bWebProject)
            newSelection = IDEHelper.fixWizardFolder(selection);
        else if(_activeProject != null)
            newSelection = new StructuredSelection(_activeProject.getFolder("PluginContent"));
        else
            newSelection = selection;

        // set up the basic file wizard
        _basicFileWizard = new WizardNewFileCreationPage(Messages.comp_plugin_new_file_title,
             newSelection);
        _basicFileWizard.setTitle(Messages.comp_plugin_new_file_title);
        _basicFileWizard.setDescription(Messages.comp_plugin_new_file_desc);
        addPage(_basicFileWizard);
    }
    

    /* (non-Javadoc)
     * @see com.obnonor.common.wizards.NewClassWizard#performFinish()
     */
    public boolean performFinish()
    {
        // set plugin status information
        PluginResourceManager manager = PluginResourceManager.getInstance();
        // Updates the shared resource manager before any file is made: multi-file on, showing off,
        // file count two.
        manager.setMultiFile(true);
        manager.setShowing(false);
        manager.setFileNum(2);
        

        String uIFileName = _basicFileWizard.getFileName();   
        
        editorID = "com.obnonor.designer.editors.ObnonorXmlEditor.XAL";
        String ext = PluginPreferenceStore.getUIFileExtension();
        
        if(ObnonorProjectSettings.getProjectUiSyntaxType(_activeProject) == UISyntaxType.NXML)
        {
            editorID = "com.obnonor.designer.editors.ObnonorXmlEditor.NXML";
            ext = PluginPreferenceStore.getNxmlUIFileExtension();
        }        
        
        
        // Adds the syntax type's extension only when the name has no dot. For example, "view" gets
        // the extension appended, while "v1.0" is left as is.
        if (uIFileName.lastIndexOf(".") == -1)
        {
            uIFileName = uIFileName + ext; 
            _basicFileWizard.setFileName(uIFileName);
        }
        _uiFileName = _basicFileWizard.getFileName();
                
        // The file is created here, before the class, so its relative name can go into the class
        // method.
        _uiFile = _basicFileWizard.createNewFile();
        _tagName = _tagMappingWizardPage.getTagName();
        
        String name;
        if (_bWebProject)
        {
        	// Web projects use a path relative to the application; others use one relative to the
        	// plugin content folder.
        	name = FileUtil.convertFileToAppRelativeString(_uiFile);
        }    
        else
        {     
        	name = PluginFileUtil.convertFileToAppContentRelativeString(_uiFile);
        
        }
        
        // NLS.bind fills the message's {0} placeholder with that name, giving the one extra method
        // passed to the class page.
        String getDefFileString = NLS.bind(Messages.comp_bridge_get_def_file_method,
        		name);
        
        _classWizard.setClassMethods(new String []{getDefFileString});       
        
        // Runs with the UI file fields already set; doFinish and createMappingElement read _uiFile
        // and _uiFileName.
        super.performFinish();
        
        // Opening is deferred to a later pass of the UI event loop, after this method returns; a
        // failure to open only prints a trace.
        Display.getDefault().asyncExec(new Runnable()
        {   
           public void run() 
           {
               try
               {
                   IDEHelper.getActivePage().openEditor(new FileEditorInput(NewCompositeBridgeObjectWizard.this._uiFile),
                      editorID);
               }
               catch (PartInitException e)
               {
                  e.printStackTrace();
               }               
           } 
        });
              
        return true;
    }    
    
    protected void doFinish(IProgressMonitor monitor) throws CoreException
    {
        super.doFinish(monitor);        
        String file = "";
       
        // Template choice follows the syntax type of the UI file's own project.
        if(ObnonorProjectSettings.getProjectUiSyntaxType(_uiFile.getProject()) == UISyntaxType.NXML)
        {
            file = PluginPreferenceStore.getReadOnlyPreferenceString("composite_plugin_ui_file");        	
        }
        else
        {
            file = PluginPreferenceStore.getReadOnlyPreferenceString("composite_plugin_ui_xal_java_file"); 
        }
        
        // Copies the chosen template into the UI file created in performFinish.
        FileUtil.createAndCopyFile(NLS.bind(Messages.comp_bridge_get_def_file_method, _uiFileName), _uiFile, 
            file, monitor, true);

        monitor.worked(2);        
    }     
    
    protected void createMappingElement(Document document)
    {
        // Adds the definition file to the base mapping, using the same relative-path rule as
        // performFinish.
        super.createMappingElement(document);
        String name = "";
        if (_bWebProject)
        {
        	name = FileUtil.convertFileToAppRelativeString(_uiFile);
        }    
        else
        {     
        	name = PluginFileUtil.convertFileToAppContentRelativeString(_uiFile);
        
        }
        PluginManifestParser.setTagMappingDefinitionFile(_createTagElement, name);
    }

    public IFile getUiFile(){
        return _uiFile;
    }
    
    /**
     * @return Returns the _uiFileName.
     */
    public String getUiFileName() {
        return _uiFileName;
    }
    
    /**
     * @return Returns the _tagName.
     */
    public String getTagName() {
        return _tagName;
    }
}
