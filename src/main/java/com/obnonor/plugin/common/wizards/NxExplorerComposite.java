/*
 * Builds a two-row picker in which a resource tree sits above an element outline. The tree's root
 * is the project's web application folder, or the project itself. Selecting a file in the tree
 * fills the outline with that file's element tree. The model comes from the file's open editor
 * when there is one, and otherwise from parsing the file with this composite's designer. Typing in
 * the outline's id cell editor writes the id attribute back, either through that open editor's
 * designer or straight into the file on disk. The navigator and outline are built before the
 * initial selection is applied, because the tree's selection listener writes into the outline.
 */
package com.obnonor.plugin.common.wizards;

import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.utils.StringUtil;
import com.obnonor.common.wizards.FileDialogWizard;
import com.obnonor.common.wizards.ResourceContentProvider;
import com.obnonor.common.wizards.ResourceLabelProvider;
import com.obnonor.common.xml.XmlParser;
import com.obnonor.designer.editors.ObnonorXmlEditor;
import com.obnonor.designer.utils.DesignerIDEHelper;
import com.obnonor.plugin.common.treeview.AbstractNxTreeViewObject;
import com.obnonor.plugin.common.treeview.RootNxTreeViewObject;
import com.obnonor.studio.log.LogFactory;
import com.obnonor.visualeditor.element.ElementModel;
import com.obnonor.visualeditor.ui.Designer;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class NxExplorerComposite extends Composite {
	
	private IFile file;
    private TreeViewer _treeViewer = null;
    private ResourceContentProvider _resourceContentProvider = null;
    private Designer designer;
    private IProject project;
	public NxOutlineComposite nxOutlineComposite;

    /**
     * File filters handed to the content provider, so the tree lists only files matching the XML
     * filter of the file dialog wizard.
     */
    protected final String[] USE_FILE_EXTENSIONS = FileDialogWizard.XML_FILE_FILTER;
    /**
     * Set by the tree's selection listener to any selected resource, folders included;
     * getSelectedResource narrows it to files.
     */
    protected IResource _selectedResource;
	
	public NxExplorerComposite(Composite parent, Designer designer, IFile file) {
		super(parent,SWT.NONE);
		// Two equal columns; both the tree and the outline span both columns, so they stack
		// vertically.
		this.setLayout(new GridLayout(2,true));
		this.designer = designer;
		project = designer.getProject();
		this.file = file;
		((GridLayout)this.getLayout()).marginHeight = 0;
		((GridLayout)this.getLayout()).marginWidth = 0;
		// The navigator must be created before the outline, and the outline before the selection
		// below, since the selection listener calls nxOutlineComposite.
		createFileNavigator();
		createNxOutlineComposite();
		StructuredSelection selection = new StructuredSelection(this.file);
		// Selecting the starting file lets the tree's selection listener load that file into the
		// outline, provided the file lies under the tree's input.
		_treeViewer.setSelection(selection,true);
		// Highlights the first of the designer's currently selected elements in the outline; any
		// further selected elements are ignored.
		Vector elements = designer.getSelectedElement();
		if(elements != null && elements.size() > 0){
			nxOutlineComposite.selectElementFromTree((ElementModel)elements.get(0));
		}
	}
	
	private void createFileNavigator() {
        _treeViewer = new TreeViewer(this);
        _resourceContentProvider = new ResourceContentProvider();

        _resourceContentProvider.setFilters(USE_FILE_EXTENSIONS);
        // Folders are kept in the tree so the user can expand down to files.
        _resourceContentProvider.setFilesOnly(false);

        _treeViewer.setContentProvider(_resourceContentProvider);
        _treeViewer.setLabelProvider(new ResourceLabelProvider());

        GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
        gridData.horizontalSpan = 2;
        _treeViewer.getControl().setLayoutData(gridData);

        _treeViewer.addSelectionChangedListener(new ISelectionChangedListener() {

            public void selectionChanged(SelectionChangedEvent event) {
                // Remember the selected resource and, for a file,
                // show its elements in the outline tree
                ISelection selection = event.getSelection();
                if (selection instanceof StructuredSelection) {
                    Object firstElement = ((StructuredSelection) selection).getFirstElement();
                    if (firstElement instanceof IResource) {
                    	_selectedResource = (IResource)firstElement;
                    	if (_selectedResource instanceof IFile) {    	 
                    		ElementModel rootElement = null;
                    		// When the file is open in an editor, its designer's current root
                    		// element is used rather than the file's contents on disk.
                    		ObnonorXmlEditor editor = DesignerIDEHelper.getOpenedEditor((IFile)_selectedResource);
                    		if(editor != null){
                    			rootElement = editor.getObnonorVisualEditor().getDesigner().getRootElement();
                    		}else{
	                    		try{
	                    			InputStream in = ((IFile)_selectedResource).getContents();
	                    			Document document = XmlParser.read(in);
	                    			// Parses the file and builds an element model with this
	                    			// composite's designer, not the editor's.
	                    			rootElement = designer.load(document.getDocumentElement(),null,false);
	                    		}catch(CoreException e){
	                    			LogFactory.getLog(this.getClass().getName()).exception(e);
	                    		}
                    		}
                    		// Folder selections and failed loads skip this block and leave the
                    		// outline unchanged.
                    		if(rootElement != null){
                    			// The outline input is a fresh root object holding a single child
                    			// for the file's root element.
                    			RootNxTreeViewObject rootNxObj = new RootNxTreeViewObject();
                    			rootNxObj.addChild(new NxOutlineCompositeObject(rootNxObj,rootElement,null,null,null));
	                    		nxOutlineComposite.setTreeViewerInput(rootNxObj);	                    		
                    		}
                    	}
                    }
                }
            }
        });
        
        String webAppFolder = ObnonorProjectSettings.getInstance(project).getWebApplicationFolder();
        // An empty folder setting, or one equal to a single backslash, counts as unset and falls
        // back to the whole project.
        if (webAppFolder != null && !webAppFolder.equals("") && !webAppFolder.equals("\\")) {
        	IPath localPath = new Path(webAppFolder);
            IFolder iFolder = project.getFolder(localPath);
            _treeViewer.setInput(iFolder);
        } else {
        	_treeViewer.setInput(project);
        }
    }
	
	private void createNxOutlineComposite() {
		nxOutlineComposite = new NxOutlineComposite(this, true, true,true);
		GridData gridData = new GridData(GridData.FILL_BOTH);
		gridData.horizontalSpan = 2;
		nxOutlineComposite.setLayoutData(gridData);
		((Text)nxOutlineComposite.idCellEditor.getControl()).addModifyListener(new ModifyListener(){

			public void modifyText(ModifyEvent e) {
				String id = ((Text)e.widget).getText();
				// Targets the file selected in the tree, which may differ from the file this
				// composite was opened with.
				IFile file = getSelectedResource();				
				if(file != null){
					ElementModel selectedElement = getSelectedElement();
					if(selectedElement != null){
						// For an open file, the change goes through the editor's designer so that
						// editor's model is updated.
						ObnonorXmlEditor editor = DesignerIDEHelper.getOpenedEditor(file);
						if(editor != null){
							if(selectedElement != null){
								editor.getObnonorVisualEditor().getDesigner().changeComponentAttribute(selectedElement, "id", id);
								nxOutlineComposite.elementTreeViewer.refresh(nxOutlineComposite.getSelectedElement(),true);
							}
						}else{
							// For a closed file, the file is re-read, the edited element is
							// located by the XPath of the selected tree object, and the whole
							// document is written back.
							try{
								InputStream in = file.getContents();
								Document doc = XmlParser.read(in);
								AbstractNxTreeViewObject nxTreeObj = (AbstractNxTreeViewObject)nxOutlineComposite.getSelectedElement();
								XPathExpression xpath = nxTreeObj.getXPathForElement();
								Object node = xpath.evaluate(doc, XPathConstants.NODE);
								if(node instanceof Element){
									// A blank or whitespace-only id removes the attribute instead
									// of storing an empty value.
									if(id != null && id.trim().length() > 0)
										((Element)node).setAttribute("id", id);
									else
										((Element)node).removeAttribute("id");
									// Serializes the edited DOM, converts it to UTF-8 bytes and
									// overwrites the file with FORCE, so the write proceeds even
									// if the workspace is out of sync with disk.
									InputStream input = new ByteArrayInputStream(StringUtil.changeToUTF8Bytes(XmlParser.convertDocumentToString(doc)));
									file.setContents(input,IFile.FORCE,new NullProgressMonitor());
								}
								// The in-memory element gets the same change even when the XPath
								// found no element, so the tree label reflects the new id.
								if(id != null && id.trim().length() > 0)
									selectedElement.setAttribute("id", id);
								else
									selectedElement.removeAttribute("id");
								nxOutlineComposite.elementTreeViewer.refresh(nxOutlineComposite.getSelectedElement(),true);
							}catch(CoreException ce){
								LogFactory.getLog(this.getClass().getName()).exception(ce);
							}catch(XPathExpressionException ee){
								LogFactory.getLog(this.getClass().getName()).exception(ee);
							}
						}
					}
				}
			}
			
		});
	}
	
	public void updateID(String id){
		
	}
	
	 /**
     * Returns the currently selected resource if it is a file.
     * 
     * @return the current selection
     */
    public IFile getSelectedResource() {
        if (_selectedResource instanceof IFile) {
            return (IFile)_selectedResource;
        } else {
        	return null;
        }            
    }
    
    /**
     * Unwraps the outline's selected tree object to its element model; returns null before the
     * outline exists or when nothing is selected.
     */
    public ElementModel getSelectedElement(){
    	if(nxOutlineComposite != null && nxOutlineComposite.getSelectedElement() != null){
    		return ((AbstractNxTreeViewObject)nxOutlineComposite.getSelectedElement()).getElement();
    	}
    	return null; 
    }
    
    public String getSelectedAttribute(){
    	if(nxOutlineComposite != null && nxOutlineComposite.getSelectedAttribute() != null){
    		return nxOutlineComposite.getSelectedAttribute();
    	}
    	return null; 
    }
    
    /**
     * Passes straight to the outline without a null check, so it must only be called after
     * construction.
     */
    public void setShowEventAttributesOnly(boolean showonly){
    	nxOutlineComposite.setShowEventAttributesOnly(showonly);
    }
    
    public void selectElementFromTree(ElementModel element){
    	nxOutlineComposite.selectElementFromTree(element);
    }
}
