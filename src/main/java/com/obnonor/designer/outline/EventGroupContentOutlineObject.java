package com.obnonor.designer.outline;

import com.obnonor.common.utils.ObnonorImages;
import com.obnonor.visualeditor.element.ElementModel;

import java.awt.Point;
import java.util.Hashtable;
import java.util.Vector;

import org.eclipse.swt.graphics.Image;

/**
 * Groups an element's attributes whose names start with "on" under one "events" node, one child
 * per attribute.
 */
public class EventGroupContentOutlineObject extends ContentOutlineObject {

  /**
   * Caches one child per event attribute name, so repeated getChildren calls return the same
   * objects and only refresh their labels.
   */
  private Hashtable<String, ExpandedComponentOutlineObject> eventObjects;

  public EventGroupContentOutlineObject(ContentOutlineObject parent, ElementModel e) {
    super(parent, e);
    eventObjects = new Hashtable<String, ExpandedComponentOutlineObject>();
  }

  /**
   * Get the context menu associated with this ContentOutline TreeNode
   * 
   * @param iseditable
   *          If true, then this is allowed to use edit actions
   * @param point
   *          The position where the context menu needs to appear
   * @return Context menu
   */
  public Vector getContextMenu(boolean iseditable, Point point) {
    return new Vector(0);
  }

  /**
   * Get the children for the tree root
   * 
   * @return Children
   */

  public Object[] getChildren(Hashtable data) {
    if (_element != null) {
      Object[] copyList = null;
      boolean isVisible = false;

      // No event attributes gives null rather than an empty array; a null element gives null too.
      if (getChildrenCount() == 0) {
        return null;
      }

      // Sized by getChildrenCount, which applies the same "on" test, so every slot is filled when
      // the attribute names stay the same between the two scans.
      copyList = new ContentOutlineObject[getChildrenCount()];
      // position in copyList, separate from the attribute loop index
      int index = 0;

      for (int a = 0; a < _element.getAttributeNames().length; a++) {
        String tempAttr = _element.getAttributeNames()[a];

        if (tempAttr.startsWith("on")) {

          String name = _element.getAttributeNames()[a];
          String value = _element.getAttribute(name);

          ExpandedComponentOutlineObject expandedobject = eventObjects.get(name);

          if (expandedobject == null) {
            expandedobject = new ExpandedComponentOutlineObject(this, name + ": " + value, ExpandedComponentOutlineObjectType.EVENT);
            expandedobject.setParentElement(_element);
            expandedobject.setEventName(name);
            eventObjects.put(name, expandedobject);
          }
          else
            expandedobject.setLabelText(name + ": " + value);

          copyList[index] = expandedobject;
          index++;
          isVisible = true;
        }
      }

      if (isVisible) {
        
        return copyList;
      }
      // Unreachable while the count check above holds, since any counted attribute sets isVisible.
      return new Object[0];
    }
    return null;
  }

  /**
   * Provides information to the Outline tree on whether or not this element
   * contains children
   * 
   * @return boolean
   */
  public boolean hasChildren() {
    if (_element != null) {
      boolean found = false;
      for (int a = 0; a < _element.getAttributeNames().length; a++) {
        String tempAttr = _element.getAttributeNames()[a];

        if (tempAttr.startsWith("on")) {
          found = true;
          break;
        }
      }
      return found;
    }
    return false;
  }

  /**
   * Returns the number of children associated with this object that appear in
   * the tree (regardless if they are actually in the element or not)
   * 
   * @return Children count
   */
  public int getChildrenCount() {
    if (_element != null) {
      int number = 0;
      for (int a = 0; a < _element.getAttributeNames().length; a++) {
        String tempAttr = _element.getAttributeNames()[a];
        if (tempAttr.startsWith("on")) {
          number++;
        }
      }
      return number;
    }
    return 0;
  }

  /**
   * Get the text label for this object's element (example: label for Button
   * would be button)
   * 
   * @return Element label
   */
  public String getElementLabel() {
      return "events";
  }

  /**
   * Get the Image associated with this Event Group Object
   * 
   * @return Image
   */
  public Image getImage() {
    return ObnonorImages._events;
  }
  
}
