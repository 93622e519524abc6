/*
 * Groups, ungroups and regroups the designer's selected elements, and clears the selection. Groups
 * taken apart by ungroup are kept in the designer's old-groups list. regroup and canRegroup search
 * that list from its most recently added end, and regroup restores one of those groups as both the
 * group and the selection. In every grouping call the first element is passed true and the rest
 * false.
 */
package com.obnonor.visualeditor.actions;

import com.obnonor.visualeditor.element.ElementModel;
import com.obnonor.visualeditor.ui.Designer;
import com.obnonor.visualeditor.utils.Group;

import java.util.HashSet;
import java.util.Vector;

public class SelectionHandler {
   //remember items that allow deselection with double click
   private static final HashSet<String> _deselectWithDoubleClickComponents = new HashSet<String>();
   static {
      _deselectWithDoubleClickComponents.add("textArea");
      _deselectWithDoubleClickComponents.add("textView");
      _deselectWithDoubleClickComponents.add("textField");
      _deselectWithDoubleClickComponents.add("passwordField");
      _deselectWithDoubleClickComponents.add("cell");
   }

   /* Clears the selection; when handleAttributes is set, items that allow
    * deselection with double click are made draggable again.
    */
   private static void deselectAllItems(Vector<ElementModel> v, Designer designer, boolean handleAttributes) {
      for (int i=0; i<v.size(); i++) {
         ElementModel item = v.get(i);

         if (handleAttributes) {
            if (_deselectWithDoubleClickComponents.contains(item.getTagName())) {
               item.getScreenElement().setAttribute("draggable", "true");
               designer.fireAttributeChanged(item, "draggable", "true", "false");
            }
         }
      }
      // The vector is emptied in place and then passed to selectionChanged, so callers sharing it,
      // such as regroup, see it empty afterwards.
      v.removeAllElements();
      designer.selectionChanged(v);
   }
   
   /**
    * Does nothing when two or more selected elements already share one non-null group. Otherwise
    * every selected element joins a new Group in selection order.
    */
   public static void group(Designer designer) {
     Vector<ElementModel> selected = designer.getSelectedElement();
     if(isSameAsLastSelection(selected)) return;
     Group group = new Group();
     Vector v = group.getElements();
      for(int i=0; i < selected.size(); i++) {
        ElementModel element = selected.get(i);
        element.addGroup(group, (i == 0 ? true : false));
        v.addElement(element);
     }
   }

   /**
    * Only the first element's group is recorded, and only if it is not already in the list, so
    * ungrouping the same group twice does not store it twice.
    */
   public static void ungroup(Designer designer) {
     Group oldGroup;
     Vector<ElementModel> selected = designer.getSelectedElement();
      for(int i=0; i < selected.size(); i++) {
         ElementModel element = selected.get(i);
         if(i == 0) {
           oldGroup = element.getGroup();
           Vector oldGroups = designer.getOldGroups();
           if(!oldGroups.contains(oldGroup))
              oldGroups.addElement(oldGroup);
         }
         element.removeGroup((i == 0 ? true : false));
      }
   }

   /**
    * Requires a non-empty selection, since firstElement throws on an empty Vector. The old group
    * containing the first selected element is preferred; otherwise the most recently stored one is
    * used. The selection is then rebuilt from the group's members, and the group leaves the
    * old-groups list.
    */
   public static void regroup(Designer designer) {
     Vector oldGroups = designer.getOldGroups();
     if (oldGroups.size() == 0) return;
     Vector selected = designer.getSelectedElement();
     Group group = isElementInOldGroup((ElementModel)selected.firstElement(), oldGroups);
         if(group == null) {
            group = (Group)oldGroups.lastElement();
         }
     deselectAllItems(selected, designer, true);
         Vector v = group.getElements();
         for(int i = 0; i < v.size(); i++) {
            ElementModel element = (ElementModel)v.get(i);
            element.addGroup(group, (i == 0?true:false));
            selected.addElement(element);
         }
         designer.selectionChanged(v);
         oldGroups.removeElement(group);
   }

   public static Group isElementInOldGroup(ElementModel element, Vector<Group> oldGroups) {
      for(int i=0; i <oldGroups.size(); i++) {
         // Walks from the end so the newest matching group wins: if old groups G1 and G2 both hold
         // the element, G2 is returned.
         Group group = oldGroups.get(oldGroups.size() - i - 1);
         Vector v = group.getElements();
         if(v.contains(element))
            return group;
      }
      return null;
   }

   public static boolean canRegroup(Designer designer, ElementModel model) {
     Vector oldGroups = designer.getOldGroups();
     if(oldGroups.size() == 0) return false;
     if(isElementInOldGroup(model, oldGroups) != null) return true;
      return false;
   }

   private static boolean isSameAsLastSelection(Vector<ElementModel> selected) {
      if(selected.size() < 2) return false;
      Group group1 = selected.firstElement().getGroup();
      if(group1 == null) return false;
      for(int i = 0; i < selected.size(); i++) {
         Group group2 = selected.get(i).getGroup();
         // Any element outside group1, including one with no group, ends the check with false.
         if(!(group1 == group2 && group2 != null)) return false;

      }
      return true;
   }
}
