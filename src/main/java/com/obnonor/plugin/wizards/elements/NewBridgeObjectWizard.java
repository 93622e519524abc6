/*
 * Creates a bridge class through the inherited class wizard and then registers that class under a
 * tag name. Subclasses build the class page; then setPackageFragmentRoot points that page at a
 * source folder, and addTagMappingPage adds the tag page. performFinish copies the class name, tag
 * and target file into fields, and doFinish writes the mapping from them. Projects with one of
 * four natures get a tag-mapping file under the web application folder, and that file is listed in
 * the client configuration. Other projects get a mapping element in PluginContent/plugin.xml.
 */
package com.obnonor.plugin.wizards.elements;

import com.obnonor.common.natures.ObnonorProject;
import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.utils.FileUtil;
import com.obnonor.common.wizards.NewClassWizard;
import com.obnonor.common.xml.ClientConfigurationParser;
import com.obnonor.common.xml.PluginManifestParser;
import com.obnonor.common.xml.XmlParser;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.PlatformUI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class NewBridgeObjectWizard extends NewClassWizard {

    /**
     * Null when no project was active, since addTagMappingPage creates it only in that case.
     */
    protected TagMappingWizardPage _tagMappingWizardPage = null;
    protected String _className = "";
    protected String _tagName = "";
    /**
     * Tells doFinish to write a new tag-mapping file instead of appending to the existing one.
     */
    private boolean _bNewFile = false;
    protected String _fileName;
    /**
     * Set by setPackageFragmentRoot; it picks both the source root and where doFinish stores the
     * mapping.
     */
    protected boolean _bWebProject = false;
    
    /**
     * Set by createMappingElement and kept so subclasses can add attributes and callers can read
     * it.
     */
    protected Element  _createTagElement = null; 


	public NewBridgeObjectWizard()
	{
		super();
		// The selection holds the wizard itself, and init runs straight from this constructor,
		// before any subclass constructor body.
		StructuredSelection selection = new StructuredSelection(this);
		init(PlatformUI.getWorkbench(), selection);
	}
	
	
	
	
    public void setPackageFragmentRoot()   
    {
        if (_activeProject != null)
        {
            IJavaProject project = JavaCore.create(_activeProject);		
            
            try
            {
                // True if the project has any of these four natures. If hasNature throws, the
                // trace is printed and the flag keeps its earlier value, which is false on a fresh
                // wizard, so the default root is used.
                _bWebProject = _activeProject.hasNature("com.obnonor.common.obnonorProject") ||                            
                    _activeProject.hasNature("com.obnonor.common.JavaToolkitNature") ||                            
                     _activeProject.hasNature("com.obnonor.arex.ObnonorArexProject") ||                            
                     _activeProject.hasNature("com.obnonor.arex.AjaxToolkitNature");
            }
            catch (CoreException e)
            {
                e.printStackTrace();
            }
            
            // if this is a obnonor project then get the root from the settings file
            if (_bWebProject)
            {
                IPackageFragmentRoot packageFragmentRoot = project.
                    getPackageFragmentRoot(ObnonorProjectSettings.
                    getInstance(_activeProject).getClientSource());     
                _classWizard.setPackageFragmentRoot(packageFragmentRoot, true);            
            }         
            else // use default setting
            {
                // Default root is the project name plus "/source"; for example, project demo gives
                // demo/source.
                IPackageFragmentRoot packageFragmentRoot =
                     project.getPackageFragmentRoot(_activeProject.getName() + "/" + "source");
                _classWizard.setPackageFragmentRoot(packageFragmentRoot, true);            
            }                     
        }
        else
        {
            _classWizard.setPackageFragmentRoot(null, true);
        }        
    }  
    
    public void addTagMappingPage()
    {
        if(_activeProject != null)
        {
            _tagMappingWizardPage = new TagMappingWizardPage(_activeProject);
            addPage(_tagMappingWizardPage);
        }
    }
    
    /* (non-Javadoc)
     * @see com.obnonor.common.wizards.NewClassWizard#performFinish()
     */
    public boolean performFinish() {
    	// Page values are copied into fields before the superclass finish runs; doFinish and
    	// createMappingElement read only these fields.
    	_className = getFullClassName();
    	_tagName = _tagMappingWizardPage.getTagName();
    	if(_bWebProject)
    	{
    		_bNewFile = _tagMappingWizardPage.createNewFile();
        	_fileName = _tagMappingWizardPage.getFileName();
    	}
    	else
    	{
    		_bNewFile = false;
    		// Non-web projects always append to the plugin manifest and never create a new file.
    		_fileName = "PluginContent/plugin.xml"; 	
    	}
        super.performFinish();
        return true;
    }
        
    protected void doFinish(IProgressMonitor monitor) throws CoreException
    {
        super.doFinish(monitor);
        // Re-read from the package chosen on the class page, which can belong to a different
        // project than the one active when the pages were built.
        _activeProject = _classWizard.getPackageFragment().getJavaProject().getProject();
        if (_bWebProject)
        {
            ObnonorProject obnonorProject = ObnonorProject.create(_activeProject);  
            String webAppFolder = obnonorProject.getObnonorProjectSettings().getWebApplicationFolder();
           
            // Folder and file name are joined with no separator, so one of them must supply the
            // slash, e.g. "web/" plus "tags.xml".
            IFile defFile = _activeProject.getFile(webAppFolder + _fileName);
            String path = defFile.getRawLocation().toOSString();         
                
            if(_bNewFile)
            {
                // Example: tag myTag and class a.B give
                // <tag-mappings><myTag>a.B</myTag></tag-mappings>.
                String contents = "<tag-mappings>" + "<" + _tagName + ">" + _className + "</" + _tagName + ">" + "</" + 
                    "tag-mappings>";                
                FileUtil.createFileWithContents("Creating the tag mapping file.", defFile, 
                    contents, monitor, true);         
            }
            else
            {
                Document document = XmlParser.read(path);
                // If the existing file cannot be read, nothing is appended, yet the file is still
                // listed in the client configuration below.
                if(document != null)
                {
                    Element tagMapping = document.createElement(_tagName);
                    XmlParser.setStringValue(document, tagMapping, _className);                             
                    Element rootElement = document.getDocumentElement();
                    rootElement.appendChild(tagMapping);
                    XmlParser.save(defFile, document, new NullProgressMonitor());
                }
            }
            // add the file to the client xml
            createTagMapping(obnonorProject);
        }
        else
        {
            IFile defFile = _activeProject.getFile(_fileName);
            // Unlike the web branch, the manifest is parsed from the workspace file's contents,
            // and the element comes from createMappingElement, which subclasses extend.
            Document document = XmlParser.read(defFile.getContents());
            createMappingElement(document);                
            XmlParser.save(defFile, document, new NullProgressMonitor());
        }
      
    }    
    
    protected void createMappingElement(Document document)
    {
        // Creates the element in the document, then sets its name and implementation class;
        // subclasses call this first and then add to _createTagElement.
        _createTagElement = PluginManifestParser.createTagMapping(document);
        PluginManifestParser.setTagMappingName(_createTagElement, _tagName);
        PluginManifestParser.setTagMappingImplementationClass(_createTagElement, _className);        
    }

    
    private void createTagMapping(ObnonorProject obnonorProject)
    {
        // A project without a client configuration document gets a new one.
        Document clientConfDoc = obnonorProject.getClientXmlDocument();
        
        if(clientConfDoc == null)
        {
            clientConfDoc = obnonorProject.createClientXmlDocument();
        }
        
        Element tagMapping = ClientConfigurationParser.getOrCreateTagMappings(clientConfDoc);
        List tagMappingFiles = ClientConfigurationParser.getTagMappingFiles(clientConfDoc);     
        // A tag-map-file entry is added, and the document saved, only when the file is not listed
        // yet. Running the wizard twice with the same file therefore leaves one entry.
        if(!tagMappingFiles.contains(_fileName))
        {
            Element tagFile = clientConfDoc.createElement("tag-map-file");
            XmlParser.setStringValue(clientConfDoc, tagFile, _fileName);                             
            tagMapping.appendChild(tagFile);
            obnonorProject.saveClientDOM();
        }
    }
    
    public String getTagName()
    {
        return _tagName;
    }
    
    /**
     * @return Returns the _createTagElement.
     */
    public Element getCreatedTagElement() {
        return _createTagElement;
    }
    
}
