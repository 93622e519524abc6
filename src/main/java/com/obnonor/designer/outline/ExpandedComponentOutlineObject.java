package com.obnonor.designer.outline;

import com.obnonor.common.utils.IDEHelper;
import com.obnonor.common.utils.ObnonorImages;
import com.obnonor.designer.actions.ObnonorContentOutlineActions;
import com.obnonor.designer.properties.ExpandedContentOutlinePropertyManager;
import com.obnonor.visualeditor.element.ElementModel;

import java.awt.Point;
import java.util.Hashtable;
import java.util.Vector;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.views.properties.IPropertyDescriptor;

/**
 * <P>
 * ExpandedComponentOutlineObject is an object representing a single entry under
 * the expanded section for an element in the Outline view
 * </P>
 * <P>
 * The expanded section of the Outline view is a companion of the property view.
 * If a property has a complicated setting (ex. Button's 'click' event), then it
 * was placed as a separate object so each entry is independent of each other.
 * </P>
 * <P>
 * This object handles the common actions that each entry should perform.
 * </p>
 */
public class ExpandedComponentOutlineObject
  extends ContentOutlineObject
{

  /**
   * The parent element that this expanded entry resides underneath
   */
  private ElementModel _parentElement = null;
  
  /**
   * The label associated with this object
   */
  private String    _labelText    = null;

  /**
   * The attribute name this event entry was made for; getPropertyDescriptors passes it as the
   * property type for EVENT entries.
   */
  private String    _eventName      = null;
  
  /**
   * <P>
   * holds the type of object that this object represents
   * </P>
   * <P>
   * Valid values as follows: <BR>
   * EVENT  : A single event for an object (ex. Button's click event) <BR>
   * MCO    : An MCO used by the parent element (ex. HTTPRequestElement's 'src' attribute) <BR>
   * MACRO   : A macro used by the parent element (ex. Macro element's 'file' attribute) <BR>
   * INCLUDE   : An include used by the parent element <BR>
   * </P>
   */
  private ExpandedComponentOutlineObjectType _type = null;

  /**
   * Constructor for ExpandedComponentOutlineObject
   *
   * @param labelText The text contents for the tree label
   * @param type      The type of object that this entry represents
   */
  public ExpandedComponentOutlineObject(String labelText, ExpandedComponentOutlineObjectType type)
  {
    _labelText = labelText;
    _type      = type;
  }

  /**
   * Constructor for ExpandedComponentOutlineObject
   *
   * @param parent    The parent of object (not necessarily an editable element)
   * @param labelText The text contents for the tree label
   * @param type      The type of object that this entry represents
   */
  public ExpandedComponentOutlineObject(ContentOutlineObject parent, String labelText, ExpandedComponentOutlineObjectType type)
  {
    this(labelText, type);
    _parent   = parent;
  }
  
  /**
   * Sets the parent obnonor element (NOTE: won't be able to stretch this 
   * object to other uses as this is an NW specific implementation variable)
   * 
   * @param element The desired element 
   */
  public void setParentElement(ElementModel element)
  {
    _parentElement = element;
  }

  /**
   * Gets the parent obnonor element (NOTE: specific NW implementation)
   * 
   * @return element 
   */
  public ElementModel getParentElement()
  {
    return _parentElement;
  }
  
  /**
   * Get the associated ElementModel with this content outline object
   *
   * @return ElementModel
   */
  public ElementModel getElement()
  {
    return getParentElement();
  }

  /**
   * Test whether the specified attribute exists
   *
   * @param target        The object to match against
   * @param attributeName The attribute to match against
   * @param value         The value to look for
   * @return is valid
   */
  public boolean testAttribute(Object target, String attributeName, String value)
  {
    return false;
  }

  /**
   * Get the children for the tree root
   *
   * @param data Hash
   * @return Children
   */
  public Object[] getChildren(Hashtable data)
  {
    return new Object[0];
  }

  /**
   * Provides information to the Outline tree on whether or not this element
   * contains children
   * 
   * @return boolean
   */
  public boolean hasChildren()
  {
    return false;
  }

  /**
   * Returns the number of children associated with this object that appear in
   * the tree
   * 
   * @return Children count
   */
  public int getChildrenCount()
  {
    return 0;
  }

  /**
   * Get the context menu associated with this ContentOutline TreeNode
   *
   * @param iseditable If true, then this is allowed to use edit actions
   * @param point      The position where the context menu needs to appear
   * @return Context menu
   */
  public Vector getContextMenu(boolean iseditable, Point point)
  {
    Vector temp = new Vector();

    if (!iseditable)
    {
      // Type is compared by identity of the shared constants; a null _type throws here.
      if (_type.equals(ExpandedComponentOutlineObjectType.EVENT))
      {
        if (_labelText.indexOf("mco://") > -1 || _labelText.indexOf("mco:") > -1)
          temp.add(ObnonorContentOutlineActions._goToSourceMethodAction);
      }
      else if (_type.equals(ExpandedComponentOutlineObjectType.INCLUDE))
      {
        //nothing special to do
      }
      else if (_type.equals(ExpandedComponentOutlineObjectType.MCO))
      {
        temp.add(ObnonorContentOutlineActions._goToSourceAction);
      }
                 
      // Applies to every type, and runs on the prefixed text, which ends with the label's own
      // ending.
      if (getText().endsWith(".jsp") || getText().endsWith(".xml"))
        temp.add(ObnonorContentOutlineActions._openFileAction);
    }
    // The "additions" marker always goes last so contributed actions can attach after the built-in
    // ones.
    temp.addElement(new GroupMarker("additions"));
    return temp;
  }

  /**
   * Get the Image associated with the element contained in this object
   *
   * @return Image
   */
  public Image getImage()
  {
    String fileName = _labelText;

    // MCO entries and any label naming an MCO borrow the icon looked up for a ".class" file name.
    if (_type.equals(ExpandedComponentOutlineObjectType.MCO) || fileName.indexOf("mco://") != -1 || fileName.indexOf("mco:") != -1)
    {
      fileName = "bob.class";
    }
    return ObnonorImages.getImageForFile(fileName, IDEHelper.getActiveProject());
  }


  /**
   * Get the text associated with the element contained in this object
   * 
   * @return Element Text
   */
  public String getText()
  {
    if (_labelText != null)
    {
      String prefixText = "";
      
      // A MACRO prefix exists here but not in getContextMenu or getPropertyDescriptors, which
      // treat MACRO entries as untyped.
      if (_type.equals(ExpandedComponentOutlineObjectType.EVENT))
        prefixText = "event: ";
      else if (_type.equals(ExpandedComponentOutlineObjectType.INCLUDE))
        prefixText = "href: ";
      else if (_type.equals(ExpandedComponentOutlineObjectType.MCO))
        prefixText = "source: ";
      else if (_type.equals(ExpandedComponentOutlineObjectType.MACRO))
        prefixText = "file: ";
      
      return prefixText + _labelText;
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
   * Get the target associated with the element contained in this object 
   * (possibly an event, href, etc) 
   *
   * @return Target
   */
  public String getTarget()
  {
    String newTarget = null;

    if (_type.equals(ExpandedComponentOutlineObjectType.EVENT))
    {
      if (_labelText.indexOf("mco://") > -1)
      {
        int index = _labelText.indexOf("mco://");
        newTarget = _labelText.substring(
          index + "mco://".length(),
          _labelText.indexOf(".")
        );
      }
      //checks for the alternate notation for MCO event
      //of just a single ':'
      else if (_labelText.indexOf("mco:") > -1)
      {
        int index = _labelText.indexOf("mco:");
        newTarget = _labelText.substring(
          index + "mco:".length(),
          _labelText.indexOf(".")
        );
      }
      else
      {
        // Without a ": " indexOf gives -1, so the whole label from index 1 on is returned,
        // dropping the first character.
        newTarget = _labelText.substring(_labelText.indexOf(": ") + 2);
      }
      
    }
    else if (_type.equals(ExpandedComponentOutlineObjectType.INCLUDE))
    {
      newTarget = _labelText;
    }
    else if (_type.equals(ExpandedComponentOutlineObjectType.MCO))
    {
      IProject project = IDEHelper.getActiveProject();
      try
      {
        // Projects with either nature use the label as given; others turn "a.b.C" into
        // "a/b/C.java".
        if (project.hasNature("com.obnonor.arex.ObnonorArexProject") || project.hasNature("com.obnonor.arex.AjaxToolkitNature"))
        {
          newTarget = _labelText;
        }
        else
        {
          newTarget = _labelText.replace('.', '/');
          newTarget += ".java";
        }
      }
      catch (CoreException ce)
      {
        // When the nature check fails, newTarget stays null and the caller gets no target.
        ce.printStackTrace();
        //do nothing, return null target
      }
    }
    
    return newTarget;
  }

  /**
   * Only applicable to MCO Event object.  Returns the method name associated
   * with the event
   * 
   * @return MCO Method Name
   */
  public String getMCOMethodName()
  {
    String MCOMethodName = null;
    if (_type.equals(ExpandedComponentOutlineObjectType.EVENT))
    {
      if (_labelText.indexOf("mco://") > -1 || _labelText.indexOf("mco:") > -1)
      {
        MCOMethodName = _labelText.substring(_labelText.indexOf(".") + 1, _labelText.indexOf("("));
      }
    }
            
    return MCOMethodName;
  }

  public ExpandedComponentOutlineObjectType getType()
  {
    return _type;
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
    ExpandedContentOutlinePropertyManager manager = ExpandedContentOutlinePropertyManager.getInstance();
    String type = null;
    
    // A MACRO entry leaves type null, and that null is passed on to the manager.
    if (_type.equals(ExpandedComponentOutlineObjectType.EVENT))
      type = getEventName();
    else if (_type.equals(ExpandedComponentOutlineObjectType.INCLUDE))
      type = "href";
    else if (_type.equals(ExpandedComponentOutlineObjectType.MCO))
      type = "src";
    
    return manager.getPropertyDescriptors(_parentElement, type);
  }

  /**
   * Get the current value for a specific property
   *
   * @param id The name of the property
   * @return The current value of the specified property
   */
  public Object getPropertyValue(Object id)
  {
    ExpandedContentOutlinePropertyManager manager = ExpandedContentOutlinePropertyManager.getInstance();    
    
    return manager.getPropertyValue(id);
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
    // we don't need this
  }

  /**
   * Sets the property to the specified value
   *
   * @param id    The id of the item to set
   * @param value The value to assign
   */
  public void setPropertyValue(Object id, Object value)
  {  
    ExpandedContentOutlinePropertyManager manager = ExpandedContentOutlinePropertyManager.getInstance();
    
    manager.setPropertyValue(id, value);
  }

  public String getEventName()
  {
    return _eventName;
  }

  public void setEventName(String name)
  {
    _eventName = name;
  }


  public void setLabelText(String text)
  {
    _labelText = text;
  }
}
