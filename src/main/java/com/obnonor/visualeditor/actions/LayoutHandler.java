/*
 * Answers layout questions about element models: which layout governs a container's children, and
 * whether it is a free, border, card or grid layout. It also finds which border positions are
 * still unused and which attributes must be dropped when layouts change. A layout comes either
 * from a pane element's own local name or from a layout-manager child. With no such child it
 * defaults to flowLayout, or to freeLayout for svg and g elements. Several methods take an
 * isLayout flag: true means the element is itself the container, and false means its parent is.
 */
package com.obnonor.visualeditor.actions;

import com.obnonor.common.utils.LayoutUtil;
import com.obnonor.designer.wizards.layout.LayoutWizardMessages;
import com.obnonor.visualeditor.element.ElementModel;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Element;

public class LayoutHandler {

   public static final String DEFAULT_LAYOUT_MANAGER = "flowLayout";
   public static final String DEFAULT_PANE_LAYOUT = "horizontalFlowPane";
   public static final String DEFAULT_SVG_LAYOUT_MANAGER = "freeLayout";

   /**
    * Border-layout position names, in the order getAvailableBorders returns whichever of them are
    * unused.
    */
   public static final Vector<String> LAYOUT_POSITIONS;
   static {
      LAYOUT_POSITIONS = new Vector<String>();
      LAYOUT_POSITIONS.addElement("center");
      LAYOUT_POSITIONS.addElement("north");
      LAYOUT_POSITIONS.addElement("south");
      LAYOUT_POSITIONS.addElement("east");
      LAYOUT_POSITIONS.addElement("west");
   }

   /**
    * Returns the first direct child of the container that is a layout manager or a pane layout. It
    * returns null when the container is null or has no such child; with isLayout false the
    * container is the element's parent.
    */
   public static ElementModel getLayoutElement(ElementModel element, boolean isLayout) {
      if (!isLayout) {
         //find in parent
         element = element.getParentElement();
      }
      if (element == null) {
         return null;
      }
      Vector children = element.getChildren();
      for (int i = 0; i < children.size(); i++) {
         ElementModel child = (ElementModel)children.elementAt(i);
         if (isLayoutManager(child) || isPaneLayout(child)) {
            return child;
         }
      }
      return null;
   }

   /**
    * A freePane container counts directly. Otherwise the check goes to isLayoutManager with
    * isLayout true, because the parent has already been resolved here. The border, card and grid
    * checks follow the same pattern with their own pane name.
    */
   public static boolean isFreeLayout(ElementModel element, boolean isLayout) {
      if (element == null) {
         return false;
      }
      if (!isLayout) {
         element = element.getParentElement();
      }
      if (element == null) {
         return false;
      }
      if ("freePane".equals(element.getLocalName())) {
         return true;
      }

      return isLayoutManager("freeLayout", element, true);
   }

   public static boolean isBorderLayout(ElementModel element, boolean isLayout) {
      if (element == null) {
         return false;
      }
      if (!isLayout) {
         element = element.getParentElement();
      }
      if (element == null) {
         return false;
      }
      if ("borderPane".equals(element.getLocalName())) {
         return true;
      }
      return isLayoutManager("borderLayout", element, true);
   }

   public static boolean isCardLayout(ElementModel element, boolean isLayout) {
      if (element == null) {
         return false;
      }
      if (!isLayout) {
         element = element.getParentElement();
      }
      if (element == null) {
         return false;
      }
      if ("cardPane".equals(element.getLocalName())) {
         return true;
      }
      return isLayoutManager("cardLayout", element, true);
   }

   public static boolean isGridLayout(ElementModel element, boolean isLayout){
	    if (!isLayout) {
	         element = element.getParentElement();
	      }
	      if (element == null) {
	         return false;
	      }
	      if ("gridPane".equals(element.getLocalName())) {
	         return true;
	      }
	      return isLayoutManager("gridLayout", element, true);
   }
   
   /**
    * With no layout child, the name defaults to flowLayout, or to freeLayout when the container is
    * an svg or g element. Example: a g element with no layout child yields freeLayout, so asking
    * for freeLayout with isLayout true returns true. A null name or element returns false.
    */
   public static boolean isLayoutManager(String layoutName, ElementModel element, boolean isLayout) {
      if (layoutName == null || element == null) {
         return false;
      }
      ElementModel layoutElement = getLayoutElement(element, isLayout);
      String name = "flowLayout";
      if (layoutElement != null) {
         name = layoutElement.getLocalName();
      } else {
         if (!isLayout) {
            element = element.getParentElement();
         }
         if (element != null && (element.getLocalName().equals("svg") || element.getLocalName().equals("g"))) {
            name = "freeLayout";
         }
      }

      return layoutName.equals(name);
   }

   /**
    * Works on a clone so the shared LAYOUT_POSITIONS list is never changed, then drops each
    * position already taken by a child of the container. Example: if children occupy north and
    * center, the result is south, east, west. Null input or a non-border layout gives an empty
    * array.
    */
   public static String[] getAvailableBorders(ElementModel element, boolean isLayout) {
      if (element == null) {
         return new String[0];
      }

      if (!isBorderLayout(element, isLayout)) {
         return new String[0];
      }

      Vector positions = (Vector)LAYOUT_POSITIONS.clone();
      Vector children = (isLayout ? element : element.getParentElement()).getChildren();
      for (int i = 0; i < children.size(); i++) {
         ElementModel model = (ElementModel)children.elementAt(i);
         String borderPosition = model.getAttribute(LayoutWizardMessages.border_position);
         if (borderPosition != null) {
            positions.removeElement(borderPosition);
         }
      }

      String[] available = new String[positions.size()];
      positions.copyInto(available);
      return available;
   }

   public static boolean isPaneLayout(ElementModel element) {
      if (element == null) {
         return false;
      }
      return LayoutUtil.isPaneLayout(element.getLocalName());
   }
   
   public static boolean isLayoutManager(ElementModel element) {
	      if (element == null) {
	         return false;
	      }
	      return LayoutUtil.isLayoutManager(element.getLocalName());
	   }


   /**
    * Only layout-manager children count here; pane layouts are not considered.
    */
   public static boolean containsLayoutManager(ElementModel element) {
      if (element == null) {
         return false;
      }

	  Vector children = element.getChildren();
      for (int i = 0; i < children.size(); i++) {
         ElementModel child = (ElementModel)children.elementAt(i);
         if(isLayoutManager(child)) {
            return true;
         }
      }

      return false;
   }

   /**
    * True when any direct child has a non-empty borderPosition attribute; an empty string does not
    * count.
    */
   public static boolean containsLayoutPosition(ElementModel element) {
      if (element == null) {
         return false;
      }

      Vector children = element.getChildren();
      for (int i = 0; i < children.size(); i++) {
         ElementModel child = (ElementModel)children.elementAt(i);
         String position = child.getAttribute("borderPosition");
         if (position != null && position.length() != 0) {
            return true;
         }
      }

      return false;
   }   


   /**
    * Works on raw DOM elements. It returns the tag of the first element child listed in
    * LayoutUtil.LAYOUTS, skipping non-element nodes. Otherwise it falls back to freeLayout for svg
    * or g and to flowLayout for anything else. A null element returns null.
    */
   public static String getLayoutNameForElement(Element e) {
      if (e==null) return null;
      if (e.getChildNodes()!=null){
         for (int i = 0; i < e.getChildNodes().getLength(); i++) {
            if (e.getChildNodes().item(i) instanceof Element){
               Element child = (Element) e.getChildNodes().item(i);
               for (int j = 0; j < LayoutUtil.LAYOUTS.length; j++) {
                  String name = child.getTagName();
                  if (LayoutUtil.LAYOUTS[j].equals(name)) return name;
               }
            }
         }
      }
      if ("svg".equals(e.getTagName()) || "g".equals(e.getTagName())) return "freeLayout"; else return "flowLayout";
   }

   /*
   * Removes from modifiedElement the attributes specific to other layouts that are not
   * shared with the layout of backupElement.
   */
   public static void removeInvalidLayoutAttributes(ElementModel backupElement,
                                                    ElementModel modifiedElement) {
      if (backupElement == null || modifiedElement == null) {
         return;
      }
      // The attribute table depends on how the backup element sets its layout: a pane element uses
      // the XAL table, and a container with a layout-manager child uses the NXML table. With
      // neither, nothing is removed.
      String parentLayout = null;
      Hashtable specificTable = null;
      //either a pane layout or a contained layout manager
      if (LayoutHandler.isPaneLayout(backupElement)) {
         parentLayout = backupElement.getLocalName();
         specificTable = LayoutUtil.XAL_LAYOUT_SPECIFIC_ATTR_NAMES_HASH_TABLE;
      } else if (LayoutHandler.containsLayoutManager(backupElement)) {
         ElementModel layoutElement = LayoutHandler.getLayoutElement(backupElement, true);
         if (LayoutHandler.isLayoutManager(layoutElement)) {
            parentLayout = layoutElement.getLocalName();
            specificTable = LayoutUtil.NXML_LAYOUT_SPECIFIC_ATTR_NAMES_HASH_TABLE;
         }
      }

      if (parentLayout == null || specificTable == null) {
         return;
      }

      Enumeration layouts = specificTable.keys();
      while (layouts.hasMoreElements()) {
         String layout = (String)layouts.nextElement();
         // The current layout's own entry and any entry matching the modified element's local name
         // are skipped. Example: if another layout lists a and b and the current layout lists b,
         // only a is removed.
         if (!parentLayout.equals(layout) && !modifiedElement.getLocalName().equals(layout)) {
            // Remove this layout's attributes unless the current layout uses them too.
            String[] attributes = (String[])specificTable.get(layout);
            String[] currentLayoutAttributes = (String[])specificTable.get(parentLayout);
            for (int i = 0; i < attributes.length; i++) {
               boolean doRemove = true;
               for (int j = 0; j < currentLayoutAttributes.length; j++) {
                  if (attributes[i].equals(currentLayoutAttributes[j])) {
                     doRemove = false;
                     break;
                  }
               }
               if (doRemove) {
                  modifiedElement.removeAttribute(attributes[i]);
               }
            }
         }
      }
   }

   /**
    * Returns the index of the first layout-manager child, or -1 if there is none; pane layouts are
    * not matched.
    */
   public static int getNxmlLayoutChildIndex(ElementModel element) {
   	Vector children = element.getChildren();
      for (int i = 0; i < children.size(); i++) {
         ElementModel child = (ElementModel)children.elementAt(i);
         if(isLayoutManager(child)) {
            return i;
         }
      }
    return -1;
  }
}
