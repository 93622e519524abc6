/*
 * Models a document element as an outline node whose children are its child elements, followed by
 * an optional events group and an optional node for its external source reference.
 * getChildrenCount and getChildren both read the static ObnonorContentOutline display flags, so
 * the array sized by the count is filled in the same order: element children, events node, then
 * source node. Child nodes are cached in the caller's element table, and the events and source
 * nodes in fields, so repeated refreshes return the same objects.
 */
package com.obnonor.designer.outline;

import com.obnonor.designer.views.ObnonorContentOutline;
import com.obnonor.visualeditor.element.ElementModel;

import java.util.Hashtable;
import java.util.Vector;

public class StructuralContentOutlineObject extends ContentOutlineObject
{
    /**
     * Kept between calls so the tree sees one events node. It is dropped when the element no
     * longer has any attribute starting with "on".
     */
    private EventGroupContentOutlineObject eventsRootObject = null;
    /**
     * Reused across refreshes. Only its label is updated after it is first created.
     */
    private ExpandedComponentOutlineObject sourceObject  = null;
    
    /**
     * Constructor.
     * 
     * @param parent   the parent object.
     * @param element  the XML Element.
     */
    public StructuralContentOutlineObject( ContentOutlineObject parent, ElementModel element )
    {
        super();
        _parent = parent;
        _element = element;
    }
    
	/**
	 * elementTable maps each child ElementModel to its node. Any existing entry must be a
	 * StructuralContentOutlineObject, or the cast throws.
	 */
	public Object[] getChildren( Hashtable elementTable )
	{
	    if ( _element == null )
	        return null;
	    
		Vector children = _element.getChildren();


		/*If no children then return null*/
		if ( children.size() == 0 )
		    if ( this.getChildrenCount() == 0 )
			return null;
		
		// Execution can reach this point with no element children when an events or source node
		// exists. The test above returns null only when the full count is zero.
		int index = 0;
		ContentOutlineObject[] outlineChildren = new ContentOutlineObject[this.getChildrenCount()];
		for (int i = 0; i < children.size(); i++) 
		{
			ElementModel child = (ElementModel) children.elementAt(i);
			// Reuses a node made on an earlier call so the tree refers to a stable object. A newly
			// made node is stored for the next refresh.
			StructuralContentOutlineObject childObj = (StructuralContentOutlineObject) elementTable.get(child);
			if (childObj == null) 
			{
			    childObj = new StructuralContentOutlineObject( this, child );
				elementTable.put(child, childObj);
			}
			outlineChildren[index] = childObj;
			index++;
		}
		
		// The flags must not change between the getChildrenCount call above and here, because the
		// array length was computed from them.
		if (ObnonorContentOutline._bShowEvents)
		{
		    index = getEventChildren(index, outlineChildren);
		}
		    
		if (ObnonorContentOutline._bShowSourcedComponents)
		{
		    index = getSourceChildren(index, outlineChildren);
		}
			
		if ( outlineChildren.length == 0 )
		    return null;
	    return outlineChildren;
	}

	/**
	 * Returns the next free index. For a non-include element with children a and b, an "onclick"
	 * attribute and a "src" attribute, with both flags set, it is called with 3 and returns 4.
	 */
	private int getSourceChildren(int index, ContentOutlineObject[] outlineChildren)
	{
		// A "src" on an element other than mco or include is treated as INCLUDE. Each matching attribute writes a
		// slot, but they all reuse the single sourceObject.
		for ( int i=0; i<_element.getAttributeNames().length; i++ )
	    {
	        if ( _element.getAttributeNames()[i].equals( "src" ) && !_element.getLocalName().equals("include") )
	        {
	            String name = _element.getAttribute("src");
	            
	            // add the child
	            ExpandedComponentOutlineObjectType childType = null;
	            
	            Object obj = null;
                if (_element.getLocalName().equals("mco"))
                    childType = ExpandedComponentOutlineObjectType.MCO;
                else
                    childType = ExpandedComponentOutlineObjectType.INCLUDE;
                    
                // After the first creation, only the label follows the attribute value, so the
                // node keeps its original type and parent element.
                if (sourceObject == null)
                {
                    sourceObject = new ExpandedComponentOutlineObject( this, name, childType );
                    sourceObject.setParentElement(_element);
                }
                else
                    sourceObject.setLabelText(name );
	                
	            outlineChildren[index] = sourceObject;
	            index++;
	        }
	        else if ( _element.getAttributeNames()[i].equals( "href" ) )
	        {
	            // only applies to <include> elements
	            if (!_element.getLocalName().equals("include"))
	                continue;
	            
	            // For an include element, the href value labels the shared source node, as the src
	            // branch does for other elements.
	            String name = _element.getAttribute("href");
	            
	            // add the child
                if (sourceObject == null)
                {
                    sourceObject = new ExpandedComponentOutlineObject( this, name, ExpandedComponentOutlineObjectType.INCLUDE );
                    sourceObject.setParentElement(_element);
                }
                else
                    sourceObject.setLabelText(name );
	            
	            outlineChildren[index] = sourceObject;
	            index++;
	        }
	    }
		
	    return index;
	}

	/**
	 * Appends the shared events node when any attribute starts with "on" and returns the advanced
	 * index. Clearing the field otherwise means events that reappear later get a new node.
	 */
	private int getEventChildren(int index, ContentOutlineObject[] outlineChildren)
	{
		if ( hasEvents() )
		{
			if (eventsRootObject == null)
			{
			    eventsRootObject = new EventGroupContentOutlineObject( this, _element );
			}
	        outlineChildren[index] = eventsRootObject;
			index++;
		}
		else
		    eventsRootObject = null;
		
	    return index;
	}

	public Object getParent()
	{
	    return _parent;
	}
	
	/**
	 * Checks in the same order as getChildren: element children, then events when shown, then
	 * source when shown. b carries the last tested result.
	 */
	public boolean hasChildren()
	{
	    if ( _element == null )
	        return false;
	    
		Vector children = _element.getChildren();

		boolean b = false;
		if ( children.size() != 0)
		    return true;

		if (ObnonorContentOutline._bShowEvents)
		{
		    b = hasEvents();
			if ( b )
				return true;
		}
		
		if (ObnonorContentOutline._bShowSourcedComponents)
		    b = hasSource();
		
		return b;
	}
	
	/**
	 * An include element counts only an "href" attribute and any other element only "src", the
	 * same split that getSourceChildren uses.
	 */
	private boolean hasSource()
	{
	    for ( int i=0; i<_element.getAttributeNames().length; i++ )
	    {
	        if ( _element.getLocalName().equals("include") )
	        {
		        if ( _element.getAttributeNames()[i].equals( "href" ) )
		            return true;
	        }
	        else
	        {
		        if ( _element.getAttributeNames()[i].equals( "src" ) )
		            return true;
	        }
	    }
	    
	    return false;
	}
	
	/**
	 * Any attribute name with the "on" prefix counts, for example "onclick" or "onload".
	 */
	private boolean hasEvents()
	{
	    for ( int i=0; i<_element.getAttributeNames().length; i++ )
	    {
	        if ( _element.getAttributeNames()[i].startsWith( "on" ) )
	            return true;
	    }
	    
	    return false;
	}
	
	/**
	 * Example: three child elements, an "onclick" attribute and a "src" attribute, with both flags
	 * set, give 3 + 1 + 1 = 5. Events and source each add at most one.
	 */
	public int getChildrenCount()
	{
	    if ( _element == null )
	        return 0;
	    
		int nCount = _element.getChildren().size();
		
		if (ObnonorContentOutline._bShowEvents)
		{
		    if ( hasEvents() )
			    nCount ++;
		}
		
		if (ObnonorContentOutline._bShowSourcedComponents)
		{
		    if ( hasSource() )
			    nCount ++;
		}
		
		return nCount;
	}
	
	/**
	 * A node without an element shows "Structural" when it has a parent, and an empty label at the
	 * root.
	 */
	public String getElementLabel()
	{
	    if ( _element == null )
	        if ( _parent != null )
	            return "Structural";
	        else
	            return "";
	    return super.getElementLabel();
	}
	
}
