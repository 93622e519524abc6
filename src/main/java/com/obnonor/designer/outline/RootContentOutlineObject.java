package com.obnonor.designer.outline;

import com.obnonor.common.utils.ObnonorImages;

import java.util.Hashtable;
import java.util.Vector;

import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;

/**
 * <P>
 * A labelled grouping node in the Outline view.
 * </P>
 *
 * <PRE>
 *   Object a = new RootContentOutlineObject(null, "Object A");
 *   Object b = new RootContentOutlineObject(a, "Object B");
 * </PRE>
 */
public class RootContentOutlineObject
  extends ContentOutlineObject
{

  /**
   * The parent for this root object
   */
  public ContentOutlineObject _parent   = null;

  /**
   * The children for this root object
   */
  private Vector              _children = new Vector();

  /**
   * The label associated with this object
   */
  private String              _labelText = null;

  /**
   * Constructs a new RootContentOutlineObject with the given label
   *
   * @param labelText The text contents for the tree label
   */
  public RootContentOutlineObject(String labelText)
  {
    _labelText = labelText;
  }

  /**
   * Constructs a new RootContentOutlineObject with the parent and object
   * label supplied
   *
   * @param parent    The parent of object (not necessarily an editable element)
   * @param labelText The text contents for the tree label
   */
  public RootContentOutlineObject(ContentOutlineObject parent, String labelText)
  {
    _parent    = parent;
    _labelText = labelText;
  }

  /**
   * Test whether the specified attribute exists
   *
   * @param target      The object to match against
   * @param attributeName The attribute to match against
   * @param value       The value to look for
   * @return is valid
   */
  public boolean testAttribute(Object target, String attributeName, String value)
  {
    return false;
  }

  /**
   * Get the children for the tree root
   *
   * @param data hashtable of includes
   * @return children of the given object
   */
  public Object[] getChildren(Hashtable data)
  {
    boolean isVisible = false;

    // An empty list returns null, as does a list holding no ContentOutlineObject.
    if (_children.size() == 0)
    {
      return null;
    }
    // Sized by getChildrenCount, which uses the same instanceof filter, so every slot is filled.
    Object[] copyList = new ContentOutlineObject[getChildrenCount()];
    // position in copyList, separate from the loop index
    int index = 0;

    for (int a = 0; a < _children.size(); a++)
    {
      Object checkObject = _children.elementAt(a);
      // Children that are not ContentOutlineObject can be added but are neither shown nor counted.
      if (checkObject instanceof ContentOutlineObject)
      {
        copyList[index] = (ContentOutlineObject)checkObject;
        index++;
        isVisible = true;
      }
    }

    if (isVisible == false)
    {
      return null;
    }

    return copyList;
  }

  /**
   * Get the parent to the Outline object (could be another Outline object or a
   * real world element)
   *
   * @return parent element
   */
  public Object getParent()
  {
    return _parent;
  }

  /**
   * Accepts any object and keeps duplicates; only ContentOutlineObject children appear in the
   * tree.
   */
  public void addChild(Object c)
  {
    _children.addElement(c);
  }

  public void removeChild(Object c)
  {
    // Removes only the first matching occurrence.
    _children.removeElement(c);
  }

  /**
   * Provides information to the Outline tree on whether or not this element
   * contains children
   * 
   * @return boolean
   */
  public boolean hasChildren()
  {
    boolean found = false;

    for (int a = 0; a < _children.size(); a++)
    {
      Object checkObject = _children.elementAt(a);
      if (checkObject instanceof ContentOutlineObject)
      {
        found = true;
        break;
      }
    }

    return found;
  }

  /**
   * Returns the number of children associated with this object that appear in
   * the tree
   * 
   * @return Children count
   */
  public int getChildrenCount()
  {
    int number = 0;

    for (int a = 0; a < _children.size(); a++)
    {
      Object checkObject = _children.elementAt(a);
      if (checkObject instanceof ContentOutlineObject)
      {
        number++;
      }
    }

    return number;

  }

  /**
   * Get the Image associated with the element contained in this object
   *
   * @return Image
   */
  public Image getImage()
  {
    Image image = null;
    
    // The text is matched exactly, case included; "Events" and "events" are both accepted.
    if (getText().equals("Events") || getText().equals("events"))
    {
      image = ObnonorImages._events;
    }
    else if (getText().equals("MCOs") || (getParent() != null && ((RootContentOutlineObject)getParent()).getText().equals("MCOs")))
      image = ObnonorImages.createTagImage("mco");
    else if (getText().equals("Includes"))
      image = ObnonorImages.createTagImage("include");
    else if (getText().equals("Macros") || (getParent() != null && ((RootContentOutlineObject)getParent()).getText().equals("Macros")))
      image = ObnonorImages.createTagImage("macro");
    else
      image = ObnonorImages.createTagImage("tree");
    
    
    return image;
  }

  /**
   * Get the display text
   *
   * @return Text
   */
  public String getText()
  {
    if (_labelText != null)
    {
      return _labelText;
    }
    return "";
  }

  /**
   * Get the text label for this object's element (example: label for Button
   * would be button)
   * 
   * @return Element label
   */
  public String getElementLabel()
  {
    return getText();
  }

  /**
   * Get the text label for this object (ex. label would be label for Button)
   * 
   * @return Element text
   */
  public String getElementText()
  {
    return getText();
  }

  /**
   * Returns an editable value for this Outline object
   *
   * @return The editable token
   */
  public Object getEditableValue()
  {
    return this;
  }

  /**
   * Gets the property descriptors that are associated with this element
   *
   * @return array of property descriptors
   */
  public IPropertyDescriptor[] getPropertyDescriptors()
  {
    return new PropertyDescriptor[0];
  }

  /**
   * Get the current value for a specific property
   *
   * @param id The name of the property
   * @return the current value
   */
  public Object getPropertyValue(Object id)
  {
    return null;
  }

  /**
   * As far as I know, this is basically the IsNotDefault property for the
   * properties view
   *
   * @param id The name of the property
   * @return true if set
   */
  public boolean isPropertySet(Object id)
  {
    return false;
  }

  /**
   * Re-sets the property to the specified default value
   *
   * @param id The name of the property to reset
   */
  public void resetPropertyValue(Object id)
  {
    // nothing to reset
  }

  /**
   * Sets the property to the specified value
   *
   * @param id    The id of the item to set
   * @param value The value to assign
   */
  public void setPropertyValue(Object id, Object value)
  {
    // nothing to set
  }
}
