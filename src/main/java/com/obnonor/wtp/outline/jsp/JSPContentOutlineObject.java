/*
 * Builds outline nodes for an element's children, wrapping each child in this class when its
 * namespace URI is the JSP page namespace shown in the code and in a structural node otherwise.
 * Wrappers are stored in a cache that the caller passes in, keyed by child element, so expanding
 * the same element again returns the same node objects.
 */
package com.obnonor.wtp.outline.jsp;

import com.obnonor.designer.outline.ContentOutlineObject;
import com.obnonor.designer.outline.ExtensibleContentOutlineObject;
import com.obnonor.designer.outline.StructuralContentOutlineObject;
import com.obnonor.visualeditor.element.ElementModel;

import java.util.Hashtable;
import java.util.Vector;

public class JSPContentOutlineObject extends ExtensibleContentOutlineObject
{
    //
    // Constructor
    //
    public JSPContentOutlineObject ()
    {
    }


    public JSPContentOutlineObject (ContentOutlineObject parent, ElementModel element)
    {
        _parent = parent;
        _element = element;
    }



    //
    // Childrens managements
    //
    public Object[] getChildren (Hashtable cache)
    {
        // A node made with the no-argument constructor has no element, so it reports no children.
        if (_element == null)
            return null;
        Vector children = _element.getChildren();
        if (!hasChildren())
        {
            return null;
        }
        Object [] kids = new ContentOutlineObject [children.size()];
        for (int index = 0; index < children.size(); index++)
        {
            ElementModel child = (ElementModel)children.elementAt(index);
            // A cached wrapper is reused as is; a new wrapper is created only on a cache miss and
            // is stored below.
            ContentOutlineObject kid = (ContentOutlineObject)cache.get(child);
            if (null == kid)
            {
                String namespaceUri = child.getNamespaceUri();
                // A null namespace is treated as empty, so that child gets a structural wrapper.
                if (namespaceUri == null)
                    namespaceUri = "";
                if(namespaceUri.equals("http://java.sun.com/JSP/Page"))
                	kid = new JSPContentOutlineObject(this, child);
                else
                	kid = new StructuralContentOutlineObject(this, child);                	
                cache.put(child, kid);
            }
            kids[index] = kid;
        }
        return kids;
    }

    public int getChildrenCount()
    {
        if (_element == null)
            return 0;
        // The count comes from the same child vector that getChildren walks, so hasChildren and
        // getChildren agree.
        return _element.getChildren().size();
    }

    public boolean hasChildren()
    {
        if (getChildrenCount() == 0)
            return false;
        return true;
    }

    
    
    
    
}
