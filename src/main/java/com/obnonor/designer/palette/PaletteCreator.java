/*
 * Builds GEF palette drawers and entries from an XML palette document, chosen by the project's UI
 * syntax, and keeps that document in step with edits made in the palette. addEntries clears the
 * caches and calls createCategories, which opens the document and turns each drawer element into a
 * PaletteDrawer whose component, ajax-component and separator children become entries. Every entry
 * built is recorded twice: in _elementVector, which marks it as owned, and in _entryToNodes, which
 * links it to its DOM element. The customizer callbacks and storePaletteEntries use that link to
 * edit the DOM and then write it back to paletteDocFileName. Import, export, restore and rename
 * work on the DOM directly, and drawer open states survive rebuilds through paletteDrawersState.
 */
package com.obnonor.designer.palette;

import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.palette.IPaletteCreator;
import com.obnonor.common.palette.PaletteFactory;
import com.obnonor.common.utils.ObnonorImages;
import com.obnonor.common.utils.PluginPreferenceStore;
import com.obnonor.common.xml.UISyntaxType;
import com.obnonor.common.xml.XmlParser;
import com.obnonor.designer.palette.factories.AjaxPaletteTemplateEntry;
import com.obnonor.designer.palette.factories.ComponentPaletteAjaxEntryFactory;
import com.obnonor.designer.palette.factories.ComponentPaletteDrawerFactory;
import com.obnonor.designer.palette.factories.ComponentPaletteEntryFactory;
import com.obnonor.designer.palette.factories.ComponentPaletteSeparatorFactory;
import com.obnonor.designer.palette.properties.AjaxComponentEntryPage;
import com.obnonor.designer.palette.properties.ComponentDrawerEntryPage;
import com.obnonor.designer.palette.properties.ComponentEntryPage;
import com.obnonor.designer.palette.properties.ComponentSeparatorEntryPage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.gef.palette.PaletteContainer;
import org.eclipse.gef.palette.PaletteDrawer;
import org.eclipse.gef.palette.PaletteEntry;
import org.eclipse.gef.palette.PaletteSeparator;
import org.eclipse.gef.palette.PaletteTemplateEntry;
import org.eclipse.gef.ui.palette.PaletteViewer;
import org.eclipse.gef.ui.palette.PaletteViewerProvider;
import org.eclipse.gef.ui.palette.customize.EntryPage;
import org.eclipse.gef.ui.palette.customize.PaletteEntryFactory;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * initialize must run before addEntries or getNewEntryFactories, because both dereference
 * paletteFactory.
 */
public class PaletteCreator implements IPaletteCreator{

    /**
     * Root wrapper tag searched for in imported and default documents; only its first occurrence
     * is used.
     */
    private static final String PALETTE = "palette"; //$NON-NLS-1$
    public static final String NAME_ATTRIBUTE = "name"; //$NON-NLS-1$
    public static final String SMALL_IMAGE_ATTRIBUTE = "smallImage"; //$NON-NLS-1$
    public static final String LARGE_IMAGE_ATTRIBUTE = "largeImage"; //$NON-NLS-1$
    public static final String DESCRIPTION_ATTRIBUTE = "description"; //$NON-NLS-1$
    public static final String TAGNAME_ATTRIBUTE = "tagname"; //$NON-NLS-1$    
    /**
     * Holds one of the three strings INITIAL_STATE_OPEN, INITIAL_STATE_CLOSED or
     * INITIAL_STATE_PINNED_OPEN, which convertDrawerState maps to PaletteDrawer constants.
     */
    public static final String STATE_ATTRIBUTE = "displayState";
    
    public static final String DRAWER_TAGNAME = "drawer"; //$NON-NLS-1$
    public static final String COMPONENT_TAGNAME = "component"; //$NON-NLS-1$
    public static final String SEPARATOR_TAGNAME = "separator"; //$NON-NLS-1$
    /**
     * Only the exact value "false" hides a drawer or entry; an absent attribute or any other value
     * leaves it visible.
     */
    public static final String VISIBLE_ATTRIBUTE = "visible";
    public static final String VISUAL_DELEGATE_ATTRIBUTE = "visualDelegate";

    
    /**
     * Live DOM of the palette file. It is null until openPaletteDocument reads a file, and
     * addEntries sets it back to null so the next build reads the file again.
     */
    private Document _paletteDocument = null;
    /**
     * Links each built entry to the XML element it came from; move, delete and store operations
     * find their DOM node through this map.
     */
    private HashMap<PaletteEntry, Element> _entryToNodes = new HashMap<PaletteEntry, Element>();
    /**
     * Entries created or added through this creator; isOwner checks membership here, so drawers
     * from elsewhere are skipped when storing.
     */
    private Vector<PaletteEntry> _elementVector = new Vector<PaletteEntry>();
    
    private PaletteFactory paletteFactory;
    /**
     * Set only by openPaletteDocument; savePaletteDocument writes to this path and saves nothing
     * while it is null.
     */
    private String paletteDocFileName;
    
    /**
     * Drawer label mapped to a state string. addEntries does not clear it, so states captured by
     * updateDrawersState override the document's displayState when drawers are rebuilt.
     */
    private HashMap<String, String> paletteDrawersState = new HashMap<String, String>();
    
    
    public void initialize(PaletteFactory pf){
    	this.paletteFactory = pf;
    }


	/**
	 * Snapshots the open, pinned or closed state of each root child, keyed by label, so two
	 * drawers with the same label keep only the later state. Every root child is cast to
	 * PaletteDrawer.
	 */
	public void updateDrawersState(PaletteViewer pViewer) {
		this.paletteDrawersState.clear();
		final List children = pViewer.getPaletteRoot().getChildren();
		
		String state = null;
		PaletteDrawer drawer = null;
		for (int i = 0; i < children.size(); i++) {
			drawer = (PaletteDrawer) children.get(i);
			// A null child ends the scan early, keeping the states recorded up to that point.
			if(drawer == null){
				return;
			}
			if (pViewer.isExpanded(drawer)) {
				if (pViewer.isPinned(drawer)) {
					state = "INITIAL_STATE_PINNED_OPEN";
				} else {
					state = "INITIAL_STATE_OPEN";
				}
			} else {
				state = "INITIAL_STATE_CLOSED";
			}
			
			this.paletteDrawersState.put(drawer.getLabel(), state);
		}
	}

    /**
     *  Adds the palette entries read for the given file to the palette root.
     */
    public void addEntries(IFile currentFile) {
    	// All three resets must happen together; clearing the document forces createCategories to
    	// re-read the file, and stale entries would otherwise count as owned or map to old nodes.
    	_entryToNodes.clear();
    	_paletteDocument = null;
    	_elementVector.removeAllElements();
        List entries = this.createCategories(currentFile);
        // New drawers are appended; this method does not remove children already on the root.
        paletteFactory.getPaletteRoot().addAll(entries);
    }
    
   
    /**
     *  Stores the palette entries inside the palette document
     *  @param provider palette viewer provider
     */
    public void storePaletteEntries(PaletteViewerProvider provider) {
        PaletteViewer paletteViewer = provider.getEditDomain().getPaletteViewer();
        List children = paletteViewer.getPaletteRoot().getChildren();
        for (int i = 0 ; i < children.size() ; i++) {       
            PaletteDrawer drawer = (PaletteDrawer) children.get(i);
            // Only owned drawers have a mapped element; other root children are left out of the
            // document.
            if (this.isOwner(drawer)) {
                // The mapping is set by createCategories for every drawer built from the file.
                Element element = getEntryElement(drawer);
                element.setAttribute(NAME_ATTRIBUTE, drawer.getLabel());
                element.setAttribute(DESCRIPTION_ATTRIBUTE, drawer.getDescription());
                this.storePaletteDrawer(paletteViewer, drawer, element);
            }
        }
       // Saves once after all drawers are written, even if nothing changed.
       this.savePaletteDocument(); 
    }
    
    public boolean isOwner(PaletteEntry entry) {
        // Vector.contains compares with equals, checking each element in turn.
        return _elementVector.contains(entry);
    }
    
    /**
     * If the PaletteEntry is of type PaletteDrawer, only add if there
     * are no children in the drawer.
     */
    public boolean canAdd(PaletteContainer container, PaletteEntry entry) {
        // A drawer is accepted only while empty; for example a drawer holding two entries returns
        // false, while any non-drawer entry returns true.
        if (entry.getType().equals(PaletteDrawer.PALETTE_TYPE_DRAWER)){
            if (((PaletteDrawer)entry).getChildren().size() == 0) {
                return true;
            } else {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Method is used to decide if this entry shall be deleted
     */
    public boolean canDelete(PaletteEntry entry) {
        // Always allowed; the DOM change itself happens in performDelete.
        return true;
    }
    
    public boolean canMoveDown(PaletteEntry entry) {
        return true;
    }
    
    public boolean canMoveUp(PaletteEntry entry) {
        return true;
    }
    
    public void performAdd(PaletteContainer container, PaletteEntry entry) {
        // Records ownership only; no DOM element or mapping is created here, so getEntryElement
        // returns null for this entry until setEntryElement is called.
        _elementVector.add(entry);
    }

    
    public void performDelete(PaletteEntry entry) {
        // Removes the node from the document; the entry stays in both maps, and the change reaches
        // disk only at the next save.
        Element element = getEntryElement(entry);
        element.getParentNode().removeChild(element);
    }

    
    public void performMoveUp(PaletteEntry entry) {
        Element element = getEntryElement(entry);
        Node parent = element.getParentNode();
        // Text and comment nodes are skipped, so whitespace between tags does not count as a
        // position; for the first element this is null and nothing moves.
        Node previous = this.getPreviousValidSibling(element);
        
        if (previous != null) {
            // remove and insert in new location
            parent.removeChild(element);
            // Inserting before the previous element swaps the two elements.
            parent.insertBefore(element, previous);
        }
    }
    
    /**
     * Walks backwards until an element node is found, or returns null at the start of the parent.
     */
    private Node getPreviousValidSibling(Node node){
    	Node tmp = node.getPreviousSibling();
    	while(tmp != null){
    		if(tmp.getNodeType() == Node.ELEMENT_NODE){
    			break;
    		}
    		tmp = tmp.getPreviousSibling();
    	}
    	return tmp;    	
    }
    
    /**
     * Forward counterpart of getPreviousValidSibling, returning the nearest following element or
     * null.
     */
    private Node getNextValidSibling(Node node){
    	Node tmp = node.getNextSibling();
    	while(tmp != null){
    		if(tmp.getNodeType() == Node.ELEMENT_NODE){
    			break;
    		}
    		tmp = tmp.getNextSibling();
    	}
    	return tmp;    	
    }
    
    public void performMoveDown(PaletteEntry entry) {
        Element element = getEntryElement(entry);
        Node parent = element.getParentNode();
        // The target is the next valid sibling. The element is inserted directly after it, or
        // appended when that sibling is the last child, because insertBefore with a null
        // reference appends.
        Node next = this.getNextValidSibling(element);
        
        // A null result means the element is already the last element child, so it stays in place.
        if (next != null) {
            // remove and insert in new location
        	parent.removeChild(element);
        	parent.insertBefore(element, next.getNextSibling());
        }
    }

   
    public Element getEntryElement(PaletteEntry entry) {
        // Returns null for entries never linked, such as those added only through performAdd.
        return _entryToNodes.get(entry);
    }

   
    public void setEntryElement(PaletteEntry entry, Element element) {
         // A second call for the same entry replaces its earlier element.
         _entryToNodes.put(entry, element);       
    }
	
    
    /**
     * Saves the state of the palette drawer passed as parameter.
     * @param viewer palette viewer.
     * @param drawer drawer to store.
     */
    private void storePaletteDrawer(PaletteViewer viewer, PaletteDrawer drawer, Element matchingDrawerElement) {
        // Nothing is written when either side is missing.
        if (drawer == null || matchingDrawerElement == null) {
            return ;
        }
        // Uses the same three state strings as updateDrawersState, so either source feeds
        // convertDrawerState.
        if (viewer.isExpanded(drawer)) {
            if (viewer.isPinned(drawer)) {
                matchingDrawerElement.setAttribute(STATE_ATTRIBUTE, "INITIAL_STATE_PINNED_OPEN");
            } else {
                matchingDrawerElement.setAttribute(STATE_ATTRIBUTE, "INITIAL_STATE_OPEN");
            }
        } else {
            matchingDrawerElement.setAttribute(STATE_ATTRIBUTE, "INITIAL_STATE_CLOSED");
        }
    }
    

    private void openPaletteDocument(IFile currentFile){
       
        try {           
            // The switch has no default branch; any other syntax type leaves the file name null,
            // so no document is read and later saves do nothing.
            final UISyntaxType type = ObnonorProjectSettings.getProjectUiSyntaxType(currentFile.getProject());
            this.paletteDocFileName = null;
            
            switch(type){
            
            	case NXML:{
            		this.paletteDocFileName = PluginPreferenceStore.getNxmlPaletteFile();
            		break;
            	}//NXML
            	
            	case XAL_JAVA:{
            		this.paletteDocFileName = PluginPreferenceStore.getXalJavaPaletteFile();
            		break;
            	}//XAL_JAVA
            	
            	case XAL_HTML:{
            		this.paletteDocFileName = PluginPreferenceStore.getXalHtmlPaletteFile();
            		break;
            	}//XAL_HTML
            	
            	case DOJOE:{
            		this.paletteDocFileName = PluginPreferenceStore.getDojoePaletteFile();
            		break;
            	}//DOJOE
            }
            
            if(paletteDocFileName != null){
            	// XmlParser.read loads the palette; it becomes the document all later edits and
            	// saves act on.
            	_paletteDocument = XmlParser.read(paletteDocFileName);
            }
            
        } catch (Exception e) {
        	// Any failure is only printed; _paletteDocument stays null and createCategories
        	// returns an empty list.
        	System.out.println(e.getMessage());
        }
       
    }
    
    /**
     * Reads the default palette into a separate document and leaves _paletteDocument and
     * paletteDocFileName untouched, so restorePalette saves the defaults into the user's current
     * palette file.
     */
    private Document openDefaultPaletteDocument(IFile currentFile){
        Document document = null;
    	try {
    		String fileName = null;
            final UISyntaxType type = ObnonorProjectSettings.getProjectUiSyntaxType(currentFile);
            
            switch(type){
            
	            case NXML:{
	            	fileName = PluginPreferenceStore.getNxmlPaletteDefault();
	            	break;
	            }//NXML
	            
	            case XAL_JAVA:{
	            	fileName = PluginPreferenceStore.getXalJavaPaletteDefault();
	            	break;
	            }//XAL_JAVA
	            
	            case XAL_HTML:{
	            	fileName = PluginPreferenceStore.getXalHtmlPaletteDefault();
	            	break;
	            }//XAL_HTML
	            
	            case DOJOE:{
	            	fileName = PluginPreferenceStore.getDojoePaletteDefault();
	            	break;
	            }//DOJOE
            }
            
            if(fileName != null){
            	document = XmlParser.read(fileName);
            }
            
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
		return document;
    }
    
    private void savePaletteDocument(){
        try {
        	
        	// Both the path and the document must exist; otherwise the call is silently a no-op.
        	if(this.paletteDocFileName != null && _paletteDocument != null){
        		XmlParser.save(this.paletteDocFileName, _paletteDocument);
        	}

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

   
    private List<PaletteContainer> createCategories(IFile currentFile) {
        List children = new ArrayList();

        PaletteContainer newDrawer = null;
        Element element = null;
        
         
        // After addEntries this is always true, so every rebuild re-reads the file from disk.
        if (_paletteDocument == null) {
            openPaletteDocument(currentFile);
        }
        
        if (_paletteDocument != null) {
            // getElementsByTagName searches the whole tree in document order, so every drawer
            // element, however deeply nested, becomes a top-level drawer.
            NodeList nodeList = _paletteDocument.getElementsByTagName(PaletteCreator.DRAWER_TAGNAME);
            for (int i = 0; i < nodeList.getLength(); i++) {
                element = (Element)nodeList.item(i);
                newDrawer = this.createWidgetsDrawer(element);
                children.add(newDrawer);
                // Links the drawer so storePaletteEntries and the move and delete callbacks can
                // find its element.
                setEntryElement(newDrawer, element);
            }
        }
        return children;
    }
    
    
    
    private PaletteContainer createWidgetsDrawer(Element drawerElement) {
        String drawerName = drawerElement.getAttribute(PaletteCreator.NAME_ATTRIBUTE);
        String smallImageName = drawerElement.getAttribute(PaletteCreator.SMALL_IMAGE_ATTRIBUTE);
        String desc = drawerElement.getAttribute(DESCRIPTION_ATTRIBUTE);

        ImageDescriptor smallIcon = ObnonorImages.createImageDescriptor(smallImageName);
        
       
        PaletteDrawer paletteDrawer = new PaletteDrawer(drawerName, smallIcon);
        
        
        // A state remembered by label from the live viewer takes precedence over the saved
        // displayState attribute.
        String drawerInitialState = this.paletteDrawersState.get(drawerName);
        if(drawerInitialState == null){
        	drawerInitialState = drawerElement.getAttribute(PaletteCreator.STATE_ATTRIBUTE);
        }
        
        paletteDrawer.setDescription(desc);
        
        // A missing or unknown state converts to pinned open.
        paletteDrawer.setInitialState(this.convertDrawerState(drawerInitialState));
        paletteDrawer.setUserModificationPermission(PaletteEntry.PERMISSION_FULL_MODIFICATION);
        paletteDrawer.setVisible(!"false".equals(drawerElement.getAttribute("visible")));

        List children = new ArrayList();
        
        Element curElement = null;
        PaletteEntry pEntry = null;
        
        // Unlike createCategories, only direct children are read here.
        NodeList list = drawerElement.getChildNodes();

        for (int i = 0 ; i < list.getLength(); i++) {
            Node element = list.item(i);
            
            if (element instanceof Element) {               
                curElement = (Element)element;      
                
                // Reset on each pass so an unrecognised tag adds nothing instead of re-adding the
                // previous entry.
                pEntry = null;
                
                String tagName = curElement.getTagName();
                
                if(tagName.equals(PaletteCreator.COMPONENT_TAGNAME)){
                	pEntry = this.createElement(curElement);
                }
                else if(tagName.equals("ajax-component")){
                	pEntry = this.createAjaxComponentEntry(curElement);
                }
                else if(tagName.equals(PaletteCreator.SEPARATOR_TAGNAME)){
                	pEntry = this.createSeparator(curElement);
                }

                if(pEntry != null){
                    pEntry.setVisible(!"false".equals(curElement.getAttribute(VISIBLE_ATTRIBUTE)));
                    children.add(pEntry);
                    this.setEntryElement(pEntry,  curElement);
                }
            }
        }
       
        
        paletteDrawer.addAll(children);
        // The drawer is registered after its children, so all of them are already owned.
        _elementVector.add(paletteDrawer);
        return paletteDrawer;
    }
    
    
    /**
     * Method used to create an ADT for an element 
     * @param element element info.
     * @return entry ADT
     */
    private PaletteTemplateEntry createElement(Element element) {
        String name = element.getAttribute(PaletteCreator.NAME_ATTRIBUTE);
        String dsc = element.getAttribute(DESCRIPTION_ATTRIBUTE);        
        
        ImageDescriptor icon = ObnonorImages.createImageDescriptor(
        		element.getAttribute(PaletteCreator.SMALL_IMAGE_ATTRIBUTE));       
        
        // The transfer object carries the DOM element, and the same icon serves as both small and
        // large image.
        PaletteTemplateEntry paletteEntry = new PaletteTemplateEntry(name, dsc, new DesignerPaletteTransferObject(element), icon, icon);
        _elementVector.add(paletteEntry);
        return paletteEntry;
    }

    /**
     * Method used to create an ADT for an element 
     * @param element element info.
     * @return entry ADT
     */
    private PaletteTemplateEntry createAjaxComponentEntry(Element element) {
        String name = element.getAttribute(PaletteCreator.NAME_ATTRIBUTE);
        String dsc = element.getAttribute(DESCRIPTION_ATTRIBUTE);        
        
        ImageDescriptor icon = ObnonorImages.createImageDescriptor(
        		element.getAttribute(PaletteCreator.SMALL_IMAGE_ATTRIBUTE));       
        
        String uiComponent = element.getAttribute("uiComponent");
        boolean isUiComponent = false;
        
        // A blank or absent value means false; otherwise Boolean.parseBoolean gives true only for
        // "true" in any case, so "TRUE" is true and "yes" is false.
        if(uiComponent != null && uiComponent.trim().length() > 0){
        	isUiComponent = Boolean.parseBoolean(uiComponent);
        }
        
        String visualDelegate = element.getAttribute(PaletteCreator.VISUAL_DELEGATE_ATTRIBUTE);
        
        // No large icon is supplied, unlike createElement, which reuses the small one.
        AjaxPaletteTemplateEntry paletteEntry = new AjaxPaletteTemplateEntry(name, dsc, new DesignerPaletteTransferObject(element), 
				                                                             icon, null, isUiComponent, visualDelegate);
        _elementVector.add(paletteEntry);
        return paletteEntry;
    }
    
    
    private PaletteSeparator createSeparator(Element element) {
        // No attributes are read; visibility is set by createWidgetsDrawer after this returns.
        PaletteSeparator paletteSeparator = new PaletteSeparator();
        _elementVector.add(paletteSeparator);
        return paletteSeparator;
    }

    
    /**
     * Example: "INITIAL_STATE_CLOSED" gives PaletteDrawer.INITIAL_STATE_CLOSED, while null, an
     * empty string or any unknown text falls through to pinned open.
     */
    private int convertDrawerState(String state) {
        if ("INITIAL_STATE_OPEN".equals(state)) {
            return PaletteDrawer.INITIAL_STATE_OPEN;
        }
        if ("INITIAL_STATE_CLOSED".equals(state)) {
            return PaletteDrawer.INITIAL_STATE_CLOSED;
        }
        if ("INITIAL_STATE_PINNED_OPEN".equals(state)) {
            return PaletteDrawer.INITIAL_STATE_PINNED_OPEN;
        }    
        return PaletteDrawer.INITIAL_STATE_PINNED_OPEN;
    }

  // GETTERS  METHODS
	
	public Document getPaletteDocument()
	{
		return _paletteDocument;
	}
	
	
	/**
	 * The AjaxPaletteTemplateEntry test must come before the generic template page, since that
	 * entry also reports the template type; entries of any other type get null.
	 */
	public EntryPage getPropertiesPage(PaletteEntry paletteEntry){
        if (paletteEntry.getType().equals(PaletteDrawer.PALETTE_TYPE_DRAWER)) {
            return new ComponentDrawerEntryPage(this);
        } 
        else if (paletteEntry.getType().equals(PaletteTemplateEntry.PALETTE_TYPE_TEMPLATE)) {
            
            if(paletteEntry instanceof AjaxPaletteTemplateEntry){
            	return new AjaxComponentEntryPage(this);
            }
        	
        	return new ComponentEntryPage(this);
        } 
        else if (paletteEntry.getType().equals(PaletteSeparator.PALETTE_TYPE_SEPARATOR)) {
            return new ComponentSeparatorEntryPage(this);
        }        
        return null;
    }

	
	
	/**
	 * The ajax factory is offered only for XAL_HTML palettes and is then first in the list; the
	 * other three factories are always added.
	 */
	public List<PaletteEntryFactory> getNewEntryFactories(){
        List<PaletteEntryFactory> factories = new ArrayList<PaletteEntryFactory>();
       
        if(this.paletteFactory.getPaletteType() == UISyntaxType.XAL_HTML){
        	factories.add(new ComponentPaletteAjaxEntryFactory(this));
        }
        
        factories.add(new ComponentPaletteEntryFactory(this));
        factories.add(new ComponentPaletteSeparatorFactory(this));
        factories.add(new ComponentPaletteDrawerFactory(this));
        
        return factories;
    }


	public String getBrowserFile(Shell shell) {
        FileDialog browser = new FileDialog(shell);
        String[] extensions = {"*.jpg;*.gif;*.bmp","*.*"};
        String[] extNames = {"Image Files (*.gif, *.jpg, *.bmp)","All Files (*.*)"};

        browser.setFilterExtensions(extensions);
        browser.setFilterNames(extNames);
        
        String path = browser.open();
        // FileDialog.open returns null when the dialog is cancelled, and a path that is only
        // whitespace is turned into null as well.
        if (path != null) {
            path = path.trim();
            if (path.length() == 0) {
                return null;
            }
        }
        return path;
    }	
	
	/**
	 * clear chosen gives a full replacement; otherwise the imported drawers are merged by name.
	 */
	public void importPalette(Document importDoc, boolean clear) {
        if (clear) {
            this.replacePalette(importDoc);
        } else {
            this.mergePalette(importDoc);
        }
    }
    
    public void replacePalette(Document importDoc) {
        // Drains the current root, then copies in the children of the import's first palette
        // element.
        Element documentElement = _paletteDocument.getDocumentElement();
        
        NodeList nodeList = documentElement.getChildNodes();
        Node next = null;
        // Every pass removes the first child: the update runs i-- and i++, which leaves i at zero,
        // while the live NodeList shrinks until its length is zero and the loop ends.
        for (int i = 0; i < nodeList.getLength(); next = nodeList.item(i), documentElement.removeChild(next), i--, i++) {
            
        }
        nodeList = importDoc.getElementsByTagName(PALETTE);
        if (nodeList.getLength() != 0) {
            Element email = (Element)nodeList.item(0);
            nodeList = email.getChildNodes();
            for (int i = 0; i < nodeList.getLength(); i++) {
                Node node = nodeList.item(i);
                // Only element children are copied, so whitespace text around them is dropped.
                if (node instanceof Element) {
                    // importNode makes a deep copy owned by this document; a node from another
                    // document cannot be appended directly.
                    documentElement.appendChild(_paletteDocument.importNode(node, true));
                }
            }
        }
        // Only the file is updated; the palette on screen is rebuilt only on the next addEntries.
        this.savePaletteDocument();
    }
    
    public void mergePalette(Document importDoc) {
        NodeList nodeList = importDoc.getElementsByTagName(PALETTE);
        if (nodeList.getLength() != 0) {
            Element palette = (Element)nodeList.item(0);
            // Searches all descendants, so nested drawers in the import are merged too.
            nodeList = palette.getElementsByTagName(PaletteCreator.DRAWER_TAGNAME);
            for (int i = 0; i < nodeList.getLength(); i++) {
                this.mergeDrawer((Element)nodeList.item(i));
            }
        }
        this.savePaletteDocument();
    }
    
    private void mergeDrawer(Element drawer) {
        Element element;
        HashMap<String, Element> eh = new HashMap<String, Element>();
        
        Element documentElement = _paletteDocument.getDocumentElement();
        
        NodeList nodeList = documentElement.getElementsByTagName(PaletteCreator.DRAWER_TAGNAME);
        for (int i = 0; i < nodeList.getLength(); i++) {
            element = (Element)nodeList.item(i);
            // Drawers sharing a name collapse to the last one in document order.
            eh.put(element.getAttribute(PaletteCreator.NAME_ATTRIBUTE), element);
        }
       
        String name = drawer.getAttribute(PaletteCreator.NAME_ATTRIBUTE);
        
        // Example: an imported drawer named like an existing one merges child by child; a drawer
        // with a new name is copied whole to the end of the root.
        if (eh.containsKey(name)) {
            Element drawerElement = eh.get(name);
            nodeList = drawer.getChildNodes();
            for (int i = 0; i < nodeList.getLength(); i++) {
                Node node = nodeList.item(i);
                if (node instanceof Element) {
                    this.mergeComponent((Element)node, drawerElement);
                }
            }
        } else {
           documentElement.appendChild(_paletteDocument.importNode(drawer, true));
        }
    }
    
    
    /**
     * Keys every element child of the target drawer by name; a same-named child is replaced in
     * place, keeping its position, and otherwise the component is appended at the end.
     */
    private void mergeComponent(Element component, Element drawer) {
        HashMap<String, Element> eh = new HashMap<String, Element>();
        NodeList nodeList = drawer.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            if (node instanceof Element) {
                Element element = (Element)node;
                eh.put(element.getAttribute(PaletteCreator.NAME_ATTRIBUTE), element);
            }
        }
        String name = component.getAttribute(PaletteCreator.NAME_ATTRIBUTE);
        if (eh.containsKey(name)) {
            Element element = eh.get(name);
            drawer.replaceChild(_paletteDocument.importNode(component, true), element);
        } else {
            drawer.appendChild(_paletteDocument.importNode(component, true));
        }
    }
    
    /**
     * Appends a deep copy of every drawer to the root of exportDoc, which must already have a
     * document element; nothing is saved here.
     */
    public void exportPalette(Document exportDoc) {
        Element destinationElement = exportDoc.getDocumentElement();
        
        Element sourceElement = null;
        NodeList nodeList = _paletteDocument.getElementsByTagName(PaletteCreator.DRAWER_TAGNAME);
        
        for (int i = 0; i < nodeList.getLength(); i++) {
            sourceElement = (Element)nodeList.item(i);
            destinationElement.appendChild(exportDoc.importNode(sourceElement, true));
        }
    }
    
    public void exportSection(Document doc, String type, String name) {
        Element documentElement = doc.getDocumentElement();
        Element drawer = null;
        // For non-drawer types, the wrapper drawer named default is appended before the search, so
        // it remains even when no element matches.
        if (!type.equals("drawer")) {
            drawer = doc.createElement("drawer");
            drawer.setAttribute("description", "");
            drawer.setAttribute("displayState", "INITIAL_STATE_CLOSED");
            drawer.setAttribute("name", "default");
            drawer.setAttribute("smallImage", "");
            documentElement.appendChild(drawer);
        }
        NodeList nodeList = _paletteDocument.getElementsByTagName(type);
        for (int i = 0; i < nodeList.getLength(); i++) {
            Element node = (Element)nodeList.item(i);
            // Only the first element with a matching name is exported, after which the method
            // returns.
            if (name.equals(node.getAttribute("name"))) {
                Node e = doc.importNode(node, true);
                if (!type.equals("drawer")) {
                    drawer.appendChild(e);
                } else {
                    documentElement.appendChild(e);
                }
                return;
            }
        }
    }
    
    /**
     * Renames only the first element of the given tag with oldName, and saves only when such an
     * element is found.
     */
    public void rename(String type, String oldName, String newName) {
        NodeList nodeList = _paletteDocument.getElementsByTagName(type);
        for (int i = 0; i < nodeList.getLength(); i++) {
            Element node = (Element)nodeList.item(i);
            if (oldName.equals(node.getAttribute("name"))) {
                node.setAttribute("name", newName);
                this.savePaletteDocument();
                return;
            }
        }
    }
    
    public void restorePalette(IFile currentFile){
        //Open the Default Palette Document
        Document defaultDoc = this.openDefaultPaletteDocument(currentFile);
        // Assumes _paletteDocument is loaded; its children are drained with the same remove-first
        // loop used in replacePalette.
        if (defaultDoc == null) {
            return;
        }
    	//clean the Document
    	final Element documentElement = this._paletteDocument.getDocumentElement();
    	
    	NodeList nodeList = documentElement.getChildNodes();
        Node next = null;
        // Same zero-index drain: each update removes the first child and leaves i at zero until
        // the list is empty.
        for (int i = 0; i < nodeList.getLength(); next = nodeList.item(i), documentElement.removeChild(next), i--, i++) {;
                                        
        }
       
        //extends the previously drained palette document 
        nodeList = defaultDoc.getElementsByTagName(PaletteCreator.PALETTE);
        // If no default document could be read, the method has already returned and the current
        // palette is left untouched.
        if (nodeList.getLength() != 0) {
            // Only the first palette element of the default document supplies the new children.
            Element email = (Element)nodeList.item(0);
            nodeList = email.getChildNodes();
            for (int i = 0; i < nodeList.getLength(); i++) {
                Node node = nodeList.item(i);
                if (node instanceof Element) {
                    documentElement.appendChild(this._paletteDocument.importNode(node, true));
                }
            }
        }
                
        //save the current palette document
        this.savePaletteDocument(); 
    }
    
    public boolean checkComponentNameDuplicate(String[] types, String name) {
        // With no document loaded, no name can clash.
        if (_paletteDocument == null) {
            return false;
        }
        // Checks each tag type in turn, for example component and then drawer, and returns true at
        // the first exact, case-sensitive name match.
        for (int i = 0; i < types.length; i++) {
        	
            String type = types[i];
            
            NodeList nodeList = _paletteDocument.getElementsByTagName(type);
            
            for (int j = 0; j < nodeList.getLength(); j++) {
                Element element = (Element)nodeList.item(j);
                if (element.getAttribute("name").equals(name)) {
                    return true;
                }
            }
        }
        return false;
    }

	public PaletteFactory getPaletteFactory() {
		return this.paletteFactory;
	}

}
