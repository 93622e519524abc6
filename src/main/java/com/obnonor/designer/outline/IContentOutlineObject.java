package com.obnonor.designer.outline;

import java.util.Hashtable;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IActionFilter;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;

/**
 * <P>
 * This interface extends IActionFilter so that we can enable/disable action
 * objects from different classes implementing the IContentOutlineObject
 * </P>
 * <P>
 * INTERFACE FOR ContentOutlineTree ITEMS
 * </P>
 */
public interface IContentOutlineObject
  extends IActionFilter, IAdaptable, IPropertySource
{
  /**
   * Test whether the specified attribute exists
   *
   * @param target The object to match against
   * @param name   The attribute to match against
   * @param value  The value to look for
   * @return true or false
   */
  public boolean testAttribute(Object target, String name, String value);

  /**
   * Get the children for the tree root
   *
   * @param includes - Hash
   * @return children
   */

  public Object[] getChildren(Hashtable includes);

  /**
   * Get the parent to this object
   *
   * @return parent element
   */
  public Object getParent();

  /**
   * Provides information to the Outline tree on whether or not this element
   * contains children
   * 
   * @return boolean
   */
  public boolean hasChildren();

  /**
   * Returns the number of children associated with this object that appear in
   * the tree
   * 
   * @return Children count
   */
  public int getChildrenCount();

  /**
   * Notifies this object of changes to the models.
   *
   * @param element  - The element which changed
   * @param oldModel - The old model
   * @param newModel - The new model
   */
  public void inputChanged(Viewer element, Object oldModel, Object newModel);

  /**
   * Returns an array of all the children for this element
   *
   * @param includesTable - Hashtable of includes
   * @return children
   */

  public Object[] getElements(Hashtable includesTable);

  /**
   * Get the Image associated with the element contained in this object
   *
   * @return Image
   */
  public Image getImage();

  /**
   * Get the text associated with the element contained in this object
   * 
   * @return Element Text
   */
  public String getText();

  /**
   * Get the text label for this object's element (example: label for Button
   * would be button)
   * 
   * @return Element label
   */
  public String getElementLabel();

  /**
   * Get the text label for this object (ex. label would be label for Button)
   * 
   * @return Element text
   */
  public String getElementText();

  /**
   * Get the Class-specific object
   *
   * @param adapterToken
   * @return class-specific object
   */
  public Object getAdapter(Class adapterToken);

  /**
   * Returns an editable value for this Outline object
   *
   * @return The editable token
   */
  public Object getEditableValue();

  /**
   * Gets the property descriptors that are associated with this element
   *
   * @return array of property descriptors
   */
  public IPropertyDescriptor[] getPropertyDescriptors();

  /**
   * Get the current value for a specific property
   *
   * @param id The name of the property
   * @return the current value
   */
  public Object getPropertyValue(Object id);

  /**
   * As far as I know, this is basically the IsNotDefault property for the
   * properties view
   *
   * @param id The name of the property
   * @return true if set
   */
  public boolean isPropertySet(Object id);

  /**
   * Re-sets the property to the specified default value
   *
   * @param id The name of the property to reset
   */
  public void resetPropertyValue(Object id);

  /**
   * Sets the property to the specified value
   *
   * @param id    The id of the item to set
   * @param value The value to assign
   */
  public void setPropertyValue(Object id, Object value);

}
