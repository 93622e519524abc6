package com.obnonor.designer.outline;

import com.obnonor.common.utils.IDEHelper;
import com.obnonor.common.utils.ObnonorImages;
import com.obnonor.designer.actions.ObnonorContentOutlineActions;
import com.obnonor.designer.editors.ObnonorXmlEditorContributor;
import com.obnonor.designer.properties.ExpandedContentOutlinePropertyManager;
import com.obnonor.visualeditor.element.ElementModel;

import java.awt.Point;
import java.util.Hashtable;
import java.util.Vector;

import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.Separator;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.views.properties.IPropertyDescriptor;

/**
 * <P>ExpandedContentOutlineObject is an object representing a single entry under
 * the expanded section for an element in the Outline view</P>
 * <P>The expanded section of the Outline view is a companion of the property view.
 * If a property has a complicated setting (ex. Button's 'click' event), then it
 * was placed as a separate object so each entry is independent of each other.</P>
 * <P>This object handles the common actions that each entry should perform.</p>
 */
public class ExpandedContentOutlineObject
  extends ContentOutlineObject
{

  /**
   * Constant designating this object as an MCO object
   */
  public static final String MCO_OBJECT    = "mco.object";

  /**
   * Constant designating this object as an EVENT object
   */
  public static final String EVENT_OBJECT  = "event.object";

  /**
   * Constant designating this object as a SOURCE object
   */
  public static final String SOURCE_OBJECT = "source.object";

  /**
   * The parent element that this expanded entry resides underneath
   */
  private ElementModel _parentElement = null;
  
  /**
   * The label associated with this object
   */
  private String       _labelText     = null;

  /**
   * Set only through setEventName; it stays null unless a caller sets it.
   */
  private String    _eventName      = null;
  
  /**
   * Holds the type of object that this object represents
   *
   * Valid values as follows:
   * <PRE>
   * EVENT_OBJECT     : A single event for an object (ex. Button's click event)
   * MCO_OBJECT       : An MCO used by the parent element (ex. HTTPRequestElement's 'src' attribute)
   * SOURCE_OBJECT    : A source used by the parent element (ex. SourceElement's 'href' attribute)
   * </PRE>
   */
  private String _type = null;

  /**
   * Constructor for ExpandedContentOutlineObject
   *
   * @param labelText The text contents for the tree label
   * @param type      The type of object that this entry represents
   */
  public ExpandedContentOutlineObject(String labelText, String type)
  {
    _labelText = labelText;
    _type      = type;
  }

  /**
   * Constructor for ExpandedContentOutlineObject
   *
   * @param parent    The parent of object (not necessarily an editable element)
   * @param labelText The text contents for the tree label
   * @param type      The type of object that this entry represents
   */
  public ExpandedContentOutlineObject(ContentOutlineObject parent, String labelText, String type)
  {
    _parent    = parent;
    _labelText = labelText;
    _type      = type;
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
   * @param data
   * @return children
   */
  public Object[] getChildren(Hashtable data)
  {
    return null;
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

    // Cut, copy, paste and delete come first, whether or not editing is allowed.
    temp.addElement(ObnonorXmlEditorContributor._cutAction);
    temp.addElement(ObnonorXmlEditorContributor._copyAction);
    temp.addElement(ObnonorXmlEditorContributor._pasteAction);
    temp.addElement(ObnonorXmlEditorContributor._deleteAction);
    temp.addElement(new Separator());

    // The property and navigation actions are added only when iseditable is false.
    if (!iseditable)
    {
      temp.add(ObnonorContentOutlineActions._propertiesAction);

      if (_type.equals(EVENT_OBJECT))
      {
        if (_labelText.indexOf("mco://") > -1 || _labelText.indexOf("mco:") > -1)
          temp.add(ObnonorContentOutlineActions._goToSourceMethodAction);
      }
      else if (_type.equals(SOURCE_OBJECT))
      {
        // nothing special to do
      }
      else if (_type.equals(MCO_OBJECT))
      {
        temp.add(ObnonorContentOutlineActions._goToSourceAction);
      }

      if (getText().endsWith(".jsp") || getText().endsWith(".xml"))
        temp.add(ObnonorContentOutlineActions._openFileAction);
    }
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
    // MCO objects and MCO events show the class file icon
    String fileName = _labelText;

    if (_type.equals(MCO_OBJECT) || fileName.indexOf("mco://") != -1 || fileName.indexOf("mco:") != -1)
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
      
      // No prefix for any type other than the three constants, and _type must not be null.
      if (_type.equals(EVENT_OBJECT))
        prefixText = "event: ";
      else if (_type.equals(SOURCE_OBJECT))
        prefixText = "href: ";
      else if (_type.equals(MCO_OBJECT))
        prefixText = "source: ";
      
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

    if (_type.equals(EVENT_OBJECT))
    {
      // for an MCO event the target is the MCO name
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
        // Expects "name: value"; for "onClick: doIt" this yields "doIt".
        newTarget = _labelText.substring(_labelText.indexOf(": ") + 2);
      }
      
    }
    else if (_type.equals(SOURCE_OBJECT))
    {
      newTarget = _labelText;
    }
    else if (_type.equals(MCO_OBJECT))
    {
      // A class name becomes a source path: "a.b.C" gives "a/b/C.java".
      newTarget = _labelText.replace('.', '/');
      newTarget += ".java";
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
    
    if (_type.equals(EVENT_OBJECT))
    {
      // For "mco:A.b()" this yields "b", the text between the first dot and the first "(".
      if (_labelText.indexOf("mco://") > -1 || _labelText.indexOf("mco:") > -1)
        MCOMethodName = _labelText.substring(_labelText.indexOf(".") + 1, _labelText.indexOf("("));
    }
            
    return MCOMethodName;
  }

  public String getType()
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
    
    if (_type.equals(EVENT_OBJECT))
      type = getEventName();
    else if (_type.equals(SOURCE_OBJECT))
      type = "href";
    else if (_type.equals(MCO_OBJECT))
      type = "src";
    
    return manager.getPropertyDescriptors(_parentElement, type);
  }

  /**
   * Get the current value for a specific property
   *
   * @param id The name of the property
   * @return the current value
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

}
