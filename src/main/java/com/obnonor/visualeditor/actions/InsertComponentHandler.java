/*
 * Strips child attributes that belong to other layouts when a container's layout changes, and pads
 * table rows with new cells so each row has as many cells as its table has columns.
 * adjustLayoutAttributes picks, from the layout name, which of the remove helpers to run. Each
 * helper walks the container's direct children, removes a named attribute only where it is
 * present, and reports each removal through the Designer's fireAttributeChanged. The
 * adjustNumberCells methods count column children, then create the missing cells through the
 * Designer and announce each one with fireElementAdded; the grid-table variant instead clears the
 * table's screen content and redisplays it.
 */
package com.obnonor.visualeditor.actions;

import com.obnonor.common.xml.SchemaParser;
import com.obnonor.visualeditor.element.ElementModel;
import com.obnonor.visualeditor.element.ScreenDuplicator;
import com.obnonor.visualeditor.ui.Designer;

import java.util.Vector;

public class InsertComponentHandler {

   /**
    * Only the direct children of parentElement are touched. Flow, free, box, card and grid layouts
    * drop borderPosition, and box and flow also drop x and y. Border layout drops x and y but
    * keeps borderPosition. Both of these groups refresh the border color through ScreenDuplicator.
    * Every layout then loses flex, name and the grid attributes unless it is the layout those
    * belong to. For example, freeLayout keeps x and y but loses borderPosition, flex, name and the
    * grid set; an unrecognised name gets only those last three removals.
    */
   public static void adjustLayoutAttributes(String parentLayoutName, ElementModel parentElement, Designer designer) {
      SchemaParser schemaParser = designer.getUiSchemaParser();
      if (parentLayoutName.equals("flowLayout") ||
         parentLayoutName.equals("freeLayout") ||
         parentLayoutName.equals("boxLayout") ||
         parentLayoutName.equals("cardLayout") ||
         parentLayoutName.equals("gridLayout")) {
         removeBorderPosition(parentElement, designer);
         ScreenDuplicator.setBorderColor(parentElement.getFileElement(), parentElement.getLocalName(), parentElement.getScreenElement(), schemaParser);
         if (parentLayoutName.equals("boxLayout") ||
            parentLayoutName.equals("flowLayout")) { //BOX and FLOW has no x and y
            removeXY(parentElement, designer);
         }
      } else if (parentLayoutName.equals("borderLayout")) {
         removeXY(parentElement, designer);
         ScreenDuplicator.setBorderColor(parentElement.getFileElement(), parentElement.getLocalName(), parentElement.getScreenElement(), schemaParser);
      }

      if (!parentLayoutName.equals("boxLayout")) {
         removeBoxAttributes(parentElement, designer);
      }
      if (!parentLayoutName.equals("cardLayout")) {
         removeCardAttributes(parentElement, designer);
      }
      if (!parentLayoutName.equals("gridLayout")) {
         removeGridAttributes(parentElement, designer);
      }

   }

   /**
    * Removes the grid placement attributes from each direct child. An attribute is removed and
    * reported only when getAttribute returns non-null, so a second call on the same children fires
    * no events.
    */
   public static void removeGridAttributes(ElementModel parentElement,
         Designer designer) {
      Vector children = parentElement.getChildren();
      for (int i = 0; i < children.size(); i++) {
         ElementModel element = (ElementModel) children.elementAt(i);
         String value;
         value = element.getAttribute("hGrabSpace");
         if (value != null) {
            element.removeAttribute("hGrabSpace");
            designer.fireAttributeChanged(element, "hGrabSpace", null, value);
         }
         value = element.getAttribute("vGrabSpace");
         if (value != null) {
            element.removeAttribute("vGrabSpace");
            designer.fireAttributeChanged(element, "vGrabSpace", null, value);
         }
         value = element.getAttribute("hGrabSpace");
         if (value != null) {
            element.removeAttribute("hGrabSpace");
            designer.fireAttributeChanged(element, "hGrabSpace", null, value);
         }
         value = element.getAttribute("hAlign");
         if (value != null) {
            element.removeAttribute("hAlign");
            designer.fireAttributeChanged(element, "hAlign", null, value);
         }
         value = element.getAttribute("vAlign");
         if (value != null) {
            element.removeAttribute("vAlign");
            designer.fireAttributeChanged(element, "vAlign", null, value);
         }
         value = element.getAttribute("rowSpan");
         if (value != null) {
            element.removeAttribute("rowSpan");
            designer.fireAttributeChanged(element, "rowSpan", null, value);
         }
         value = element.getAttribute("columnSpan");
         if (value != null) {
            element.removeAttribute("columnSpan");
            designer.fireAttributeChanged(element, "columnSpan", null, value);
         }
      }
   }

   /**
    * Clears flex, which survives only under boxLayout, from each direct child.
    */
   public static void removeBoxAttributes(ElementModel parentElement,
         Designer designer) {
      Vector children = parentElement.getChildren();
      for (int i = 0; i < children.size(); i++) {
         ElementModel element = (ElementModel) children.elementAt(i);
         String value = element.getAttribute("flex");
         if (value != null) {
            element.removeAttribute("flex");
            designer.fireAttributeChanged(element, "flex", null, value);
         }
      }
   }

   public static void removeBorderPosition(ElementModel model, Designer designer) {
      Vector children = model.getChildren();
      for (int i = 0; i < children.size(); i++) {
         ElementModel child = (ElementModel) children.elementAt(i);
         String borderPos = child.getAttribute("borderPosition");
         if (borderPos != null) {
            child.removeAttribute("borderPosition");
            designer.fireAttributeChanged(child, "borderPosition", null, borderPos);
         }
      }
   }


   /**
    * adjustLayoutAttributes calls this for every layout except cardLayout, so a child's name
    * attribute is removed whenever its parent is not a card layout.
    */
   public static void removeCardAttributes(ElementModel model, Designer designer) {
      Vector children = model.getChildren();
      for (int i = 0; i < children.size(); i++) {
         ElementModel child = (ElementModel) children.elementAt(i);
         String name = child.getAttribute("name");
         if (name != null) {
            child.removeAttribute("name");
            designer.fireAttributeChanged(child, "name", null, name);
         }
      }
   }

   /**
    * x and y are both read before either is removed, and each is reported on its own, so a child
    * with only one coordinate produces a single event.
    */
   public static void removeXY(ElementModel model, Designer designer) {
      Vector children = model.getChildren();
      for (int i = 0; i < children.size(); i++) {
         ElementModel child = (ElementModel) children.elementAt(i);
         String oldX = child.getAttribute("x");
         String oldY = child.getAttribute("y");
         if (oldX != null) {
            child.removeAttribute("x");
            designer.fireAttributeChanged(child, "x", null, oldX);
         }
         if (oldY != null) {
            child.removeAttribute("y");
            designer.fireAttributeChanged(child, "y", null, oldY);
         }
      }
   }

   /**
    * Counts the column and lockedColumn children once, then brings each top-level row or
    * footerRow, and through recursion their nested rows, up to that count. A maxIndex of -1 means
    * append only; otherwise one cell may first be inserted at that position.
    */
   public static void adjustNumberCellsForTreeTable(ElementModel treeTable, int maxIndex) {
      Designer designer = treeTable.getDesigner();
      int numColumn = 0;
      for (int i = 0; i < treeTable.getChildren().size(); i++) {
         ElementModel element = treeTable.getChildren().elementAt(i);
         if (element.getLocalName().equals("column") || element.getLocalName().equals("lockedColumn")) {
            numColumn++;
         }
      }

      for (int i = 0; i < treeTable.getChildren().size(); i++) {
         ElementModel element = treeTable.getChildren().elementAt(i);
         if (element.getLocalName().equals("row") || element.getLocalName().equals("footerRow")) {
            adjustNumberCellsForTreeTableRow(element, numColumn, designer, maxIndex);
         }
      }
   }

   /**
    * Acts only when given a column element. It climbs the parents to the nearest gridTable and
    * does nothing if there is none; otherwise it empties the table's screen element and redraws it
    * with display.
    */
   public static void adjustNumberCellsForGridTable(ElementModel column, int maxIndex) {
      if (column.getLocalName().equals("column")) {
         ElementModel element = column;
         while (element != null && !element.getLocalName().equals("gridTable")) {
            element = element.getParentElement();
         }
         if (element != null) {
            ElementModel gridTable = element;
            // Updates are frozen around the clear-and-redisplay pair and released afterwards, and
            // the child removal runs while holding the document's DOM synchronization object.
            gridTable.getDesigner().freezeUiUpdates(true);
            synchronized (gridTable.getDesigner().getUiDocument()
                  .getDomSynchronizationObject()) {
               ElementModel.removeAllChildren(gridTable.getScreenElement());
            }
            gridTable.getDesigner().display(gridTable, false);
            gridTable.getDesigner().freezeUiUpdates(false);
         }
      }
   }

   /**
    * Only children named cell are counted, and cells are only ever added, so a row with more cells
    * than columns is left as is. Nested row children are then handled with the same numColumn and
    * maxIndex.
    */
   public static void adjustNumberCellsForTreeTableRow(ElementModel row, int numColumn, Designer designer, int maxIndex) {
      int numCell = 0;
      for (int i = 0; i < row.getChildren().size(); i++) {
         ElementModel element = row.getChildren().elementAt(i);
         if (element.getLocalName().equals("cell")) {
            numCell++;
         }
      }
      if (numCell != numColumn) { //Row and table not same number, adjust
         ElementModel newCell;
         if (numCell < numColumn) {
            String nameSpaceUri = row.getNamespaceUri();
            if (maxIndex != -1) { //insert a cell at the given index
               // The positional insert happens only when maxIndex falls inside the existing cells.
               // Example: with 2 cells, 4 columns and maxIndex 1, a cell is created at index 1,
               // numCell becomes 3, and the loop below appends 4 - 3 = 1 more, giving 4.
               if (numCell > maxIndex) {
                  newCell = null;
                  if (nameSpaceUri != null && nameSpaceUri.trim().length() > 0) {
                     newCell = designer.createElementModel("cell", nameSpaceUri, null, row, maxIndex);
                  } else {
                     newCell = designer.createElementModel("cell", row, maxIndex);
                  }
                  newCell.setAttribute("text", "new tree item");
                  designer.fireElementAdded(newCell, row);
                  numCell++;
               }
            }
            // numCell does not change inside this loop, so the bound stays fixed; each new cell is
            // created at an index equal to the row's current child count.
            for (int i = 0; i < (numColumn - numCell); i++) {
               int index = row.getChildren().size();
               newCell = null;
               if (nameSpaceUri != null && nameSpaceUri.trim().length() > 0) {
                  newCell = designer.createElementModel("cell", nameSpaceUri, null, row, index);
               } else {
                  newCell = designer.createElementModel("cell", row, index);
               }
               newCell.setAttribute("text", "new tree item");
               designer.fireElementAdded(newCell, row);
            }
         }
      }
      //Handle nested rows
      for (int i = 0; i < row.getChildren().size(); i++) {
         ElementModel element = row.getChildren().elementAt(i);
         if (element.getLocalName().equals("row")) {
            adjustNumberCellsForTreeTableRow(element, numColumn, designer, maxIndex);
         }
      }
   }

   /**
    * Unlike the tree-table version, this matches by suffix and ignores case: any child whose local
    * name ends in column counts as a column, and any ending in row is treated as a row, such as
    * lockedColumn or footerRow. Every child of such a row counts as a cell whatever its name, and
    * nested rows are not visited.
    */
   public static void adjustNumberCellsForTable(ElementModel table, int maxIndex) {
      Designer designer = table.getDesigner();
      int numColumn = 0;
      for (int i = 0; i < table.getChildren().size(); i++) {
         ElementModel element = table.getChildren().elementAt(i);
         if (element.getLocalName().toLowerCase().endsWith("column")) {
            numColumn++;
         }
      }

      for (int i = 0; i < table.getChildren().size(); i++) {
         ElementModel row = table.getChildren().elementAt(i);
         if (row.getLocalName().toLowerCase().endsWith("row")) {
            int numCell = 0;

            for (int j = 0; j < row.getChildren().size(); j++) {
               numCell++;
            }

            if (numCell != numColumn) { //Row and table not same number, adjust
               ElementModel newCell;
               String nameSpaceUri = row.getNamespaceUri();
               if (maxIndex != -1) { //insert a cell at the given index
                  // Unlike the tree-table version, numCell is raised before the cell is created;
                  // the remaining cells are appended below until the row matches the columns.
                  if (numCell > maxIndex) {
                     numCell++;
                     newCell = null;
                     if (nameSpaceUri != null && nameSpaceUri.trim().length() > 0) {
                        newCell = designer.createElementModel("cell", nameSpaceUri, null, row, maxIndex);
                     } else {
                        newCell = designer.createElementModel("cell", row, maxIndex);
                     }
                     newCell.setAttribute("text", "Cell");
                     designer.fireElementAdded(newCell, row);
                  }
               }
               // Appends at the row's current child count until the counted cells reach the column
               // count. Example: with 3 columns, a row with 1 child and maxIndex 0, the insert
               // above makes numCell 2, and this loop adds one more.
               for (; numCell < numColumn; numCell++) {
                  newCell = null;
                  if (nameSpaceUri != null && nameSpaceUri.trim().length() > 0) {
                     newCell = designer.createElementModel("cell", nameSpaceUri, null, row, row.getChildren().size());
                  } else {
                     newCell = designer.createElementModel("cell", row, row.getChildren().size());
                  }
                  newCell.setAttribute("text", "Cell");
                  designer.fireElementAdded(newCell, row);
               }
            }
         }
      }
   }
}
