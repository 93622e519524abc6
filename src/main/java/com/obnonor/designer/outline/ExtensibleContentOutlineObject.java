package com.obnonor.designer.outline;

import com.obnonor.visualeditor.element.ElementModel;

/**
 * <P>
 * ExtensibleContentOutlineObject is base class representing a single entry under
 * the expanded section for an element in the Outline view
 * </P>
 * <P>
 * The expanded section of the Outline view is a companion of the property view.
 * If a property has a more elaborate setting (ex. Button's 'click' event), then it
 * was placed as a separate object so each entry is independent of each other.
 * </P>
 * <P>This object is the base class for extensible entries under the expanded section </p>
 */
public abstract class ExtensibleContentOutlineObject
  extends ContentOutlineObject
{  
  /**
   * Lets subclasses be created first and attached to a parent and element afterwards.
   */
  public void setParent(ContentOutlineObject parent)
  {
    _parent = parent;
  }
  
  public void setElement(ElementModel model)
  {
    _element = model;
  }
  
}
