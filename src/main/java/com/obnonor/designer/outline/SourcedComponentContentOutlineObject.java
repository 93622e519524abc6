/*
 * Builds the outline-tree children for a component element that pulls in outside content. For the
 * MCO type, each "src" attribute of the element yields one expanded node labelled with that
 * attribute's value. For the INCLUDE type, each direct child element named "include" yields one
 * node labelled with its "href". getChildrenCount, hasChildren and getChildren apply the same
 * tests, so the count sizes the array that the loops fill. MACRO and OTHER types, and a null
 * element, give no children.
 */
package com.obnonor.designer.outline;

import com.obnonor.designer.actions.ObnonorContentOutlineActions;
import com.obnonor.visualeditor.element.ElementModel;

import java.awt.Point;
import java.util.Hashtable;
import java.util.Vector;

import org.eclipse.jface.action.GroupMarker;

public class SourcedComponentContentOutlineObject extends ContentOutlineObject
{
    /**
     * Chooses which child rule applies and is compared with equals. It must be non-null whenever
     * an element is set, since every child method calls _type.equals once _element is non-null.
     */
    private SourcedComponentOutlineObjectType _type = null;
    
    /**
     * Constructor.
     * 
     * @param		parent	the parent object.
     * @param		element	the source object.
     * @param       type    the component type
     */
    public SourcedComponentContentOutlineObject( ContentOutlineObject parent, ElementModel element, SourcedComponentOutlineObjectType type )
    {
        super();
        _parent = parent;
        _element = element;
        _type = type;
    }
    
	/**
	 * Each call builds fresh ExpandedComponentOutlineObject nodes and does not consult
	 * elementTable. It returns null rather than an empty array when there is nothing to show.
	 */
	public Object[] getChildren( Hashtable elementTable )
	{
	    if ( _element != null )
	    {
	        boolean foundAny = false;
	    
	        /*If no children then return null*/
	        if ( this.getChildrenCount() == 0 )
	            return null;
	        
	        int index = 0;
	        // Sized by getChildrenCount, which uses the same exact "src" test as this loop.
	        ContentOutlineObject[] children = new ContentOutlineObject[this.getChildrenCount()];
	    
	        if ( _type.equals( SourcedComponentOutlineObjectType.MCO ) )
	        {
			    for ( int i=0; i<_element.getAttributeNames().length; i++ )
			    {
			        if ( _element.getAttributeNames()[i].equals( "src" ) )
			        {
			            String name = _element.getAttribute("src");
			            
			            // add the child
		                ExpandedComponentOutlineObject child = new ExpandedComponentOutlineObject( this, name, ExpandedComponentOutlineObjectType.MCO );
		                // The expanded node is given the element that holds the "src" attribute as
		                // its parent element.
		                child.setParentElement(_element);
			                
			            children[index] = child;
			            index++;
			            foundAny = true;
			        }
			    }
	        }
	        else if ( _type.equals(SourcedComponentOutlineObjectType.INCLUDE) )
	        {
			    for ( int i=0; i<_element.getChildren().size(); i++ )
			    {
			        ElementModel child = _element.getChildren().elementAt(i);
			        
			        if ( child.getLocalName().equals("include") )
			        {
			            String name = child.getAttribute("href");
			            
			            // add the child
		                ExpandedComponentOutlineObject childobj = new ExpandedComponentOutlineObject( this, name, ExpandedComponentOutlineObjectType.INCLUDE );
                        // The owning element, not the include child, is passed as parent element,
                        // matching the MCO branch.
                        childobj.setParentElement(_element);
	
			            children[index] = childobj;
			            index++;
			            foundAny = true;
			        }
			    }
	        }
		    
		    if ( foundAny )
			    return children;
			return null;
	    }
	    
	    return null;
	}
	
	/**
	 * Stops at the first match instead of counting. It returns false for the MACRO and OTHER types
	 * because neither branch runs and ret stays false.
	 */
	public boolean hasChildren()
	{
	    if ( _element != null )
	    {
		    boolean ret = false;
		    
		    if ( _type.equals( SourcedComponentOutlineObjectType.MCO ) )
		    {
			    for ( int i=0; i<_element.getAttributeNames().length; i++ )
			    {
			        if ( _element.getAttributeNames()[i].equals( "src" ) )
			            return true;
			    }
		    }
		    else if ( _type.equals( SourcedComponentOutlineObjectType.INCLUDE ) )
		    {
			    for ( int i=0; i<_element.getChildren().size(); i++ )
			    {
			        ElementModel child = _element.getChildren().elementAt(i);
			        
			        if ( child.getLocalName().equals("include") )
			            return true;
			    }
		    }
		    
		    return ret;
	    }
	    
	    return false;
	}
	
	/**
	 * Example: an INCLUDE-type element with children include, p, include gives 2. Only direct
	 * children are scanned, not deeper descendants.
	 */
	public int getChildrenCount()
	{
	    if ( _element != null )
	    {
	        int nCount = 0;
	        
		    if ( _type.equals( SourcedComponentOutlineObjectType.MCO ) )
		    {
			    for ( int i=0; i<_element.getAttributeNames().length; i++ )
			    {
			        // Matches only "src" exactly, the same test as getChildren and hasChildren.
			        if ( _element.getAttributeNames()[i].equals("src") )
			            nCount++;
			    }
		    }
		    else if ( _type.equals( SourcedComponentOutlineObjectType.INCLUDE ) )
		    {
			    for ( int i=0; i<_element.getChildren().size(); i++ )
			    {
			        ElementModel child = _element.getChildren().elementAt(i);
			        
			        if ( child.getLocalName().equals("include") )
			            nCount++;
			    }
		    }
		    
			return nCount;
	    }
	    
	    return 0;
	}
	
	/**
	 * Keeps the label empty for a node without an element instead of passing that case to the base
	 * class.
	 */
	public String getElementLabel()
	{
	    if ( _element == null )
	        return "";

	    return super.getElementLabel();
	}
    
	/**
	 * Gives the same menu whatever the selection or mouse position: the properties action, then
	 * the JFace "additions" group marker where other contributions can be inserted.
	 */
	public Vector getContextMenu( boolean bIsMultiSelection, Point mousePoiny )
	{
	    Vector menu = new Vector();
        
        menu.add( ObnonorContentOutlineActions._propertiesAction );
        menu.addElement( new GroupMarker( "additions") );
        
        return menu;
	}		
}
