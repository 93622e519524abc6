/*
 * Decides from an element's local name whether text editing is enabled for it: text areas, text
 * views, and the dialog-like elements dialog, messageDialog and window.
 */
package com.obnonor.visualeditor.actions;

import com.obnonor.visualeditor.element.ElementModel;

public class MenuEnableUtil {
    public static boolean canEditText(ElementModel elementModel) {
      if ("textArea".equals(elementModel.getLocalName()) || "textView".equals(elementModel.getLocalName()) ||
          canEditDialog(elementModel)) {
         return true;
      }
      return false;
   }

   private static boolean canEditDialog(ElementModel elementModel) {
      String name = elementModel.getLocalName();
      if ("dialog".equals(name) || "messageDialog".equals(name) ||
          "window".equals(name)) {
         return true;
      } else {
         return false;
      }
   }
}
