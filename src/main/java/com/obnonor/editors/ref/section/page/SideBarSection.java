/*
 * Edits the sideBar child of the selected page element through three fields: width, position (west
 * or east) and an xal file path. pageSelectionChanged receives the page node from the page list.
 * It hides the section for a null page; otherwise it clears the fields and refills them from the
 * sideBar attributes. serializeFormToDOM writes the non-empty field values back as attributes of
 * that sideBar element, and creates the element under the page when it is missing. Typing in the
 * text fields marks the editor dirty only outside the programmatic refill.
 */
package com.obnonor.editors.ref.section.page;

import com.obnonor.editors.clientxml.GenericListener;
import com.obnonor.editors.core.GenericSection;
import com.obnonor.editors.ref.util.RefHelp;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SideBarSection extends GenericSection implements IPageSelectionChangedListener{

    protected Text xalFileNameText = null;
    protected CCombo sideBarPosition = null;
    protected Text sideWidthText = null;
    
    /**
     * Selected page element; it is null before the first selection and whenever nothing is
     * selected. selectOrCreateTag appends to it, so serializing requires a selected page.
     */
    protected Node pageInfoNode =null;
    
    /**
     * Used only to create a missing sideBar element; it is set by setDocument, initialize or
     * serializeFormToDOM.
     */
    private Document document = null;
    
    /**
     * The body composite; its parent is the one shown or hidden on page selection.
     */
    protected Composite section =null;
    
    // Off while pageSelectionChanged fills the fields, so only the user's typing marks the editor dirty.
    private boolean changeFlag = false;
    

    public void setDocument(Document document){
        this.document=document;
    }
	/**
	 * @return the xalFileNameText
	 */
	public Text getXalFileNameText() {
		return xalFileNameText;
	}
	/**
	 * @return the sideBarPosition
	 */
	public CCombo getSideBarPosition() {
		return sideBarPosition;
	}
	/**
	 * @return the sideWidthText
	 */
	public Text getSideWidthText() {
		return sideWidthText;
	}
	/**
	 * Builds a three-column grid of label, field and a third cell. The third cell is an empty
	 * label for the width and position rows and the Browse button for the xal row. This must run
	 * before pageSelectionChanged, which writes to these widgets and to section.
	 */
	@Override
	public void createSectionBody(Composite newParent) { 
		
		this.section =newParent;
		newParent.setLayout(new GridLayout(3,false));
		_formToolkit.paintBordersFor(newParent);			
		
        //sideWidthText
        _formToolkit.createLabel(newParent, "Width:");//$NON-NLS-1$
        sideWidthText = _formToolkit.createText(newParent,"");//$NON-NLS-1$
        sideWidthText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        
        // Shared by both text fields.
        ModifyListener dirtyListener = new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                if (changeFlag) {
                    fireDirtyChange();
                }
            }
        };
        sideWidthText.addModifyListener(dirtyListener);
        _formToolkit.createLabel(newParent, "");//$NON-NLS-1$
        
        
        //sideBarPosition
        _formToolkit.createLabel(newParent, "Position:");//$NON-NLS-1$
        // Read-only, so from the list the user can pick only west or east.
        sideBarPosition = new CCombo(newParent, SWT.FLAT | SWT.BORDER
                  | SWT.READ_ONLY | SWT.DROP_DOWN);
        sideBarPosition.add("west");//$NON-NLS-1$
        sideBarPosition.add("east");//$NON-NLS-1$
        sideBarPosition.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        
        // Position selections go to GenericListener, not to the changeFlag-guarded listener.
        sideBarPosition.addSelectionListener(new GenericListener(this));
        _formToolkit.adapt(sideBarPosition);
               
        _formToolkit.createLabel(newParent, "");//$NON-NLS-1$
        
        
        //XalFileNameText
        _formToolkit.createLabel(newParent, "Xal File:");//$NON-NLS-1$
        xalFileNameText = _formToolkit.createText(newParent,"");//$NON-NLS-1$
        xalFileNameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        xalFileNameText.addModifyListener(dirtyListener);
        
        Button xalBrowseButton = _formToolkit.createButton(newParent,
                "Browse...", SWT.NONE);//$NON-NLS-1$
        // The text field is passed to RefHelp together with the xal extension filter and dialog
        // titles; the editor is then marked dirty whatever was chosen.
        xalBrowseButton.addSelectionListener(new SelectionListener() {
	               public void widgetSelected(SelectionEvent e) {
	                   RefHelp.browseApplicationURLWebAppPath(xalFileNameText,
 		               		  _parentFormPage, new String[] { "xal" }, "Select a xal file for side bar.",//$NON-NLS-1$
	                          "Select a xal file for side bar", "Select a xal file for side bar");//$NON-NLS-1$

	                   fireDirtyChange();
	               }

			public void widgetDefaultSelected(SelectionEvent e) {
				
			}

	           });
	               
		

	}
	/**
	 * Copies the width, position and xal attributes of the page's first child named pageComponent
	 * into the fields. With no page, or no such child, the fields keep what they held, which
	 * pageSelectionChanged has just cleared.
	 */
	private void addNodes(String pageComponent){
		if(pageInfoNode==null){
			return;
		}
		
	    Element sideBarElement = (Element)RefHelp.getFirstChildNodeByTagName(pageInfoNode, pageComponent);
	    if (sideBarElement == null) return;
	    
	    if(sideBarElement.getAttribute("width")!=null  || !sideBarElement.getAttribute("width").equals("")){
	    	sideWidthText.setText(sideBarElement.getAttribute("width"));
	    
	    }
	    
	    if (sideBarElement.getAttribute("position")!=null  || !sideBarElement.getAttribute("position").equals("")) {
	    	sideBarPosition.setText(sideBarElement.getAttribute("position"));
	    }

	    if (sideBarElement.getAttribute("xal")!=null  || !sideBarElement.getAttribute("xal").equals("")) {
	    	xalFileNameText.setText(sideBarElement.getAttribute("xal"));
	    	
	    }

		
	}
	/**
	 * Empties all three fields so that values from the previous page do not remain when the new
	 * page has no sideBar.
	 */
	private void clearText(){
		this.sideWidthText.setText("");//$NON-NLS-1$
		this.sideBarPosition.setText("");//$NON-NLS-1$
		this.xalFileNameText.setText("");//$NON-NLS-1$
	}
	/**
	 * Only records the document; the fields are filled by pageSelectionChanged.
	 */
	public void initialize(Document newDoc) {
		document = newDoc;

	}
	public void pageSelectionChanged(Node newPageInfoNode) {
		
		this.pageInfoNode = newPageInfoNode;
		changeFlag = false;
			if(pageInfoNode==null){
				// Hides the parent of the body composite; a later non-null selection shows it
				// again.
				this.section.getParent().setVisible(false);
				
			}else{
				this.section.getParent().setVisible(true);
				clearText();
			    addNodes("sideBar");//$NON-NLS-1$
			}
			changeFlag = true;
	}
	
	/**
	 * Empty fields are skipped, so clearing a field in the form leaves the old attribute in the
	 * DOM; the same holds for position and width.
	 */
	public void serializeXalFileNameToDOM(){
		String xalFile = this.xalFileNameText.getText();
		if(xalFile!=null && !xalFile.equals("")){//$NON-NLS-1$
			Element targetElement = selectOrCreateTag(document);
			targetElement.setAttribute("xal",xalFile);//$NON-NLS-1$
		}
		
	}
	/**
	 * doc is stored first because each writer may need it to create the sideBar element. Each
	 * writer looks the element up again, so the first writer with a value creates it and the
	 * others reuse it.
	 */
	public void serializeFormToDOM(Document doc){
		document=doc;
		serializePositionToDOM();
		serializeWidthToDOM();
		serializeXalFileNameToDOM();
		fireDirtyChange();
	}
	public void serializePositionToDOM(){
		String position = this.sideBarPosition.getText();
		if(position!=null && !position.equals("")){//$NON-NLS-1$
			Element targetElement=selectOrCreateTag(document);
			targetElement.setAttribute("position",position);//$NON-NLS-1$
		}
	}
	
	public void serializeWidthToDOM(){
		String width = this.sideWidthText.getText();
		if(width!=null && !width.equals("")){//$NON-NLS-1$
			Element targetElement=selectOrCreateTag(document);
			targetElement.setAttribute("width",width);//$NON-NLS-1$
		}
	}
	
	
    /**
     * Returns the page's first sideBar child, or appends a new empty one created from doc when
     * there is none; pageInfoNode must not be null.
     */
    private Element selectOrCreateTag(Document doc) {
        Element sideBarelement = (Element)RefHelp.getFirstChildNodeByTagName(pageInfoNode, "sideBar");//$NON-NLS-1$
        if (sideBarelement == null) {
            sideBarelement = doc.createElement("sideBar");//$NON-NLS-1$
            pageInfoNode.appendChild(sideBarelement);
        }
        return sideBarelement;
    }
}
