package com.obnonor.designer.palette;

import com.obnonor.common.palette.DropContext;
import com.obnonor.common.palette.PaletteTransferObject;
import com.obnonor.common.xml.SchemaParser;
import com.obnonor.visualeditor.element.ElementModel;
import com.obnonor.visualeditor.element.ScreenDuplicator;
import com.obnonor.visualeditor.ui.Designer;

import java.awt.Dimension;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DesignerPaletteTransferObject extends PaletteTransferObject
{
  public DesignerPaletteTransferObject (Element start) {
    super(start);
  }

  /**
   * Returns the namespace of the first child element, or null when there is none.
   */
  public String getNamespaceUri () {
    String namespaceUri = null;
    
    NodeList list = getElement().getChildNodes();
    
    for (int i = 0; i < list.getLength(); i++) {
      Node child = list.item(i);
      
      if (child instanceof Element) {
        namespaceUri = ((Element) child).getNamespaceURI();
        break;
      }
    }
    
    return namespaceUri;
  }
  
  /**
   * Get the default size for new element that is being inserted into the
   * visual editor.
   * 
   * @return Dimension specifying the default size of the new element.
   */
  public Dimension getSize () {
    // Defaults of 100 by 25 apply when the first child element sets no width or height; a menuBar
    // starts at 175 wide.
    int width = 100;
    int height = 25;
    
    NodeList list = getElement().getChildNodes();
    
    for (int i = 0; i < list.getLength(); i++) {
      Node child = list.item(i);
      
      if (child instanceof Element) {
        if ("menuBar".equals(((Element) child).getLocalName()))
          width = 175;
          
        String widthAttr = ((Element) child).getAttribute("width");
        String heightAttr = ((Element) child).getAttribute("height");
        
        if (widthAttr != null && widthAttr.length() > 0)
          width = getSizeAttribute(widthAttr, width);
        
        if (heightAttr != null && heightAttr.length() > 0)
          height = getSizeAttribute(heightAttr, height);
        
        // Only the first child element decides the size; later elements are ignored.
        break;
      }
    }
    
    return new Dimension(width, height);
  }
  
  /**
   * Accepts a plain integer or one ending in "px": "120px" gives 120; "50%" or "auto" give
   * defaultValue.
   */
  protected int getSizeAttribute (String attributeValue, int defaultValue) {
    int value = defaultValue;
    
    if (attributeValue != null) {
      if (attributeValue.endsWith("px")) {
        attributeValue = attributeValue.substring(0,
                attributeValue.length() - 2);
      }
      
      try {
        value = Integer.valueOf(attributeValue).intValue();
      } catch (NumberFormatException e) {
        value = defaultValue;
      }
    }
    
    return value;
  }
  
  /**
   * Check whether you can drop this into the target of the given context.
   * 
   * @param context Drop context describing the target to drop into.
   * @return true if you can drop into parent, false otherwise.
   */
  public boolean validateDrop (DropContext context) {
    // Every child element must pass; the first failure returns false, and with no child elements
    // the result is false.
    NodeList list = getElement().getChildNodes();
    boolean isValid = false;
    
    for (int i = 0; i < list.getLength(); i++) {
      Node child = list.item(i);
      
      if (child instanceof Element) {
        Element element = (Element) child;
        String tagName = element.getTagName();
        String namespaceUri = element.getNamespaceURI();
        
        SchemaParser sp = context.getSchemaParser();
        
        // Allow, if there is no schema to validate subordination.
        if (sp == null)
          return true;
        
        // Validate subordination to the target parent.
        isValid = sp.containsElement(context.getTargetTagName(), tagName,
                namespaceUri);
        
        // The maximum occurrence check needs the actual target element, which only
        // DesignerDropContext carries.
        if (context instanceof DesignerDropContext) {
          Element dropTarget = ((DesignerDropContext) context)
                  .getDropTarget();
          
          // If the item can be subordinate to the target, but it exceeds
          // the maximum occurrence, it must not be allowed.
          if (isValid && !sp.checkMaxOccurrence(dropTarget, element)) {
            return false;
          }
        }
        
        // Validate, in case that the target is untyped (we probably
        // reached the root element...)
        if (!isValid) {
          // Fallback: allowed when the dropped element is a Java plugin or has no complex type,
          // and the target is a Java plugin, untyped, or has a layout manager.
          isValid = (ScreenDuplicator.isJavaPlugin(namespaceUri) || sp
                  .getComplexType(tagName) == null)
                  && (ScreenDuplicator.isJavaPlugin(context
                          .getTargetNamespaceUri())
                          || sp
                                  .getComplexType(context
                                          .getTargetTagName()) == null || sp
                          .containsLayoutManager(context.getTargetTagName()));
          
          if (!isValid)
            return isValid;
        }
      }
    }
    
    return isValid;
  }
  
  public int drop(DropContext context) {
      if (context instanceof DesignerDropContext) {
          DesignerDropContext designerContext = (DesignerDropContext)context;
          // Requires a designer on the context; a plain DropContext gets no elements created.
          Vector elemModel = createElementModel(designerContext.getDesigner());
          designerContext.setCreatedElements(elemModel);
      }
      
      // Always MAX_VALUE, whatever the context type.
      return Integer.MAX_VALUE;
  }
  
  /**
   * Creates element models for the child elements of the transferred element;
   * other non-blank child nodes are added as they are.
   * 
   * @param designer
   * @return Vector of created element models and nodes
   */
  private Vector createElementModel (Designer designer)
  {
    NodeList list = getElement().getChildNodes();
    Vector elements = new Vector();
    
    for (int i = 0; i < list.getLength(); i++) {
      Node child = list.item(i);
      
      if (child instanceof Element) {
        ElementModel root = createElementModel(designer, (Element) child, null);
        elements.addElement(root);
      } else if (child != null) {
        // If not an element, we may probably have a text node...
        if (child.getNodeType() != Node.TEXT_NODE
                || child.getTextContent().replaceAll("\n", "").trim().length() != 0)
          elements.addElement(child);
      }
    }
    
    return elements;
  }
  
  private ElementModel createElementModel (Designer designer,
          Element element, ElementModel parent)
  {
    Document document = designer.getFileDocument();
    
    // Import into the designer's file document so the model's element belongs to the document it
    // will be inserted into.
    element = (Element) document.importNode(element, true);
    
    return designer.createElementModel(element, parent);
  }
}
