package com.obnonor.designer.outline;

import com.obnonor.common.utils.IDEHelper;
import com.obnonor.common.utils.ObnonorImages;
import com.obnonor.designer.actions.ObnonorContentOutlineActions;

import java.awt.Point;
import java.util.Hashtable;
import java.util.Vector;

import org.eclipse.jface.action.GroupMarker;
import org.eclipse.swt.graphics.Image;

/**
 * <P>ExpandedGlobalContentOutlineObject is an object representing a single entry 
 * under the expanded section for the entire web page (file) in the Outline view</P>
 * <P>The expanded section of the Outline view is a companion of the property view.
 * This entry will show global pieces such as includes, macro expansions, and
 * mcos</p>
 */
public class ExpandedGlobalContentOutlineObject
  extends ContentOutlineObject
{
  /**
   * The label associated with this object
   */
  private String _labelText = null;
  /**
   * Kept as given and returned by getFilePath; the label, not this path, drives the text, the icon
   * and the target.
   */
  private String _filePath = null;
  

  /**
   * Constructor for ExpandedGlobalContentOutlineObject
   *
   * @param labelText The text contents for the tree label
   */
  public ExpandedGlobalContentOutlineObject( String labelText)
  {
    _labelText = labelText;
  }

  /**
   * Constructor for ExpandedGlobalContentOutlineObject
   *
   * @param parent    The parent of object (not necessarily an editable element)
   * @param labelText The text contents for the tree label
   * @param filePath  The path of the file this entry refers to
   */
  public ExpandedGlobalContentOutlineObject(ContentOutlineObject parent, String labelText, String filePath)
  {  
    // Chaining sets the label first; the parent and path are then added on top.
    this(labelText);
    _parent    = parent;
    _filePath = filePath;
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

    // Open File is offered on every entry whatever the label, with the "additions" marker after
    // it.
    temp.add(ObnonorContentOutlineActions._openFileAction);    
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
    Image image = null;

    // A null or blank label gives no icon at all instead of a generic one.
    if (fileName != null && !fileName.trim().equals("")) {
      image = ObnonorImages.getImageForFile(fileName, IDEHelper.getActiveProject());
    }
    
    return image; 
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
      
      prefixText = "file: " ;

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
    // The target is the bare label without the "file: " prefix shown by getText.
    return _labelText;
  }
  
  public String getFilePath()
  {
    return _filePath;
  }
  
}
