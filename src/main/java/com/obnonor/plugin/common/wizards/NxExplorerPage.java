/*
 * Wizard page that hosts the explorer composite and re-validates on each change the user makes in
 * it: an element-tree selection, an attribute check-box toggle and each id edit. validatePage
 * checks the selected file, then the element, then the attribute. Each check can be switched off
 * by a public flag, and each failure message is a public field. The first failing check sets its
 * message and marks the page incomplete; only when every enabled check passes is the error cleared
 * and the page completed.
 */
package com.obnonor.plugin.common.wizards;

import com.obnonor.studio.log.LogFactory;
import com.obnonor.studio.log.Logger;
import com.obnonor.visualeditor.element.ElementModel;
import com.obnonor.visualeditor.ui.Designer;
import com.obnonor.xml.ElementImpl;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class NxExplorerPage extends WizardPage {

    public static final String PAGE_NAME = "NxExplorerPage";
    protected static Logger log = LogFactory.getLog(NxExplorerPage.class.getName());
    
    protected Designer designer;
    protected IFile file;
    protected NxExplorerComposite nxExpComp;
    /**
     * Public so callers can replace the wording; read each time validation fails.
     */
    public String resourceErrorMessage = "Please select a file to show all elements declared inside the file in the tree.";
    public String elementErrorMessage = "Please select an element from the tree.";
    public String elementNoIDErrorMessage = "Please select an element with ID or set ID in properties table below.";
    public String attributeErrorMessage = "Please select an attribute from the table.";
    /**
     * Validation flags are read on every validatePage call, so changing them takes effect at the
     * next user action.
     */
    public boolean validateResource = true;
    public boolean validateElement = true;
    public boolean validateAttribute = true;
    public boolean elementRequireID = true;
    /**
     * Stored until createControl builds the composite, so it must be set before the page control
     * is created.
     */
    private ElementModel initSelectedElement = null;

    public NxExplorerPage(Designer designer, IFile file) {
    	this(PAGE_NAME,designer,file);
	}

	/**
	 * Constructor for NxExplorerPage page.
	 * @param pageName
	 */
    public NxExplorerPage(String pageName,Designer designer, IFile file) {
        super(pageName);
        this.setTitle("Select Element and Attribute");
        this.setDescription("Please select an element and one of its attributes.");
        this.designer = designer;
        this.file = file;
    }

    /**
     * Initialize our visual components
     */
    public void createControl(Composite parent) {
        // The composite exists only from here on; every getter below returns null before this
        // call.
        nxExpComp = new NxExplorerComposite(parent,designer,file);              
        // The page starts incomplete and stays so until a validation passes.
        setPageComplete(false);
        setControl(nxExpComp);
        setPageComplete(false);
        nxExpComp.nxOutlineComposite.elementTreeViewer.addSelectionChangedListener(new ISelectionChangedListener(){

			public void selectionChanged(SelectionChangedEvent event) {
				 validatePage();       
			}
        });
        nxExpComp.nxOutlineComposite.attributeTableViewer.addCheckStateListener(new ICheckStateListener(){

			public void checkStateChanged(CheckStateChangedEvent event) {
				validatePage();     
			}
        });
        ((Text)nxExpComp.nxOutlineComposite.idCellEditor.getControl()).addModifyListener(new ModifyListener(){

			public void modifyText(ModifyEvent e) {
				validatePage();				
			}
        	
        });
        // Applies the element requested through setInitSelectedElement once the outline exists.
        if(initSelectedElement != null){
        	selectElementFromTree(initSelectedElement);
        }
    }
    
    protected boolean validateSelectedResource(){
    	if (getSelectedResource() == null) {
            setErrorMessage(resourceErrorMessage);
            setPageComplete(false);
            return false;
        }
    	return true;
    }
    
    protected boolean validateSelectedElement(){
    	if (getSelectedElement() == null) {
            setErrorMessage(elementErrorMessage);
            setPageComplete(false);
            return false;
        }
    	// With elementRequireID set, an element fails when its id is missing, blank (for example "
    	// ", which trims to length 0) or recognised by ElementImpl.isGeneratedId as generated.
    	if (elementRequireID && (getSelectedElement().getAttribute("id") == null ||
    		nxExpComp.getSelectedElement().getAttribute("id").trim().length() == 0 ||
    		ElementImpl.isGeneratedId(nxExpComp.getSelectedElement().getAttribute("id")))){
        	setErrorMessage(elementNoIDErrorMessage);
            setPageComplete(false);
    		return false;
    	}
    	return true;
    }
    
    protected boolean validateSelectedAttribute(){
    	if (getSelectedAttribute() == null) {
            setErrorMessage(attributeErrorMessage);
            setPageComplete(false);
            return false;
        }
    	return true;
    }

    /**
     * Stops at the first failing check, so with no file selected the resource message is shown
     * even if no element or attribute is chosen either.
     */
    public boolean validatePage(){
    	if(validateResource){
    		if(!validateSelectedResource())
    			return false;
    	}
    	if(validateElement){
    		if(!validateSelectedElement())
    			return false;
    	}
    	if(validateAttribute){
    		if(!validateSelectedAttribute())
    			return false;
    	}
    	setErrorMessage(null);
        setPageComplete(true);
        return true;
    }
    
    /**
     * Returns the currently selected resource if it is a file.
     * 
     * @return the current selection
     */
    public IFile getSelectedResource() {
        // Null until createControl has run.
        if (nxExpComp!= null) {
            return nxExpComp.getSelectedResource();
        } else {
        	return null;
        }            
    }
    
    public ElementModel getSelectedElement(){
    	if(nxExpComp != null){
    		return nxExpComp.getSelectedElement();
    	}
    	return null; 
    }
    
    public String getSelectedAttribute(){
    	if(nxExpComp != null){
    		return nxExpComp.getSelectedAttribute();
    	}
    	return null; 
    }
    
    /**
     * Silently ignored before the control is created, unlike the composite's own method.
     */
    public void setShowEventAttributesOnly(boolean showonly){
    	if(nxExpComp != null){
    		nxExpComp.setShowEventAttributesOnly(showonly);
    	}
    }
    
    public void selectElementFromTree(ElementModel element){
    	if(nxExpComp != null){
    		nxExpComp.selectElementFromTree(element);
    	}
    }

	public void setInitSelectedElement(ElementModel elementModel) {
		this.initSelectedElement = elementModel;		
	}
}
