/*
 * Maintains the table of pre-loaded client archives. Each row carries its DOM element as item
 * data, so table edits can be applied to the document directly. initialize lists every archive
 * element under pre-loaded-in-applet-def, labelled by its url attribute or, failing that, its
 * path. Adding creates a new element from the resource dialog's choices and appends it under the
 * pre-loaded archive container. Deleting detaches the row's element. Moves hand the DOM reordering
 * to the base class's rebuildDOM.
 */
package com.obnonor.editors.clientxml.sections;

import com.obnonor.common.utils.SafeMessageDialog;
import com.obnonor.common.xml.ClientConfigurationParser;
import com.obnonor.common.xml.XmlParser;
import com.obnonor.editors.clientxml.dialog.ResourceDialog;
import com.obnonor.editors.core.MoveTableSection;

import java.io.File;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TableItem;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PreLoadedClasspathSection extends MoveTableSection {

  private Document _document = null;

  @Override
  public void moveUp(TableItem selectedItem) {

    // The DOM side of the move goes through rebuildDOM on the archives' parent element, then the
    // editor is marked dirty.
    rebuildDOM();
    this.fireDirtyChange();
  }

  @Override
  public void moveDown(TableItem selectedItem) {
    rebuildDOM();
    this.fireDirtyChange();
  }

  /**
   * Finds the parent through the first row's element, so it expects at least one row whose data is
   * an element.
   */
  protected void rebuildDOM() {

    Element elems = (Element) _table.getItem(0).getData();
    Element parent = (Element) elems.getParentNode();
    rebuildDOM(parent);
  }

  @Override
  public void addEvent() {
    ResourceDialog dialog = new ResourceDialog(Display.getCurrent().getActiveShell(), getProject());
    dialog.setShowDirectories(false);

    if (dialog.open() == Window.OK) {
      String name = dialog.getResourceLocation();
      // A duplicate location shows an error and adds nothing, leaving both the table and the DOM
      // unchanged.
      if (this.alreadyExists(name)) {

        SafeMessageDialog.errorMessage("Obnonor Studio - Duplicate Enty", "The resource \"" + name + "\" already exists in the table");
        return;
      }

      String attributeTag = dialog.getTagName();
      String attributeName = dialog.getAttributeName();
      String pack200AttributeName = dialog.getAttributeName200();

      String pack200Name = dialog.getResourceLocation200();

      TableItem item = addTableItem(name, _table);
      // create pre-loaded-in-applet
      // if it doesn't exist
      Element ecRoot = ClientConfigurationParser.getOrCreatePreLoadedClientArchive(_document);

      Element e = _document.createElement(attributeTag);
      item.setData(e);

      e.setAttribute(attributeName, name);

      // Keeps only the last path segment for the name attribute. It tries the platform separator
      // first and falls back to "/". For example, with "\" as separator, "lib/ui/core.jar"
      // contains no "\", so the "/" search yields "core.jar".
      int index = name.lastIndexOf(File.separator);
      if (index != -1)
        name = name.substring(index + 1);
      else {
        index = name.lastIndexOf("/");
        if (index != -1)
          name = name.substring(index + 1);
      }

      e.setAttribute("name", name);

      e.removeAttribute("pack200Url");
      e.removeAttribute("pack200Path");

      // The pack200 attribute is written only for a non-blank location, under the attribute name
      // the dialog supplied.
      if (pack200Name != null && pack200Name.trim().length() > 0) {
        e.setAttribute(pack200AttributeName, pack200Name);
      }

      ecRoot.appendChild(e);
      _table.select(_table.getItemCount() - 1);
      updateButtons();

      fireDirtyChange();
    }
  }

  @Override
  public void deleteEvent() {
    // Removes the row before detaching its element. A row without an element leaves only the table
    // and does not mark the editor dirty.
    int index = _table.getSelectionIndex();
    TableItem item = _table.getItem(index);
    Node node = (Node) item.getData();
    _table.remove(index);
    if (node == null) {
      return;
    }

    node.getParentNode().removeChild(node);
    fireDirtyChange();
  }

  @Override
  public void editEvent() {
    // Not implemented
  }

  @Override
  public void initialize(Document input) {
    _document = input;

    _table.removeAll();

    // If the container element is missing, the table stays empty and only the buttons are updated.
    Element ecRoot = XmlParser.getFirstElementByTagName(_document, "pre-loaded-in-applet-def");
    if (ecRoot != null) {
      NodeList list = ecRoot.getElementsByTagName("archive");

      for (int i = 0; i < list.getLength(); i++) {
        Element e = (Element) list.item(i);
        String name = e.getAttribute("url");
        if (name == null || name.length() == 0) {
          name = e.getAttribute("path");
        }
        TableItem item = addTableItem(name, _table);
        item.setData(e);
      }
    }

    this.updateButtons();
  }
}
