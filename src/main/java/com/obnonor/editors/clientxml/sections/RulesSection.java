/*
 * Edits the match rules of one session-configuration element selected through display. Each table
 * row carries its match element as item data. Add and edit go through RulesDialog and write via
 * ClientConfigurationParser, and moves rebuild the rules container for the current element.
 * Buttons start disabled and are enabled by display only for a non-null element other than the
 * default session configuration, which takes no rules.
 */
package com.obnonor.editors.clientxml.sections;

import com.obnonor.common.xml.ClientConfigurationParser;
import com.obnonor.editors.clientxml.dialog.RulesDialog;
import com.obnonor.editors.core.MoveTableSection;

import java.util.Vector;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TableItem;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class RulesSection extends MoveTableSection {

  private Document _document = null;
  /**
   * Element whose rules are shown. It is set by display and used by add and the move operations.
   */
  private Element _parentElement = null;

  @Override
  protected void moveUp(TableItem selectedItem) {
    // Rebuilds the rules container of the current element through the base rebuildDOM.
    Element elems = ClientConfigurationParser.getConfigurationRules(_document, _parentElement);
    rebuildDOM(elems);
    fireDirtyChange();
  }

  @Override
  protected void moveDown(TableItem selectedItem) {
    Element elems = ClientConfigurationParser.getConfigurationRules(_document, _parentElement);
    rebuildDOM(elems);
    fireDirtyChange();
  }

  /**
   * Always clears the table and disables every button first. A null element leaves the section in
   * that state. The default session configuration gets only updateButtons, an explanatory title
   * and a disabled Add button. Any other element lists its match statements and enables Add.
   */
  public void display(Element matchRules) {

    _parentElement = matchRules;
    _table.removeAll();

    setAllButtonsEnabled(false);

    if (matchRules != null) {
      _document = matchRules.getOwnerDocument();

      if (matchRules.getNodeName().equals("default-session-configuration")) {
        updateButtons();
        _section.setText("Rules are not applied to the default session configuration");
        _addButton.setEnabled(false);
        return;
      }

      Vector matches = ClientConfigurationParser.getConfigurationMatches(_document, _parentElement);

      for (int i = 0; i < matches.size(); i++) {

        Element match_stmt = (Element) matches.get(i);
        TableItem item = new TableItem(_table, SWT.NONE);
        String data = ClientConfigurationParser.getMatchText(match_stmt);
        item.setText(data);
        item.setData(match_stmt);
      }

      _addButton.setEnabled(true);
    }
  }

  @Override
  public void addEvent() {

    RulesDialog dialog = new RulesDialog(Display.getCurrent().getActiveShell());
    if (dialog.open() == Window.OK) {

      Element match_stmt = ClientConfigurationParser.addMatchStatement(_parentElement, dialog.getMatchType(), dialog.getMatchValue());
      TableItem item = new TableItem(_table, SWT.NONE);
      item.setText(dialog.getMatchValue());
      item.setData(match_stmt);
      fireDirtyChange();
    }
  }

  @Override
  public void deleteEvent() {

    // Only the first selected row is removed, together with its element. The editor is marked
    // dirty even when nothing was selected.
    TableItem[] items = _table.getSelection();
    if (items.length != 0) {
      Element elem = (Element) items[0].getData();

      elem.getParentNode().removeChild(elem);
      items[0].dispose();
    }

    fireDirtyChange();
  }

  @Override
  public void editEvent() {
    TableItem[] items = _table.getSelection();
    if (items.length == 0) {
      return;
    }

    // The dialog is prefilled with the selected rule's current text and match type, and on OK both
    // are written back to the same element.
    RulesDialog dialog = new RulesDialog(Display.getCurrent().getActiveShell());
    Element token = (Element) items[0].getData();

    dialog.setMatchValue(ClientConfigurationParser.getMatchText(token));
    dialog.setMatchType(ClientConfigurationParser.getMatchType(token));

    if (dialog.open() == Window.OK) {
      ClientConfigurationParser.setMatchText(token, dialog.getMatchType(), dialog.getMatchValue());
      items[0].setText(dialog.getMatchValue());
      fireDirtyChange();
    }
  }

  @Override
  public void initialize(Document input) {
    // Only stores the document. display later replaces it with the owner document of the element
    // it is given.
    _document = input;
  }

  @Override
  protected void createButtonPanel(Composite parent) {
    // Add stays disabled until display is given an element that accepts rules.
    super.createButtonPanel(parent);
    _addButton.setEnabled(false);
  }

  private void setAllButtonsEnabled(boolean state) {
    _addButton.setEnabled(state);
    _editButton.setEnabled(state);
    _deleteButton.setEnabled(state);
    _moveUpButton.setEnabled(state);
    _moveDownButton.setEnabled(state);
  }
}
