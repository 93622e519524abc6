package com.obnonor.visualeditor.element;

import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.utils.LayoutUtil;
import com.obnonor.common.utils.NodeUtil;
import com.obnonor.common.utils.VersionExpr;
import com.obnonor.common.xml.SchemaParser;
import com.obnonor.common.xml.UISyntaxType;
import com.obnonor.designer.properties.NxPropertySource;
import com.obnonor.designer.utils.MeasureTypeUtils;
import com.obnonor.visualeditor.actions.LayoutHandler;
import com.obnonor.visualeditor.adapters.SelectionDecorator;
import com.obnonor.visualeditor.ui.Designer;
import com.obnonor.visualeditor.utils.DataHelper;
import com.obnonor.visualeditor.utils.Group;
import com.obnonor.xml.events.AttributeChangeEvent;
import com.obnonor.xml.events.AttributeChangeListener;
import com.obnonor.xml.events.ChangeRejectedException;

import java.awt.Point;
import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.ui.IActionFilter;
import org.eclipse.ui.views.properties.IPropertySource;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Model representing an abstracted element in the Obnonor UI document.
 * 
 * A single ElementModel instance may contain both a "File Element" that 
 * is actually written out and stored in the UI source document and a 
 * "Screen Element" that is the runtime element instance embedded in the 
 * display model and actually appearing on the screen. As the two element
 * models differ for data bound and event attributes, and for table cell
 * and iterators, it is useful to maintain both models, though the bulk
 * of the metadata such as hierarchy and schema data resides in the file
 * element.
 */
public class ElementModel extends PlatformObject implements AttributeChangeListener, IActionFilter
{
    private static final int LABEL_LENGTH = 20;
    
    /** These values get assigned according to the action the user takes on the error message **/
    public static final int BORDER_LAYOUT_NO_CHANGE = 0;
	public static final int BORDER_LAYOUT_CHANGE = 1;
	public static final int BORDER_LAYOUT_CANCEL = 2;
	
	private Designer _designer = null;
    private Element _fileElement = null;
    private com.obnonor.xml.Element _screenElement = null;
    private ElementModel _parentElement = null;
    private Vector<ElementModel> _children = new Vector<ElementModel>();
    private String _elementID = "";
    private Vector<Group> _groups = new Vector<Group>();
    private boolean _isRootElement = false;
	private boolean _isFauxRoot = false;
	private boolean _isVisualRootOrParent = false;	//flag is true if this element is the visual root, or an ancestor of the visual root
	private String _childText = ""; // cache text until screenElement exists and we can call setFirstTextChild()
	private int _elementIndexBeforeDeletion = Integer.MAX_VALUE; //record the elements index so as to undo
    private boolean _bDataBound = false;		//flag is true if any of the attributes are data bound
    
    
    /**
     * Instantiates a new instance of the element with reference back to the underlying file element in the source document
     * 
     * @param element
     */
    public ElementModel(Element element, ElementModel parentElement, Designer designer)
    {
        super();
        _parentElement = parentElement;
        _fileElement = element;
        _designer = designer;
    	if (_fileElement != null)
    		_designer.setElementModelByFileElement(_fileElement, this);
    }

    // *************************************************************************************

    public void deepAppendChild(ElementModel element, boolean bAddToFileElement)
    {
        Vector<ElementModel> children = new Vector<ElementModel>(element.getChildren());
        element.getChildren().removeAllElements();
        for (int i = 0; i < children.size(); i++)
        {
            ElementModel child = children.elementAt(i);
            element.deepAppendChild(child, bAddToFileElement);
        }
        
        appendChild(element, bAddToFileElement);
    }
    
    // remove an entire screen element tree.
    private void removeAllScreenElement(ElementModel element)
    {
        com.obnonor.xml.Element screenElement = element.getScreenElement();

        if (screenElement == null)
        {
            for (ElementModel childModel : element.getChildren())
            {
                removeAllScreenElement(childModel);
            }
        } 
        else
        {
            Object lock = _designer.getUiDocument().getDomSynchronizationObject();
            synchronized (lock)
            {
            	if (screenElement.getParent() != null)
            		screenElement.getParent().removeChild(screenElement);
            }
        }
    }

    /**
     * The index is recorded before removal so undo can restore the element at its old position.
     */
    public void removeChild(ElementModel element)
    {
        //we should grab the element index before delete in order to redo or undo
        int index = getChildren().indexOf(element);
        element.setElementIndexBeforeDeletion(index);
        
		removeAllScreenElement(element);

        // remove its file element
        NodeUtil.niceRemoveChild(_fileElement, element.getFileElement());
        element.setParentElement(null);
        _children.removeElement(element);
    }

    /**
     * The screen child is removed only when removechildren is set and both this element and the
     * child have screen elements.
     */
    public void removeChild(ElementModel element, boolean removechildren)
    {
        com.obnonor.xml.Element screenElement = element.getScreenElement();
        
		// we shall grab the element index before delete in order to redo or undo
		int index = getChildren().indexOf(element);
		element.setElementIndexBeforeDeletion(index);
		
        // remove its screen element
        if (removechildren &&
        	screenElement != null &&
        	getScreenElement() != null)
        	
        {
            Object lock = _designer.getUiDocument().getDomSynchronizationObject();
            synchronized (lock)
            {
            	getScreenElement().removeChild(screenElement);
            }
        }

        // remove its file element
        _fileElement.removeChild(element.getFileElement());
        element.setParentElement(null);
        _children.removeElement(element);
    }

    public void removeAllChildren()
    {
        // remove its screen element
        if (getScreenElement() != null)
        {
            Object lock = _designer.getUiDocument().getDomSynchronizationObject();
            synchronized (lock)
            {
            	removeAllChildren(getScreenElement());
            }
        }
        
        // remove its file element
        Object lock = _designer.getUiDocument().getDomSynchronizationObject();
        synchronized (lock)
        {
        	removeAllChildren((Object)_fileElement);
        }
        _children.removeAllElements();
    }

    /**
     * Accepts either a display element or a DOM element; any other object is ignored.
     */
    public static void removeAllChildren(Object ele)
    {
    	if (ele instanceof com.obnonor.xml.Element)
    	{
    		while (((com.obnonor.xml.Element)ele).getChildCount() > 0)
    			((com.obnonor.xml.Element)ele).removeChildAt(0);
    	}
    	if (ele instanceof Element)
    	{
    		Element parent = (Element) ele;
    		while (parent.getChildNodes() != null && parent.getChildNodes().getLength() > 0)
    		{
    			parent.removeChild(parent.getChildNodes().item(0));
    		}
    	}
    }
    
    // create a screen element
    public void createScreenElement(boolean onlyTheCurrentElement)
    {
    	// Elements in or under defs never get a screen copy.
    	if (!isOrInDefs())
    	{
    		// The trap is raised while the copy is built so that the resulting DOM changes are not
    		// recorded as undoable edits; the finally block keeps the count balanced if the copy
    		// throws.
    		_designer.getUndoRedoAction().incrementTrap();
    		try
    		{
    			// Create the screen duplicate and attach it to this element model
		    	com.obnonor.xml.Element screenElement = ScreenDuplicator.createScreenCopy(_designer, _fileElement, onlyTheCurrentElement);
		    	setScreenElement(screenElement);
    		}
    		finally
    		{
    			_designer.getUndoRedoAction().decrementTrap();
    		}
    	}
    	
    	// check if we are data bound, to provide optimized refresh
    	checkDataBoundStatus();
    	
        // Add this class as an attribute change listener
    	if (getScreenElement() != null)
    	{
    		// Caching the id lets getScreenElement find the live instance later.
    		_elementID = getScreenElement().getAttribute("id");
    		getScreenElement().addAttributeChangeListener(this);
            _designer.setElementModelByScreenElement(getScreenElement(), this);

            // Text set before the screen element existed is applied now, but only if it is a
            // literal and not a data binding still to be resolved.
            if (_childText != null && _childText.length() != 0)
            {
    			Object lock = _designer.getUiDocument().getDomSynchronizationObject();
    			synchronized (lock)
    			{
    	        	if ( ! DataHelper.needsResolving(_childText))
    	        		getScreenElement().setFirstTextChild(_childText);
    			}
            }
    	}
    	// Registered again here so the file element maps to this model even when no screen element
    	// was created.
    	_designer.setElementModelByFileElement(_fileElement, this);
    }

	/**
	 * @return true if this element, or any ancestor, is defs
	 */
	public boolean isOrInDefs()
	{
		boolean result = false;
		String tagname = getLocalName();
		ElementModel parent = getParentElement();
		if (tagname.equals("defs"))
		{
			result = true;
		}
		else if (parent != null)
		{
			result = parent.isOrInDefs();
		}
		return result;
	}

    // *************************************************************************************
    
    public Element getFileElement()
    {
        return _fileElement;
    }

    public void setFileElement(Element fileElement)
    {
        _fileElement = fileElement;
    }

    public ElementModel getParentElement()
    {
        return _parentElement;
    }

    public void setParentElement(ElementModel element)
    {
        _parentElement = element;
    }

    public Vector<ElementModel> getSiblings()
    {
        if (_parentElement == null)
            return null;
        return _parentElement.getChildren();
    }

    // *************************************************************************************

    public com.obnonor.xml.Element getScreenElement()
    {
        // The screen element is looked up by id on every call because the display document may
        // have replaced the instance; the cached reference is used only when the lookup finds
        // nothing.
        com.obnonor.xml.Element ele = _designer.getUiDocument().getElementById(_elementID);
        if (ele != null)
            _screenElement = ele;
        
        return _screenElement;
    }

    public void setScreenElement(com.obnonor.xml.Element screenElement)
    {
    	_screenElement = screenElement;
    	if (_screenElement != null)
    		getDesigner().setElementModelByScreenElement(_screenElement, this);
    }

    public String getAttribute(String name)
    {
        return getAttribute(name, false);
    }
    
    public String getAttribute(String name, boolean fromScreen)
    {
        if (name == null) return null;

        if (fromScreen && _screenElement != null)
        	return _screenElement.getAttribute(name);
        
        if (_fileElement != null)
            return _fileElement.getAttribute(name);
        
        return null;
    }
    
    private String getScreenAttribute(String name)
	{
    	// Generated ids beginning with "nx:" are reported as empty so they are not shown or
    	// persisted as user ids.
    	if ("id".equals(name))
    	{
    		String val = getScreenElement().getAttribute(name);
    		if (val.startsWith("nx:"))
    			return "";
    		return val;
    	}
    	return getScreenElement().getAttribute(name);
	}
    
    public void setAttribute(String name, String value)
    {
        // A data-bound value must stay on the screen element, which shows the resolved value, so
        // it is not removed there even when blank.
        boolean mustKeep = DataHelper.needsResolving(value);
      
        // Set the value
        if ( value == null || value.trim().length() == 0  ) {
            _fileElement.removeAttribute(name);
            
            // if project context not set, no progress will occur in the following code after this point
            if (_designer.getClientSession() == null)
            	return;
            
            if (getScreenElement() == null)
            	return;
            
            // Remove the attribute if setting to null and it is allowed to be removed
            if ( ! name.equals("id") && ! ScreenDuplicator.isNonMutableAttribute(name) && ! mustKeep) {

                Object lock = _designer.getUiDocument().getDomSynchronizationObject();
                synchronized (lock)
                {
                    getScreenElement().removeAttribute(name);
                    if (name.equals("text")) _fileElement.removeAttribute(name);
                	_designer.getClientSession().getDisplayService().getVisualEditor().refreshStyles(getScreenElement());
                }
            }
        }
        else {
            _fileElement.setAttribute(name, value);
            
            // if project context not set, no progress will occur in the following code after this point
            if (_designer.getClientSession() == null)
            	return;
            
            if (getScreenElement() == null)
            	return;
            
            // The id and non-mutable attributes are written to the file element only.
            if ( ! name.equals("id") && ! ScreenDuplicator.isNonMutableAttribute(name)) {
                Object lock = _designer.getUiDocument().getDomSynchronizationObject();
                synchronized (lock)
                {
    	            getScreenElement().setAttribute(name, value);
                }
            }
        }
        
        checkDataBoundStatus();
    }
    
    /*
     * Sets the attribute and generates an attribute change event (used primarily for undo/redo).
     */
    public void setAttributeFire(String name, String value)
    {
        // An empty value removes the attribute, except for text, which is kept as an empty string.
        if (value.equals("") && name != "text") {
        	removeAttributeFire(name);
        }
        else
        {
        	// The old value is read before setAttribute overwrites it so the change event can
        	// carry both values for undo.
        	String oldValue = _fileElement.getAttribute(name);
        	setAttribute(name, value);
        	_designer.fireAttributeChanged(this, name, value, oldValue);

        	// now that the file element was updated via the normal setAttribute(), update the screen element
            if (getScreenElement() != null && ! name.equals("id"))
            {
            	Object lock = _designer.getUiDocument().getDomSynchronizationObject();
            	synchronized(lock)
            	{
            		// This second write sets the screen element even when setAttribute skipped it
            		// for a non-mutable attribute; only id is left out.
            		getScreenElement().normalize();
            		getScreenElement().setAttribute(name, value); //not use setScreenAttribute
            	}
            }
        }
    }

    public void removeAttribute(String name)
    {
		// Remove the file element attribute
        _fileElement.removeAttribute(name);
        
		if (getScreenElement() == null)
        	return;

        if ( ! name.equals("id") ) {

        	// Remove the attribute from the screen element.
    		Object lock = _designer.getUiDocument().getDomSynchronizationObject();
    		synchronized (lock)
    		{
    			getScreenElement().removeAttribute(name);
    		}

        	_designer.getClientSession().getDisplayService().getVisualEditor().refreshStyles(getScreenElement());
        }
    }
    
    public void removeAttributeFire(String name)
    {
    	String oldValue = getAttribute(name);
        
        _fileElement.removeAttribute(name);
        _designer.fireAttributeChanged(this, name, null, oldValue);

		if (getScreenElement() == null)
        	return;

        if ( ! name.equals("id") ) {

        	// Remove the attribute from the screen element.
    		Object lock = _designer.getUiDocument().getDomSynchronizationObject();
    		synchronized (lock)
    		{
    			getScreenElement().removeAttribute(name);
    		}

        	_designer.getClientSession().getDisplayService().getVisualEditor().refreshStyles(getScreenElement());
        }
    }

    // *************************************************************************************
    
    public String getTagName()
    {
        // With no file element the tag falls back to the document root name for the project's UI
        // syntax.
        if (_fileElement != null)
            return _fileElement.getTagName();
        if (ObnonorProjectSettings.getProjectUiSyntaxType(_designer.getProject()) == UISyntaxType.XAL)
        	return "xal";
        return "nxml";
    }

    public String getLocalName()
    {
    	String result;
        if (_fileElement != null)
        {
            result = _fileElement.getLocalName();
            // Elements created without namespace support have no local name, so the prefix is
            // stripped from the tag name: "nx:button" gives "button".
            if ( result == null || result.trim().length() == 0 ) {
            	String tag = _fileElement.getTagName();
            	int index = tag.indexOf(':');
            	if ( index < 0 )
            		result = tag;
            	else
            		result = tag.substring(index+1);
            }
        }
        else
        {
            if (ObnonorProjectSettings.getProjectUiSyntaxType(_designer.getProject()) == UISyntaxType.XAL)
            	result = "xal";
            else
            	result = "nxml";
        }
        return result;
    }

    public String getPrefix()
    {
        if (_fileElement != null)
            return _fileElement.getPrefix();
        return "";
    }
    
    public String getNamespaceUri()
    {
        if (_fileElement != null)
            return _fileElement.getNamespaceURI();
        return "";
    }

    public String[] getAttributeNames()
    {
    	return getAttributeNames(_fileElement);
    }

    public static String[] getAttributeNames(Node node)
    {
        NamedNodeMap map = node.getAttributes();
        String[] list = new String[map.getLength()];
        for (int i=0; i<map.getLength(); i++) {
        	list[i] = map.item(i).getNodeName();
        }
    	return list;
    }

    // *************************************************************************************
    public String getElementText() {
        if(getDesigner().getUiSyntax() == UISyntaxType.DOJOE) {
            return NodeUtil.getFirstTextChild(_fileElement);
        }
        else
            return _fileElement.getTextContent();
    }
    public void setElementText(String text, boolean setText)
    {
        SchemaParser parser = getDesigner().getUiSchemaParser();
    	if ( ScreenDuplicator.hasTextAttribute(_fileElement, parser) )
    	{
    		// need to mimic the treatment in setAttribute(), bypassing its feed that fires refreshes...
    		
            boolean mustKeep = DataHelper.needsResolving(getAttribute("text"));
            if (mustKeep) return;
            
            String oldValue = _fileElement.getAttribute("text");
            _fileElement.setAttribute("text", text);
            
            if (getScreenElement() != null && setText)
            {
                // Set the screen copy only if the text is not data bound
            	Object lock = _designer.getUiDocument().getDomSynchronizationObject();
            	synchronized (lock)
            	{
            		getScreenElement().setAttribute("text", text); //not use setScreenAttribute()
            	}
            }
            _designer.fireAttributeChanged(this, "text", text, oldValue);
    	}
    	else
    	{
    		// normalize() to ensure an immediate child of text data
    		_fileElement.normalize();
    		// test for the general text-node case (not for attribute text, covered above) 
    		boolean mustKeep = DataHelper.needsResolving(_fileElement.getTextContent());
            if (mustKeep) return;
            
    		Node firstChild = _fileElement.getFirstChild();
    		if (firstChild instanceof CDATASection) {
    			firstChild.setTextContent(text);
    		}
    		else {
    			// The text is always stored as CDATA; any first child that is not CDATA is
    			// replaced, so it must be the only text content.
    			CDATASection cdata = _fileElement.getOwnerDocument().createCDATASection(text);
    			if (firstChild == null)
    				_fileElement.appendChild(cdata);
    			else
    				_fileElement.replaceChild(cdata, firstChild);
    		}
    		
			_designer.fireRefreshComponent(this);	// instead of the more general fireElementChanged() used in setAttribute()  
			
            if (getScreenElement() != null && setText)
            {
            	Object lock = _designer.getUiDocument().getDomSynchronizationObject();
            	synchronized (lock)
            	{
            		getScreenElement().normalize();
            		getScreenElement().setFirstTextChild(text);
            	}
            }
    	}
    }

    // *************************************************************************************

    public Vector<ElementModel> getChildren()
    {
        return _children;
    }

    public ElementModel getChildAt(int index)
    {
        return _children.elementAt(index);
    }
    
    public int getIndexOfChild(Object element)
    {
        return _children.indexOf(element);
    }

    public void appendChild(ElementModel child, boolean bAddToFileElement)
    {
        appendChild(child, true, bAddToFileElement);
    }
    
    /**
     * This will insert the child.
     * 
     * @param child The element to add.
     * @param isScreenElementInUse Indicates whether the screen element should be used when adding the child.
     * @param bAddToFileElement
     */
    public void appendChild(ElementModel child, boolean isScreenElementInUse, boolean bAddToFileElement)
    {
        insertChildAt(child, -1, isScreenElementInUse, bAddToFileElement);
    }
    
    public void insertChildAt(ElementModel element, int index, boolean bAddToFileElement)
    {
        insertChildAt(element, index, true, bAddToFileElement);
    }
    
    public void insertChildAt(ElementModel element, int index, boolean isScreenElementInUse, boolean addToFileElement)
    {
        // a new layout manager replaces the existing one and goes first
    	boolean fLayout = element.isLayoutManager();
    	// A new layout manager replaces any existing one and is always placed at index 0.
    	if ( fLayout ) {
            ElementModel parent = LayoutHandler.getLayoutElement(this, true);
            if ( parent != null ) {
                removeChild(parent);
                _designer.fireElementRemoved(parent, this);
            }
            index = 0;
        }

    	// order design time layout elements, panel and borderPanel
    	if ( ! fLayout && index == 0 && LayoutHandler.containsLayoutManager(this) )
    		index = 1;
    	
        // insert the child in the Elements model.
        insertChildAtInternal(element, index, isScreenElementInUse, addToFileElement);
        
        // if faux root, make this last added object the real root and refresh...
        checkforFauxRoot();
    }

    public void insertChildAtInternal(ElementModel element, int index, boolean isScreenElementInUse, boolean addToFileElement)
    {
    	// Counts element nodes only, so text and comment nodes between children do not shift the
    	// DOM insertion point away from the model index.
    	Element at = getChildFileElementAt(index);
    	insertChildAtInternal(element, index, at, isScreenElementInUse, addToFileElement);
    }

    /**
     * This will insert the child.
     * 
     * @param element The element to add.
     * @param index The index of where to add the element.
     * @param at DOM element to insert the child at
     * @param isScreenElementInUse Indicates whether the screen element should be used when adding the child.
     * @param addToFileElement
     */
    public void insertChildAtInternal(ElementModel element, int index, Node at, boolean isScreenElementInUse, boolean addToFileElement)
    {
        int count = _children.size();
        // Any index outside 0..count-1, such as -1 or Integer.MAX_VALUE, means append rather than
        // insert.
        boolean insertAt = index < count && index >= 0;
        
        // screen element model
        if ( isScreenElementInUse )
        {
        	com.obnonor.xml.Element screenElement = element.getScreenElement();
        	
        	// We may be in a defs subtree without backing screen elements.
        	ElementModel screenParent = this;
        	// Climbs to the nearest ancestor that has a screen element, so a child under a defs
        	// subtree attaches to the first displayed ancestor or not at all.
        	while ( screenParent != null && screenParent.getScreenElement() == null )
        	{
        		screenParent = screenParent.getParentElement();
        	}
        	
        	// The elementDuplicator should not create/return a backing element for defs contents.
        	// If that ever changes, this would fail to prevent show in the visual editor.
            if (screenElement != null && screenParent != null && screenParent.getScreenElement() != null)
        	{
     	       	com.obnonor.xml.Element actualElement;
     	       	Object lock = _designer.getUiDocument().getDomSynchronizationObject();
     	       	synchronized (lock)
     	       	{
     	       		com.obnonor.xml.Element parentElement = screenParent.getScreenElement();
     	       		if (insertAt) {
     	       			actualElement = (com.obnonor.xml.Element) parentElement.insertChildAt(index, screenElement);
     	       		}
     	       		else {
     	       			actualElement = (com.obnonor.xml.Element) parentElement.appendChild(screenElement);
     	       		}
         		}
     	       	// The container may return a different instance than the one passed in, so the
     	       	// model keeps whatever was actually attached.
     	       	element.setScreenElement(actualElement);
            }
        }
        
        // source file element
        if ( addToFileElement )
        {
        	Element fileElement = element.getFileElement();
        	if (fileElement.getOwnerDocument() != _fileElement.getOwnerDocument()) {
        		// need to import from Document of sourceModel to Document of this
        		fileElement = (Element) _fileElement.getOwnerDocument().importNode(fileElement, true);
        		// After importNode the child models still reference nodes of the old document, so
        		// the whole subtree is re-pointed at the imported copy before it is inserted.
        		element.resetFileElementDeep(fileElement);
        	}
     	   	if ( insertAt ) {
     	   		fileElement = (Element)_fileElement.insertBefore(fileElement, at);
     	   	} else {
     		   fileElement = (Element) _fileElement.appendChild(fileElement);
     	   	}
     	    element.setFileElement(fileElement);
        }
        
        if ( insertAt ) {
            _children.insertElementAt(element, index);
        } else {
            _children.addElement(element);
        }
        element.setParentElement(this);
    }
    
    /**
     * Check through all the children of the given Element and set the FileElement for each to the corresponding
     * those in the newElement.
     * 
     * @param newElement
     */
    private void resetFileElementDeep(Element newElement)
    {
    	setFileElement(newElement);
    	
    	NodeList nodeList = newElement.getChildNodes();
		Vector<ElementModel> children = getChildren();
		
		if (nodeList.getLength() > 0 && children != null && children.size() > 0)
    	{
    		int nodeIndex = 0;
    		for (ElementModel elementModel : children)
    		{
				Element fileModelElement = elementModel.getFileElement();
				Node potentialMatch;
				
				// Walks the new node list forward only, so children are matched in order; a child
				// with no equal node after the previous match is skipped and left pointing at its
				// old file element.
				do
				{
					if (nodeIndex < nodeList.getLength())
						potentialMatch = nodeList.item(nodeIndex++);
					else
					{
						potentialMatch = null;
						break;
					}
				}
				while ( ! fileModelElement.isEqualNode(potentialMatch));
				
				if (potentialMatch != null)
					elementModel.resetFileElementDeep((Element) potentialMatch);
    		}
    	}
    	
    }

    /**
     * Add a node to the children of the current element, inserting before the reference node.
     * @param newElement
     * @param referenceNode
     */
    public void insertNodeBefore(Node newElement, Node referenceNode)
    {
    	if (newElement.getOwnerDocument() != this._fileElement.getOwnerDocument()) {
    		newElement = _fileElement.getOwnerDocument().importNode(newElement, true);
    	}
    	if (NodeUtil.contains(_fileElement, referenceNode)) {
	    	_fileElement.insertBefore(newElement, referenceNode);
    	}
    	else {
    		// child may have been removed in a sequence of undo or redo
    		_fileElement.appendChild(newElement);
    	}

    }
    
	private void checkforFauxRoot()
	{
		// Adding a child to a faux root makes this element the real root; both events are grouped
		// as a single undo step.
		if(_isFauxRoot) 
		{
			_designer.getUndoRedoAction().setMultipleUndoRedoTrap(true);
			
			try
			{
				//here we should remove the orig root element
				_designer.fireElementRemoved(_designer.getRootElement(), null);
				_designer.setRootElement(this);
				_designer.fireElementAdded(this, null);
			}
			finally
			{
				_designer.getUndoRedoAction().setMultipleUndoRedoTrap(false);
			}
			
			_isFauxRoot = false;
		}
	}

    /**
     * Get the index-th element node.
     * 
     * @param index index counting only element nodes
     * @return the Element that matches the index, or null
     */
    public Element getChildFileElementAt(int index)
    {
    	int eleCount = 0;
    	NodeList children = _fileElement.getChildNodes();
    	// Returns null when index is negative or past the last element, which makes insertBefore
    	// append.
    	for (int i=0; children != null && i < children.getLength(); i++) {
    		Node node = children.item(i);
    		if (node instanceof Element) {
    			if (eleCount == index)
    				return (Element) node;
    			else
    				eleCount++;
    		}
    	}
    	return null;
    }
    
    /**
     * Sets the border (of the screen element) to highlight a selection.
     * 
     * @param isFirstSelectedElement
     */
	private void setSelectionBorderColor(boolean isFirstSelectedElement)
	{
        SelectionDecorator sd = _designer.getSelectionDecorator();
    	Object lock = _designer.getUiDocument().getDomSynchronizationObject();
    	synchronized (lock)
    	{
	        if (isFirstSelectedElement)
	        {
	        	// This is the first selected element, so show in darkest color.
	        	if (_groups.size() == 0)
	        		getScreenElement().setAttribute("borderColor", sd.getFirstSelectionColor());
	        	else
	        		getScreenElement().setAttribute("borderColor", sd.getFirstGroupColor());
	        }
	        else
	        {
	        	if (_groups.size() == 0)
	        		getScreenElement().setAttribute("borderColor", sd.getSelectionColor());
	        	else
	        		getScreenElement().setAttribute("borderColor", sd.getGroupColor());
	        }
    	}
	}

    /**
     * Highlight an element as being selected or in a group.
     * 
     * @param group
     * @param isFirstSelectedElement
     */
    public void addGroup(Group group, boolean isFirstSelectedElement)
    {
        SelectionDecorator sd = _designer.getSelectionDecorator();
    	_groups.addElement(group);
        setSelectionBorderColor(isFirstSelectedElement);
    	Object lock = _designer.getUiDocument().getDomSynchronizationObject();
    	synchronized (lock)
    	{
	        getScreenElement().setAttribute("borderStyle", sd.getGroupBorderStyle());
	        getScreenElement().setAttribute("borderWidth", String.valueOf(sd.getGroupBorderWidth()));
    	}
    }

    /**
     * Remove the selection highlight from this element.
     */
    public void removeGroup(boolean isFirstSelectedElement)
    {
        SelectionDecorator sd = _designer.getSelectionDecorator();
    	if (_groups.size() == 0) return; //nothing to remove
    	// Groups are removed last-in first-out.
    	_groups.removeElementAt(_groups.size() - 1);
        setSelectionBorderColor(isFirstSelectedElement);
        getScreenElement().setAttribute("borderStyle", sd.getSelectionBorderStyle());
        getScreenElement().setAttribute("borderWidth", String.valueOf(sd.getSelectionBorderWidth()));
    }

    public Group getGroup()
    {
    	if (_groups.size() == 0) return null;
    	return _groups.lastElement();
    }


    // *************************************************************************************
    public boolean isDescendant(ElementModel child) {
    	for(int i = 0; i < this._children.size(); ++i) {
    		ElementModel elmChild = _children.get(i);
    		if(_children.get(i) == child) {
    			return true;
    		} else if(elmChild.isDescendant(child) == true) {
    			return true;
    		}
    	}
    	return false;
    }

    // *************************************************************************************
    /**
     * @param screenModel Indicates which model ("screen" or "file") to retrieve from.
     * @return An object with the (x, y) position.
     */
    public Coordinate getPosition(boolean screenModel)
    {
        String x = "";
        String y = "";
        if (screenModel == false)
        {
        	x = getAttribute("x");
        	y = getAttribute("y");
        }
        else
        {
            x = getScreenAttribute("x");
            y = getScreenAttribute("y");
        }
        
        boolean nxml = ObnonorProjectSettings.getProjectUiSyntaxType(getDesigner().getProject()) == UISyntaxType.NXML;
        String xMeasureSuffix = MeasureTypeUtils.getMeasureSuffix(x);
        // A position without a unit defaults to px, except in NXML projects, where it stays
        // unitless.
        if (xMeasureSuffix == null || xMeasureSuffix == "")
        {
        	xMeasureSuffix = "px";
        	if (nxml)
        		xMeasureSuffix = "";
        }
        String yMeasureSuffix = MeasureTypeUtils.getMeasureSuffix(y);
        if (yMeasureSuffix == null || yMeasureSuffix == "")
        {
        	yMeasureSuffix = "px";
        	if (nxml)
        		yMeasureSuffix = "";
        }
        
        String xStrippedDigits = MeasureTypeUtils.stripOffSuffix(x);
        String yStrippedDigits = MeasureTypeUtils.stripOffSuffix(y);
        
        // A value that does not parse, including an empty or missing one, becomes 0.
        double parsedX = 0;
        try
        {
        	parsedX = Double.parseDouble(xStrippedDigits);
        }
        catch (NumberFormatException e) {} //do nothing
        
        double parsedY = 0;
        try
        {
        	parsedY = Double.parseDouble(yStrippedDigits);
        }
        catch (NumberFormatException e) {} //do nothing
        
        return new Coordinate(parsedX, parsedY, xMeasureSuffix, yMeasureSuffix);
    }

    /**
     * @return An object with the (width, height).
     */
    public Point getSize(boolean screenModel)
    {
        String w = "";
        String h = "";
        if (screenModel == false)
        {
        	w = getAttribute("width");
        	h = getAttribute("height");
        }
        else
        {
            w = getScreenAttribute("width");
            h = getScreenAttribute("height");
        }
        
        
        // Width and height must be integers after the suffix is stripped; "100.5px" or "50%" with
        // a non-integer value becomes 0.
        String wStrippedDigits = MeasureTypeUtils.stripOffSuffix(w);
        String hStrippedDigits = MeasureTypeUtils.stripOffSuffix(h);
        
        int parsedW = 0;
        try
        {
        	parsedW = Integer.parseInt(wStrippedDigits);
        }
        catch (NumberFormatException e)
        {
        	e.printStackTrace();
        }
        
        int parsedH = 0;
        try
        {
        	parsedH = Integer.parseInt(hStrippedDigits);
        }
        catch (NumberFormatException e)
        {
        	e.printStackTrace();
        }

        Point point = new Point(parsedW, parsedH);
        
        return point;
    }


	// *************************************************************************************
    public Designer getDesigner() {
        return _designer;
    }

    public void setDesigner(Designer designer) {
        _designer = designer;
    }

    public String getScreenElementID() {
        return _elementID;
    }

    public void setScreenElementID(String elementID) {
        _elementID = elementID;
    }

    // *************************************************************************************
    
    public boolean isLayoutManager()
    {
        return LayoutHandler.isLayoutManager(this);
    }
    
    public boolean isPaneLayout()
    {
        return LayoutHandler.isPaneLayout(this);
    }

	public boolean isRootElement() {
		return _isRootElement;
	}
	
	public void setIsRootElement(boolean isRoot) {
		this._isRootElement = isRoot;
	}
	
	public boolean isFauxRoot()
	{
		return _isFauxRoot;
	}
	
	public void setIsFauxRoot(boolean isFauxRoot)
	{
		_isFauxRoot = isFauxRoot;
	}
    
    // *************************************************************************************
    public void onAttributeSet(AttributeChangeEvent event)
    {
        String name = event.getName();
        String localName = event.getSourceElement().getLocalName();
        String newValue = event.getNewValue();
        String oldValue = event.getOldValue();
        
        // Only checkbox and radio button selection flows back from the screen into the file
        // element, and only when it is not data bound.
        if(_fileElement instanceof Element) {
            boolean mustKeep = DataHelper.needsResolving(_fileElement.getAttribute(name));
            if (mustKeep) return;
            
            if (name.equals("selected") && (localName.equals("checkBox") || localName.equals("radioButton")) ) {
                _fileElement.setAttribute(name, newValue);
                _designer.fireAttributeChanged(this, name, newValue, oldValue);
            }
        }
    }

    public void onAttributeRemoved(AttributeChangeEvent event)
    {
        String name = event.getName();
        String localName = event.getSourceElement().getLocalName();
        String oldValue = event.getOldValue();
        
        boolean mustKeep = DataHelper.needsResolving(_fileElement.getAttribute(name));
        if (mustKeep) return;
        
        if (name.equals("selected") && (localName.equals("checkBox") || localName.equals("radioButton")) ) {
            _fileElement.removeAttribute(name);
            _designer.fireAttributeChanged(this, name, "", oldValue);
        } else if (name.equals("text")) {
            // Removing text on screen clears the element text in the file element too.
            setElementText("", true);
            _designer.fireAttributeChanged(this, name, "", oldValue);
        }
    }

    public void moveUp()
    {
        try
        {
            Vector<ElementModel> siblings = getSiblings();
    		if (siblings == null)
    			return;
    		if (siblings.size() == 1)
    			return;
    		int index = siblings.indexOf(this);
            
            _designer.freezeUiUpdates(true);
            
            ElementModel prevParent = getParentElement();
            prevParent.removeChild(this);
            // Moving up from index 0 wraps round to the end.
            if (index == 0) index = Integer.MAX_VALUE;
            else if (index == 1) {
            	// borderPanel: insert after the layout manager
            	if ( siblings.elementAt(0).isLayoutManager() )
            		index = Integer.MAX_VALUE;	// append at end
            	else
            		index = 0;
            }
            else index--;
            prevParent.insertChildAt(this, index, true);
            
            _designer.fireRefreshComponent(prevParent);
            _designer.getUndoRedoAction().componentMovedUp(this);
            refreshScreenElement(prevParent);
        }
        finally
        {
            _designer.freezeUiUpdates(false);
        }
    }
    
    /*
     * Refresh the screen element for movement 
     */
    private void refreshScreenElement(ElementModel prevParent)
    {
        // For undo and reset the screen elements
        if (_screenElement != null)
        {
        	_designer.getClientSession().getDisplayService().getVisualEditor().selectComponent(_screenElement);
        }
        else
        {
			Vector<ElementModel> fDeleList = getChildren();
			if (fDeleList != null && fDeleList.size() > 0)
			{
				// Re-append the screen elements to their parents
				for (ElementModel fChild : fDeleList)
				{
					// When this element has no screen element its children are reattached to the
					// previous parent's screen element directly, and the first child is selected.
					prevParent._screenElement.appendChild(fChild._screenElement);
				}
				
				// Select the top-most element
		        _designer.getClientSession().getDisplayService().getVisualEditor().selectComponent(fDeleList.get(0)._screenElement);
			}
        }
    }
    
    public void moveDown()
    {
    	try
        {
	        Vector<ElementModel> siblings = getSiblings();
			if (siblings == null)
				return;
			if (siblings.size() == 1)
				return;
			int index = siblings.indexOf(this);
			ElementModel prevParent = getParentElement();
			
	        _designer.freezeUiUpdates(true);
	        
	        // The shared sibling vector shrinks here, so index now equals the position of the
	        // element that followed, and index++ places this element after it.
	        prevParent.removeChild(this);
	        // Moving down from the last position wraps round to the front, after a layout manager
	        // if one is first.
	        if ( index >= siblings.size() ) {
	        	// borderPanel: insert at beginning or after the layout manager
	        	if ( siblings.elementAt(0).isLayoutManager() )
	        		index = 1;
	        	else
	        		index = 0;
	        } else {
	        	index++;
	        }
	        prevParent.insertChildAt(this, index, true);
			
	        _designer.fireRefreshComponent(prevParent);
	        _designer.getUndoRedoAction().componentMovedDown(this);
	        refreshScreenElement(prevParent);
        }
        finally
        {
        	_designer.freezeUiUpdates(false);
        }
    }
    
    /**
     * Get the index
     * @return -1 if no sibling or its actual index
     */
    public int getElementIndex() {
    	Vector<ElementModel> siblings = getSiblings();
    	// Assumes a parent exists; a root element has no siblings vector.
    	if (siblings.size() == 1)
    		return -1;
    	else
    		return siblings.indexOf(this);
    }
    
    // not used...
    public void beforeAttributeSet(AttributeChangeEvent event) throws ChangeRejectedException
    {
    }

    // not used...
    public void beforeAttributeRemoved(AttributeChangeEvent event) throws ChangeRejectedException 
    {
    }


	public int getElementIndexBeforeDeletion() {
		return _elementIndexBeforeDeletion;
	}

	public void setElementIndexBeforeDeletion(int childIndex) {
		this._elementIndexBeforeDeletion = childIndex;
	}

	/**
	 * A Position cannot be changed to Border if one of the existing elements is NOT a layout manager
	 * and this is not a first instance of Border layout being added. 
	 * @param child
	 * @return
	 */
	public int checkForBorderLayoutChange(ElementModel child) 
	{
		// An element with no screen element never triggers the border prompt.
		if (this.getScreenElement() == null) return BORDER_LAYOUT_NO_CHANGE;
		
		String childTag = child.getLocalName();
		if(childTag.equals("borderLayout") && this.hasNonLayoutChildren()) {
			boolean val = _designer.getErrorMessageHandler().borderPosition(this);
			
			return val	? BORDER_LAYOUT_CHANGE: BORDER_LAYOUT_CANCEL;	
		}
		return BORDER_LAYOUT_NO_CHANGE;
	}
	
	/**
	 * A Pane cannot be changed to a Border if one of the existing elements is NOT in a paneLayout tag
	 * and this is not a first instance of Border layout being added. 
	 * @return
	 */
	public int checkForBorderPaneChange() 
	{
		if (this.getScreenElement() == null) return BORDER_LAYOUT_NO_CHANGE;
		
		String parentTag = this.getLocalName();
		// Only the first pane layout type triggers the border prompt, and only when a non-layout
		// child exists.
		if(parentTag.equals(LayoutUtil.PANE_LAYOUTS[0]) && this.hasNonLayoutChildren()) {
			boolean val = _designer.getErrorMessageHandler().borderPosition(this);
			
			return val	? BORDER_LAYOUT_CHANGE: BORDER_LAYOUT_CANCEL;	
		}
		return BORDER_LAYOUT_NO_CHANGE;
	}
	
	/*
	 * Check if any of the children in this component are not a layout manager
	 */
	private boolean hasNonLayoutChildren()
	{
		boolean retVal = false;
		int childCnt = this.getChildren().size();
	    for (int i = 0; i < childCnt; i++) 
	    {
	        ElementModel child = this.getChildAt(i);
		    if (!child.isLayoutManager())
		    {
		    	retVal = true;
		    	break;
	    	}
	    }
	    return retVal;
	}
	
	/**
	 * Create and return a label based on this elements local name and id.
	 */
	public String getElementLabel()
	{
		return getElementLabel(_fileElement);
	}
	
	/**
	 * Create and return a label based on this elements local name and id.
	 * 
	 * @param element
	 */
	public static String getElementLabel(Element element)
	{
		int len = LABEL_LENGTH;
		String label = "";
		String tag = element.getTagName();
		label = "<" + tag + ">";
		
		// Get the 'id' attribute
		String id = element.getAttribute("id");
		if (id == null) id = "";
		// Generated "nx:" ids are ignored so the label falls back to name, title or text.
		if ( id.startsWith("nx:") ) id = ""; // for nx:* elements
		if ( id.equals("") ) {
			String name = element.getAttribute("name");
			if(name != null && name.trim().length() > 0) {
				return label + "name: " + name;
			}
			String text = NodeUtil.getFirstTextChild(element);
			// Strings are immutable and the result here is discarded, so this line leaves text
			// unchanged.
			if ( text != null ) text.replaceAll("\n","").trim();
			if ( tag.startsWith("macro") ) {
				name = element.getAttribute("name");
			    label = label + "name: " + name;
			}
			else if(tag.equals("window") 
			|| tag.equals("dialog")
			|| tag.equals("messageDialog")) 
			{
				String title = element.getAttribute("title");
				if ( title != null && ! title.equals("") ) 
				{
					// Titles and text longer than LABEL_LENGTH, which is 20, are cut to 20
					// characters followed by "...".
					if ( title.length() > len )
						label = label + ": " + title.substring(0, len) + "...";
					else
						label = label + ": " + title;
				}
			}
			else if (tag.endsWith("formatterReference")) {
				String fmt = element.getAttribute("formatter");
			    label = label + "formatter: " + fmt;
			
			} else if (tag.endsWith("iterator")) {
				String iterator = element.getAttribute("name");
			    label = label + "name: " + iterator;
				
			} else {
				String msg = element.getAttribute("text");
				if ( msg != null && ! msg.equals("") )
				{
					if ( msg.length() > len )
						label = label + "text: " + msg.substring(0, len) + "...";
					else
						label = label + "text: " + msg;
				}
			}
		}
		else 
		{
			label = label + "id: " + id;
		}
		return label;
	}
	
	/**
	 * Is the specified attribute found in the attribute of this element.
	 * @param attribute
	 * @return
	 */
	public boolean containsAttribute(String attribute)
	{
		String[] familySet = getAttributeNames();
		for (int index = 0; index < familySet.length; index++)
		{
			if (familySet[index].equals(attribute))
			{
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Does this element have an event attribute
	 * @return
	 */
	public boolean containsEventAttribute()
	{
		String[] familySet = getAttributeNames();
		for (int index = 0; index < familySet.length; index++)
		{
			if (familySet[index].startsWith("on"))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Set a flag to indicate if this ElementModel is the visual root element or a parent of the visual root element.
	 * 
	 * @param b whether or not it is or contains the visual root element
	 */
	public void setVisualRootOrParent(boolean b)
	{
		_isVisualRootOrParent = b;
	}

	/**
	 * Get a flag that indicates if this ElementModel represents a visual component. That is, they element is either
	 * the visual root or a parent of the visual root.
	 * 
	 * @return true if element is either the visual root or the parent of the visual root; false otherwise.
	 */
	public boolean getVisualRootOrParent()
	{
		return _isVisualRootOrParent;
	}

    public boolean isVisualRootElementOrParent()
	{
        boolean retValue = false;

        ElementModel visualElement = _designer.getVisualElementModel();
	    
        if(visualElement == null) 
            return retValue;
        
        // True for the visual root itself or any ancestor of it.
        if(this == visualElement) 
        {
            return true;
        } else {
            
            // test it here for parents...
            ElementModel ancestor = visualElement.getParentElement();
        
            while(ancestor != null) {
            
                if(this == ancestor) 
                {
                    return true;
                }
                
                ancestor = ancestor.getParentElement();
            }
        }
        
        // test the root element.
        ElementModel root = getParentElement();
        if(root == null) {
            retValue = true;
        } else {
        
            ElementModel rootAncestor = root;
            while(rootAncestor != null) 
            {
                if(this == rootAncestor)
                {
                   return true;
                }
                rootAncestor = rootAncestor.getParentElement();
            }
        }
        
		return retValue;
    }

	/**
	 * @return the flag that determines if this element model represents a data bound element or not
	 */
	public boolean getDataBound()
	{
		return _bDataBound;
	}

	/**
	 * Set the flag that determines if this element model represents a data bound element or not 
	 * 
	 * @param bDataBound
	 */
	public void setDataBound(boolean bDataBound) 
	{
		_bDataBound = bDataBound;
	}
        
	/*
	 * Sets the data bound flag if any attribute or the element text is data bound
	 */
	public void checkDataBoundStatus()
	{
        // check if we are data bound, to provide optimized refresh
        
        String[] attrs = getAttributeNames();
        
        // Any bound attribute marks the element as bound; the element text is checked only if no
        // attribute is bound.
        for(int indx = 0; indx < attrs.length; indx++) 
        {
        	if(DataHelper.needsResolving(getAttribute(attrs[indx])) == true) 
        	{
        		setDataBound(true);
        		return;
        	}
        }
        
        // then the default text
        if(DataHelper.needsResolving(getElementText()) == true) 
		{
        	setDataBound(true);
        	return;
        }
        
        setDataBound(false);
	}
	
	public boolean hasIteratorChild()
	{
		boolean retVal = false;
		int childCnt = this.getChildren().size();
	    for (int i = 0; i < childCnt; i++) 
	    {
	        ElementModel child = this.getChildAt(i);
		    if (child.getLocalName().equals("iterator"))
		    {
		    	retVal = true;
		    	break;
	    	}
	    }
	    return retVal;
	}
	
	@Override
	public Object getAdapter(Class adapterType) {
        // A new property source is created for each request.
        if (adapterType == IPropertySource.class){
            return new NxPropertySource(this);
        }
        else{
            return super.getAdapter(adapterType);
        }
	}
	
	public boolean testAttribute(Object target, String name, String value)
	{
		// projectNature matches the project's natures; platformVersion evaluates the version
		// expression against the project version; any other name is false.
		if (name.equals("projectNature"))
		{
			try {
				return getDesigner().getProject().hasNature(value);
			}
			catch (CoreException e) {
				e.printStackTrace();
			}
			return false;
		}
		else if (name.equals("platformVersion"))
		{
			ObnonorProjectSettings settings = ObnonorProjectSettings.getInstance(getDesigner().getProject());
			if (settings == null)
				return false;
			String projectVersion = settings.getProjectPlatformVersion();
			try {
				VersionExpr expr = new VersionExpr(value);
				if ( ! expr.evaluate(projectVersion) ) {
					return false;
				}
			}
			catch (CoreException e) {
				e.printStackTrace();
				return false;
			}
		}
		else 
		{
			return false;
		}
		// Reached only from the platformVersion branch after the expression matched.
		return true;
	}
	
	@Override
	public String toString() {
		if (_fileElement != null) {
	        TransformerFactory tf = TransformerFactory.newInstance();
	        Transformer transformer;
			String result = "";
			try {
				transformer = tf.newTransformer();
		        transformer.setOutputProperty(OutputKeys.METHOD, "xml");
		        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
		        transformer.setOutputProperty("{http://xml.apache.org/xalan}indent-amount", "4");
		        ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// The DOMSource second argument is a system id, not an encoding; the output stream
				// carries the transformer's default encoding, which is then decoded as UTF-8.
				transformer.transform(new DOMSource(_fileElement, "UTF-8"), new StreamResult( baos ));
				return baos.toString("UTF-8");
			} catch (TransformerConfigurationException e) {
				e.printStackTrace();
			} catch (TransformerException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return result;
			
		}
		return super.toString();
	}
}
