package com.obnonor.designer.outline;

import com.obnonor.common.utils.ObnonorImages;
import com.obnonor.designer.actions.ObnonorContentOutlineActions;
import com.obnonor.visualeditor.element.ElementModel;

import java.awt.Point;
import java.util.Hashtable;
import java.util.Vector;

import org.eclipse.jface.action.GroupMarker;
import org.eclipse.swt.graphics.Image;

/**
 * Outline node for a globally sourced file; it always has exactly one child, an expanded view of
 * that file.
 */
public class SourcedGlobalComponentContentOutlineObject extends ContentOutlineObject
{
    /**
     * Type keys passed to the constructor; only MCO and MACRO select a fixed tag image.
     */
    public static final String SOURCED_GLOBAL_MCO = "sourced.global.mco";
    public static final String SOURCED_GLOBAL_MACRO = "sourced.global.macro";
    public static final String SOURCED_GLOBAL_OTHER = "sourced.global.other";
    
    
    /** Model type */
    private String  _type = null;
    private String  _filename = null;
    private String  _filepath = null;
    private String  _labelText = null;
    
    /**
     * Constructor.
     * 
     * @param		parent	the parent object.
     * @param		labelText        the file label text.
     * @param		filename     the file name.
     * @param		filepath     the file path.
     * @param       type         the file type
     */
    public SourcedGlobalComponentContentOutlineObject( ContentOutlineObject parent, String labelText, String filename, String filepath, String type )
    {
        super();
        _parent = parent;
        _labelText = labelText;
        _filename = filename;
        _filepath = filepath;
        _type = type;
    }
    
    /**
     * Constructor.
     * 
     * @param		parent	the parent object.
     * @param		labelText        the file label text.
     * @param		filename     the file name.
     * @param		filepath     the file path.
     * @param       type         the file type
     * @param       element the component element
     */
    public SourcedGlobalComponentContentOutlineObject( ContentOutlineObject parent, String labelText, String filename, String filepath, String type, ElementModel element )
    {
        this( parent, labelText, filename, filepath, type );
        _element = element;
    }
    
    /**
     * Always returns a one-element array, because getChildrenCount is fixed at 1.
     */
    public Object[] getChildren(Hashtable elementTable)
    {
        /*If no children then return null*/
        if ( this.getChildrenCount() == 0 )
            return null;
        
        int index = 0;
        ContentOutlineObject[] children = new ContentOutlineObject[this.getChildrenCount()];
        boolean foundAny = false;
    
        // add the child
        children[index] = new ExpandedGlobalContentOutlineObject( this, _filename, _filepath );
        index++;
        foundAny = true;
	    if ( foundAny )
		    return children;
		return null;
    }

    public boolean hasChildren()
    {
        return true;
    }
	
	public int getChildrenCount()
	{
	    return 1;
	}
	
	
	public String getElementLabel()
	{   
        return _labelText;
	}
	
    /**
     * Any type other than MCO or MACRO uses the label text as the image name; a null _type throws
     * here.
     */
    public Image getImage()
    {
        String p = getElementLabel();
        
        if (_type.equals(SOURCED_GLOBAL_MCO))
            p = "mco";
        else if (_type.equals(SOURCED_GLOBAL_MACRO))
            p = "macro";
        
        return ObnonorImages.createTagImage( p );
    }
    
	public Vector getContextMenu( boolean bIsMultiSelection, Point mousePoiny )
	{
	    Vector menu = new Vector();
        
        menu.add( ObnonorContentOutlineActions._propertiesAction );
        menu.addElement( new GroupMarker( "additions") );
        
        return menu;
	}		
}
