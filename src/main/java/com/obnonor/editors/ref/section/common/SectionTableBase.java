/*
 * Shows element children of an XML document as rows of an SWT table, with a
 * New/Edit/Remove/Up/Down button column beside it. Each row's data holds the DOM Node it displays,
 * so every add, replace, delete or move changes the table and the document together and then fires
 * a dirty change. Subclasses supply the event handlers, button-state refresh and initialization,
 * and call the base helpers to do the shared table and DOM work. The doc field that addItem hands
 * to RefHelp is never assigned in this class, so a subclass must set it first.
 */
package com.obnonor.editors.ref.section.common;

import com.obnonor.common.utils.ObnonorImages;
import com.obnonor.editors.core.GenericSection;
import com.obnonor.editors.ref.util.RefHelp;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class SectionTableBase extends GenericSection {
  protected Button newButton = null;

  protected Button editButton = null;

  protected Button removeButton = null;

  protected Button upButton = null;

  protected Button downButton = null;

  protected Document doc = null;

  /**
   * Each row's data is the DOM Node shown in that row; every helper below casts it back to Node or
   * Element.
   */
  protected Table tableContainer = null;

  /**
   * The parent of the body composite, captured in createSectionBody.
   */
  protected Composite section = null;
  
  
  public abstract void addEvent();

  public abstract void editEvent();

  public abstract void deleteEvent();

  public abstract void moveUpEvent();

  public abstract void moveDownEvent();

  public abstract void updateButtons();

  public abstract void createButtonRightPanel(Composite parent);

  public abstract void serializeFormToDOM(Document doc);
  
  @Override
  public abstract void initialize(Document doc);

  public abstract void selectionChanged(SelectionEvent e);
  /**
   * Create the business part. Usually base on the GridLayout.
   */
  @Override
  public void createSectionBody(Composite parent) {
    section = parent.getParent();
    // Two columns: the table in the first, the button panel in the second.
    parent.setLayout(new GridLayout(2, false));
    this._formToolkit.paintBordersFor(parent);
    createTable(parent);
    // The panel is created and laid out before the subclass fills it with buttons.
    createButtonRightPanel(createRightPanel(parent));

  }

  /**
   * Remove, Up and Down refresh button state right after their handler because they change rows or
   * positions; New and Edit leave any refresh to the subclass handler.
   */
  protected void baseCreateButtonPanel(Composite buttonPanel) {

    newButton = createButton("New...", buttonPanel, new SelectionListener() {

      public void widgetSelected(SelectionEvent e) {
        addEvent();
      }

      public void widgetDefaultSelected(SelectionEvent e) {
      }
    });

    editButton = createButton("Edit...", buttonPanel, new SelectionListener() {
      public void widgetSelected(SelectionEvent e) {
        editEvent();
      }

      public void widgetDefaultSelected(SelectionEvent e) {
      }
    });

    removeButton = createButton("Remove", buttonPanel, new SelectionListener() {
      public void widgetSelected(SelectionEvent e) {
        deleteEvent();
        updateButtons();
      }

      public void widgetDefaultSelected(SelectionEvent e) {
      }
    });

    upButton = createButton("Up", buttonPanel, new SelectionListener() {
      public void widgetSelected(SelectionEvent e) {
        moveUpEvent();
        updateButtons();
      }

      public void widgetDefaultSelected(SelectionEvent e) {
      }
    });

    downButton = createButton("Down", buttonPanel, new SelectionListener() {
      public void widgetSelected(SelectionEvent e) {
        moveDownEvent();
        updateButtons();
      }

      public void widgetDefaultSelected(SelectionEvent e) {
      }
    });

  }

  /**
   * With no rows or no selection, only New stays enabled; otherwise Edit and Remove are enabled
   * and the first selected row alone decides Up/Down.
   */
  protected void baseUpdateButtons() {

    TableItem[] tis = this.tableContainer.getSelection();

    if (this.tableContainer.getItemCount() == 0 || tis.length == 0) {
      clearButtonsStatus();
      return;
    }

    // if an item is selected
    editButton.setEnabled(true);
    removeButton.setEnabled(true);
    updateUpDownStatus(tis[0]);

    return;
  }

  /**
   * Needs a selected row with a neighbour in the chosen direction; SWT getItem throws for an index
   * out of range. Moving index 2 up: a copy of row 2 goes in at index 1 and the old row is
   * disposed, then its node is moved before row 1's node. Moving index 2 down: a copy of row 3
   * goes in at index 2, pushing the selected row to 3, then row 3's node is moved before the
   * selected node.
   */
  protected void baseUpOrMoveDownEvent(boolean isUp) {

    int index = getSelectedItemIndex();
    TableItem selectedTi = tableContainer.getItem(index);
    TableItem ti;
    if (isUp) {
      ti = tableContainer.getItem(index - 1);
      TableItem newTi = createNewTableItem(index - 1, selectedTi);
      insertBeforeTableItem(ti, newTi);
      // The selected row was disposed and replaced by the copy, so the selection must move to
      // newTi.
      tableContainer.setSelection(newTi);
    }
    else {
      ti = tableContainer.getItem(index + 1);
      insertBeforeTableItem(selectedTi, createNewTableItem(index, ti));
      tableContainer.setSelection(selectedTi);
    }
    fireDirtyChange();

  }

  /**
   * Loads the selected row's element into the model; a selection is required.
   */
  protected void xmlToModel(IModelAction model) {
    // initialize the data of the current menuNode to menuModel
    model.xmlToModel((Element)getFirstSelectionItem().getData());
  }

  /**
   * Detaches the node from the document before disposing the row, because the node is read from
   * the row's data. A selection is required or the null item is dereferenced.
   */
  protected void baseDeleteEvent() {
    TableItem item = getFirstSelectionItem();
    Node node = (Node) this.getFirstSelectionItem().getData();
    node.getParentNode().removeChild(node);
    item.dispose();
    fireDirtyChange();
  }

  

  /**
   * With nothing selected, the element is appended to the parent returned by RefHelp and the row
   * goes last. With row k selected, the element is inserted before that row's node in the node's
   * own parent, and the new row takes index k, above the selection.
   */
  protected void addItem(IModelAction model, Element section, String tagName) {

    // check the father node, if not exists, create one
    Element father = RefHelp.checkOrCreateFatherNode(this.doc, section, tagName);
    // get the current selected item
    TableItem ti = getFirstSelectionItem();
    // get the xml node of model
    Element curNode = model.modelToElement();
    TableItem newItem = null;

    // if cursor is NULL, then draw a TableItem to the end
    if (ti == null) {
      // draw itemNode to xml doc
      father.appendChild(curNode);
      // draw an item to the table
      newItem = new TableItem(this.tableContainer, SWT.NONE);

    }
    else {
      Node oldNode = (Node) ti.getData();
      Node fatherNode = oldNode.getParentNode();
      // Uses the selected node's actual parent, not father, so the element lands beside its
      // neighbour even when the two differ.
      fatherNode.insertBefore(curNode, oldNode);
      // draw an item to the table
      newItem = new TableItem(this.tableContainer, SWT.NONE, this.tableContainer.indexOf(ti));

    }
    newItem.setText(model.getItemName());
    newItem.setImage(getImage());
    newItem.setData(curNode);
    
    fireDirtyChange();
  }

  /**
   * replaceChild puts the new element at the old one's position, so the order is kept; only text
   * and data change, and the image stays.
   */
  protected void modifyItem(IModelAction model) {
    // get tableItem
    TableItem ti = getFirstSelectionItem();
    Node node = (Node) ti.getData();
    Element curNode = model.modelToElement();
    node.getParentNode().replaceChild(curNode, node);
    ti.setText(model.getItemName());
    ti.setData(curNode);
    fireDirtyChange();
  }

  /**
   * Rebuilds the table from scratch; a null list leaves it empty. Only element nodes become rows,
   * labelled by their "name" attribute, so text and comment children are skipped.
   */
  protected void createItemTablePanel(NodeList items) {
    this.tableContainer.removeAll();
    if (items == null)
      return;

    for (int i = 0; i < items.getLength(); i++) {
      Node currentNode = items.item(i);
      if (currentNode.getNodeType() == Node.ELEMENT_NODE) {
        TableItem newItem = addTableItem(((Element) currentNode).getAttribute("name"), this.tableContainer);
        newItem.setImage(getImage());
        newItem.setData(currentNode);
      }
      // ignore other children node.
    }
  }

  private void createTable(Composite parent) {
    tableContainer = this._formToolkit.createTable(parent, SWT.FLAT | SWT.FULL_SELECTION);
    GridData gd = new GridData(GridData.FILL_BOTH);

    tableContainer.setLayoutData(gd);

    // Both normal and default selection refresh the buttons before notifying the subclass.
    this.tableContainer.addSelectionListener(new SelectionListener() {
      public void widgetSelected(SelectionEvent e) {
        updateButtons();
        selectionChanged(e);
      }

      public void widgetDefaultSelected(SelectionEvent e) {
        updateButtons();
        selectionChanged(e);
      }
    });

    tableContainer.addMouseListener(new MouseListener() {

      // Double-clicking a row runs the same handler as the Edit button.
      public void mouseDoubleClick(MouseEvent e) {
        editEvent();
      }

      public void mouseDown(MouseEvent e) {
      }
      public void mouseUp(MouseEvent e) {
      }
    });

    tableContainer.addKeyListener(new KeyListener() {
      public void keyPressed(KeyEvent e) {
      }

      public void keyReleased(KeyEvent e) {
        // The Delete key acts on release and goes through the same path as the Remove button.
        if (e.keyCode == SWT.DEL) {
          deleteEvent();
          updateButtons();
        }

      }
    });

  }

  private Composite createRightPanel(Composite parent) {

    Composite buttonPanel = this._formToolkit.createComposite(parent, SWT.FLAT);
    buttonPanel.setLayout(new GridLayout(1, false));
    buttonPanel.setLayoutData(new GridData(GridData.FILL_VERTICAL | GridData.HORIZONTAL_ALIGN_END));
    GridLayout gl = new GridLayout();
    gl.marginHeight = 0;
    gl.marginWidth = 0;
    // This second layout replaces the first, leaving one column with zero margins.
    buttonPanel.setLayout(gl);

    return buttonPanel;
  }

  /**
   * New stays enabled so an item can always be added.
   */
  private void clearButtonsStatus() {
    upButton.setEnabled(false);
    downButton.setEnabled(false);
    editButton.setEnabled(false);
    removeButton.setEnabled(false);
    newButton.setEnabled(true);
  }

  /**
   * Examples with three rows: index 0 enables only Down, index 2 only Up, index 1 both; a single
   * row disables both.
   */
  private void updateUpDownStatus(TableItem ti) {
    if (this.tableContainer.getItemCount() == 1) {
      upButton.setEnabled(false);
      downButton.setEnabled(false);
      return;
    }
    int index = this.tableContainer.indexOf(ti);
    // The position is found by index, so rows that share a label still get the right Up/Down
    // state.
    if (index == 0) {
      upButton.setEnabled(false);
      downButton.setEnabled(true);
    }
    else if (index == this.tableContainer.getItemCount() - 1) {
      upButton.setEnabled(true);
      downButton.setEnabled(false);
    }
    else {
      upButton.setEnabled(true);
      downButton.setEnabled(true);
    }
  }

  public Table getTableContainer(){
    return this.tableContainer;
  }
  
  /**
   * Returns null when the table is empty or nothing is selected; callers that dereference the
   * result need a selection.
   */
  protected TableItem getFirstSelectionItem() {
    TableItem ti = null;
    TableItem[] tis = this.tableContainer.getSelection();
    if (this.tableContainer.getItemCount() == 0 || tis.length == 0) {
      return ti;
    }
    else {
      return this.tableContainer.getSelection()[0];
    }
  }
  
  
  /**
   * A selection is required, since SWT indexOf rejects a null item.
   */
  protected int getSelectedItemIndex(){
    return this.tableContainer.indexOf(getFirstSelectionItem());
  }

  /**
   * Moves a row by copying its first-column text, image and data into a new row at index, then
   * disposing the source.
   */
  protected TableItem createNewTableItem(int index, TableItem ti) {

    TableItem newTi = new TableItem(this.tableContainer, SWT.NONE, index);

    newTi.setText(ti.getText());
    newTi.setImage(ti.getImage());
    newTi.setData(ti.getData());
    ti.dispose();

    return newTi;

  }

  /**
   * DOM insertBefore moves a node already in the tree, so this reorders without duplicating;
   * newTi's node ends up under the reference node's parent.
   */
  protected void insertBeforeTableItem(TableItem refernceTi, TableItem newTi) {
    Node currentNode = (Node) newTi.getData();
    Node refernceNode = (Node) refernceTi.getData();
    Node fatherNode = refernceNode.getParentNode();
    fatherNode.insertBefore(currentNode, refernceNode);
  }

  
  protected Image getImage(){
    return  ObnonorImages.createImage("icons/newXulToolbar.gif");
  }

}
