/*
 * Shows the menu groups and menu items of a DOM Document as an SWT Tree and edits both together:
 * each TreeItem's data holds its DOM Node, so adding, editing, deleting or moving an item changes
 * the tree and the document in one step. addNodes builds the tree from a root element, while
 * addItem, modifyItem, baseDeleteEvent and baseUpOrMoveDownEvent change both sides and then call
 * fireDirtyChange. createSectionBody has to run before any of these, since it creates
 * treeContainer and, through createButtonPanel, the buttons that selection events later enable.
 * Subclasses supply the event handlers and the model actions that convert between elements and
 * model objects.
 */
package com.obnonor.editors.ref.section.common;

import com.obnonor.common.utils.ObnonorImages;
import com.obnonor.common.xml.XmlParser;
import com.obnonor.editors.core.GenericSection;
import com.obnonor.editors.ref.model.MenuModel;
import com.obnonor.editors.ref.util.RefHelp;

import java.util.Iterator;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

@SuppressWarnings("unchecked")
public abstract class SectionViewBase extends GenericSection {

	/**
	 * Type codes used by addItem and returned by getItemType; addItem treats menu type 2 as the
	 * custom menu group, and getItemType returns 2 for any text that is neither kind.
	 */
	protected static final int MENU_ITEM_TYPE_PRIMARY = 0;
	protected static final int MENU_ITEM_TYPE_SECOND = 1;

	protected Button addContainerButton = null;
	protected Button addMenuItemButton = null;
	protected Button editButton = null;
	protected Button deleteButton = null;
	protected Button upButton = null;
	protected Button downButton = null;
	protected Tree treeContainer = null;
	/**
	 * Passed by addItem to RefHelp.checkOrCreateFatherNode when it looks up the element that
	 * receives new nodes.
	 */
	protected Document doc = null;
	/**
	 * Set to the client composite's parent in createSectionBody.
	 */
	protected Composite section = null;

	@Override
	public abstract void initialize(Document doc);

	/**
	 * Left empty; the tree operations write their changes straight into the DOM nodes held as item
	 * data.
	 */
	public void serializeFormToDOM(Document doc) {

	}

	public void setDoc(Document doc) {
		this.doc = doc;
	}

	/**
	 * @param comp: composite holding the buttons
	 */
	protected void baseCreateButtonPanel(Composite comp) {
		// Each create call stores its button in the matching field, which the enable logic in
		// clearButtonsStatus and updateUpDownStatus reads later.
		createAddButton("New...", comp);
		createAddMenuItemButton("New Menu Item...", comp);
		createEditButton("Edit...", comp);
		createDeleteButton("Remove", comp);
		createUpButton("Up", comp);
		createDownButton("Down", comp);
	}

	/**
	 * delete an item in TreeView and clear the node in the Document
	 * which was stored in the TreeItem. 
	 */
	protected void baseDeleteEvent() {
		TreeItem item = getFirstSelectionItem();
		if (item == null) {
			return;
		}
		// Same item as above, read again from the selection; its data must be a Node.
		Node node = (Node) getFirstSelectionItem().getData();
		// detach child nodes
		NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			node.removeChild(children.item(i));
		}
		// remove from parent node
		Node parentNode = node.getParentNode();
		// The parent element is kept in parentNode so it can itself be removed below once no
		// top-level items remain.
		parentNode.removeChild(node);

		// dispose the child tree items
		removeItem(item);

		// get the owning tree
		Tree parent = item.getParent();
		// remove from tree
		item.dispose();
		// remove the parent node once the tree is empty
		if (parent.getItemCount() == 0) {
			// item.getParent() is the Tree, so this counts only top-level items; removing the last
			// group therefore also removes its enclosing element from the grandparent node.
			parent.clearAll(true);
			Node grandParent = parentNode.getParentNode();
			grandParent.removeChild(parentNode);
		}

		fireDirtyChange();
	}

	/**
	 * Disposes every descendant depth-first, each child after its own children, but leaves the
	 * item itself and the DOM untouched; the caller disposes the item.
	 */
	protected void removeItem(TreeItem item) {

		TreeItem[] childItems = item.getItems();
		for (int i = 0; i < childItems.length; i++) {
			TreeItem childItem = childItems[i];
			removeItem(childItem);
			childItem.dispose();
		}

	}

	/**
	 * modify a node in the Document which was stored in the TreeItem
	 */
	protected void modifyItem(IModelAction modelAction) {
		TreeItem item = getFirstSelectionItem();
		if (item == null) {
			return;
		}
		// replaceChild keeps the element's place among its siblings; rebinding the item's data to
		// newElem is required, or later edits, deletes and moves would act on the detached old
		// node.
		Node node = (Node) item.getData();
		Element newElem = modelAction.modelToElement();
		Node parentNode = node.getParentNode();
		parentNode.replaceChild(newElem, node);
		item.setText(modelAction.getItemName());
		item.setData(newElem);

		fireDirtyChange();
	}

	protected void addNodes(Element rootElement) {

		if (rootElement == null) {
			return;
		}
		Vector menuGroups = XmlParser.getElementsByTagName(rootElement, "menuGroup");
		for (Iterator iterator = menuGroups.iterator(); iterator.hasNext();) {
			Element menuGroup = (Element) iterator.next();
			// Guards the cast above: entries that are not elements are skipped.
			if (menuGroup.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			String groupName = menuGroup.getAttribute("name");
			TreeItem tiGroup = new TreeItem(treeContainer, SWT.NONE);
			tiGroup.setText("MenuGroup:" + groupName);
			tiGroup.setData(menuGroup);
			// The group named "customer" gets its own icon and its children are not listed, which
			// matches updateUpDownStatus disabling New Menu Item for it.
			if (groupName.equals("customer")) {
				tiGroup.setImage(ObnonorImages.createImage("icons/rf-custommenu.gif"));
			} else {
				tiGroup.setImage(ObnonorImages.createImage("icons/rf-menugroup.gif"));
				NodeList children = menuGroup.getChildNodes();
				for (int i = 0; i < children.getLength(); i++) {
					Node child = children.item(i);
					if (child.getNodeType() != Node.ELEMENT_NODE) {
						continue;
					}
					TreeItem theItem = new TreeItem(tiGroup, SWT.NONE);
					NamedNodeMap map = child.getAttributes();
					// Each element child must carry a name attribute; getNamedItem returns null
					// when it is missing and this line then throws.
					theItem.setText("Item:" + map.getNamedItem("name").getNodeValue());
					
					theItem.setImage(ObnonorImages.createImage("icons/rf-menuitem.gif"));
					theItem.setData(child);
				}
			}
		}
	}

	/**
	 * local use for judge the tree item type
	 * @param item
	 * @return MENU_ITEM_TYPE_PRIMARY, MENU_ITEM_TYPE_SECOND or 2 otherwise
	 */
	protected int getItemType(TreeItem item) {
		// The type comes from the item's label; "MenuGroup:" is tested first, so a group labelled
		// "MenuGroup:Item:x", which contains both markers, counts as primary.
		int result = 2;
		String itemText = item.getText();
		if (itemText.contains("MenuGroup:")) {
			result = MENU_ITEM_TYPE_PRIMARY;
		} else if (itemText.contains("Item:")) {
			result = MENU_ITEM_TYPE_SECOND;
		}
		return result;
	}

	/**
	 * used when user presses Up/Down button
	 * @param isUp 
	 */
	protected void baseUpOrMoveDownEvent(boolean isUp) {

		// Callers rely on updateUpDownStatus having enabled the button only when the needed
		// neighbour exists; moving the first item up would ask for index -1.
		if (getFirstSelectionItem() == null) {
			return;
		}

		int oldIndex = getSelectedItemIndex();
		TreeItem selectedItem = getFirstSelectionItem();
		if (isUp) {
			// move up
			TreeItem upItem = null;
			TreeItem cloneItem = null;
			if (selectedItem.getParentItem() == null) { // move up with no parent
				// Move up: the selected item is recreated at index k-1, ahead of its upper
				// neighbour, and its node is then moved before that neighbour's node. With A, B, C
				// and C selected (k=2), the tree becomes A, C, B and the DOM puts C before B.
				upItem = treeContainer.getItem(oldIndex - 1);
				cloneItem = createNewTableItem(treeContainer, oldIndex - 1, selectedItem);
			} else { // move up with parent
				TreeItem tParent = selectedItem.getParentItem();
				upItem = tParent.getItem(oldIndex - 1);
				cloneItem = createNewTableItem(tParent, oldIndex - 1, selectedItem);
			}
			insertBeforeTableItem(upItem, cloneItem);
			treeContainer.setSelection(cloneItem);
		} else {
			// move down
			TreeItem cloneItem = null;
			if (selectedItem.getParentItem() == null) {
				// Move down: the next sibling is recreated at index k, ahead of the selected item,
				// and its node is moved before the selected node. With A, B, C and A selected
				// (k=0), the tree becomes B, A, C, and the selection stays on A.
				cloneItem = createNewTableItem(treeContainer, oldIndex, treeContainer.getItem(oldIndex + 1));
			} else {
				cloneItem = createNewTableItem(selectedItem.getParentItem(), oldIndex, selectedItem.getParentItem().getItem(oldIndex + 1));
			}
			insertBeforeTableItem(selectedItem, cloneItem);
			treeContainer.setSelection(selectedItem);
		}

		fireDirtyChange();// mark as dirty

	}

	protected void insertBeforeTableItem(TreeItem oldItem, TreeItem newItem) {
		Node oldNode = (Node) oldItem.getData();
		// DOM insertBefore takes a node that is already in the document out of its old place
		// first, so this moves the node rather than copying it.
		oldNode.getParentNode().insertBefore((Node) newItem.getData(), oldNode);
	}

	/**
	 * Index among the item's siblings, either under its parent item or at the top level; a
	 * selection must exist, since a null item is dereferenced.
	 */
	protected int getSelectedItemIndex() {
		int oldIndex = 0;
		TreeItem selectedItem = getFirstSelectionItem();
		if (selectedItem.getParentItem() != null) {
			oldIndex = selectedItem.getParentItem().indexOf(selectedItem);
		} else {
			oldIndex = treeContainer.indexOf(selectedItem);
		}
		return oldIndex;
	}

	/**
	 * for up/down function only
	 * @param parent
	 * @param index
	 * @param oldItem
	 */
	protected TreeItem createNewTableItem(Object parent, int index, TreeItem oldItem) {
		TreeItem newItem = null;
		if (parent instanceof Tree) {
			newItem = new TreeItem(treeContainer, SWT.NONE, index);
			createTableItem(newItem, oldItem);
		} else {
			newItem = new TreeItem((TreeItem) parent, SWT.NONE, index);
			createTableItem(newItem, oldItem);
		}
		newItem.setText(oldItem.getText());
		newItem.setImage(oldItem.getImage());
		newItem.setData(oldItem.getData());
		oldItem.dispose();

		return newItem;
	}

	private void createTableItem(TreeItem parent, TreeItem oldItem) {

		// Each child is recreated at the same index i and disposed only after its own subtree has
		// been copied.
		TreeItem[] oldChildItems = oldItem.getItems();
		for (int i = 0; i < oldChildItems.length; i++) {
			TreeItem oldChildTItem = oldChildItems[i];

			TreeItem newChildTItem = new TreeItem(parent, SWT.NONE, i);

			newChildTItem.setText(oldChildTItem.getText());
			newChildTItem.setImage(oldChildTItem.getImage());
			newChildTItem.setData(oldChildTItem.getData());

			createTableItem(newChildTItem, oldChildTItem);

			oldChildTItem.dispose();
		}

	}

	protected TreeItem getFirstSelectionItem() {
		TreeItem result = null;
		TreeItem[] items = treeContainer.getSelection();
		// Returns null on an empty tree or an empty selection; the tree is SWT.SINGLE, so element
		// 0 is the whole selection.
		if (treeContainer.getItemCount() != 0 && items.length != 0) {
			result = treeContainer.getSelection()[0];
		}
		return result;
	}

	/**
	 * add one item to the AddToAttribute of the selected item
	 */
	protected void addItem(IModelAction modelAction, Element fatherElement, String addToAttrName) {

		// modelAction must also be a MenuModel, or this cast throws; getMenuType picks the branch
		// below.
		MenuModel modelMenu = (MenuModel) modelAction; // for item type
		Element parentNode = RefHelp.checkOrCreateFatherNode(doc, fatherElement, addToAttrName);

		TreeItem selectedItem = getFirstSelectionItem();

		Element newItem = modelAction.modelToElement();

		TreeItem newTreeItem = null;
		if (selectedItem == null) {
			// With nothing selected, the element is appended to the container element and gets a
			// new last top-level item.
			parentNode.appendChild(newItem);
			newTreeItem = new TreeItem(treeContainer, SWT.NONE);
			if (modelMenu.getMenuType() == MENU_ITEM_TYPE_PRIMARY) {
				newTreeItem.setImage(ObnonorImages.createImage("icons/rf-menugroup.gif"));
			} else if (modelMenu.getMenuType() == 2) {
				newTreeItem.setImage(ObnonorImages.createImage("icons/rf-custommenu.gif"));
			}
			newTreeItem.setText(modelAction.getItemName());
			treeContainer.setSelection(newTreeItem);
		} else {
			// For a group type, a selected child item is swapped for its group, so the new group
			// goes in before that group.
			if (modelMenu.getMenuType() != MENU_ITEM_TYPE_SECOND && selectedItem.getParentItem() != null) {
				selectedItem = selectedItem.getParentItem();
			}
			Node selectedNode = (Node) selectedItem.getData();
			if (modelMenu.getMenuType() == MENU_ITEM_TYPE_SECOND) {
				// A new menu item goes as the last child of a selected group, or just before a
				// selected item at that item's index, both in the DOM and in the tree.
				if (selectedItem.getText().contains("MenuGroup:")) {
					newTreeItem = new TreeItem(selectedItem, SWT.NONE);
					selectedNode.appendChild(newItem);
				} else {
					selectedNode.getParentNode().insertBefore(newItem, selectedNode);
					newTreeItem = new TreeItem(selectedItem.getParentItem(), SWT.NONE, selectedItem.getParentItem().indexOf(selectedItem));
				}
				newTreeItem.setImage(ObnonorImages.createImage("icons/rf-menuitem.gif"));
				newTreeItem.setText(modelAction.getItemName());
			} else if (modelMenu.getMenuType() == MENU_ITEM_TYPE_PRIMARY) {
				// A new primary group is placed before the selected group, at the selected group's
				// index, in both the DOM and the tree.
				selectedNode.getParentNode().insertBefore(newItem, selectedNode);
				newTreeItem = new TreeItem(treeContainer, SWT.NONE, treeContainer.indexOf(selectedItem));
				newTreeItem.setImage(ObnonorImages.createImage("icons/rf-menugroup.gif"));
				newTreeItem.setText(modelAction.getItemName());
				treeContainer.setSelection(newTreeItem);
			} else {
				// Any other type, such as 2, is handled like a primary group but gets the custom
				// menu icon.
				selectedNode.getParentNode().insertBefore(newItem, selectedNode);
				newTreeItem = new TreeItem(treeContainer, SWT.NONE, treeContainer.indexOf(selectedItem));
				newTreeItem.setImage(ObnonorImages.createImage("icons/rf-custommenu.gif"));
				newTreeItem.setText(modelAction.getItemName());
				treeContainer.setSelection(newTreeItem);
			}
		}
		// Every branch binds the new element here, so later edit, delete and move calls can find
		// its node.
		newTreeItem.setData(newItem);

		fireDirtyChange();
	}

	private void clearButtonsStatus() {
		// The null checks allow a subclass to create only some of the buttons; with no selection,
		// only the add-container button stays enabled.
		if (upButton != null) {
			upButton.setEnabled(false);
		}
		if (downButton != null) {
			downButton.setEnabled(false);
		}
		if (editButton != null) {
			editButton.setEnabled(false);
		}
		if (deleteButton != null) {
			deleteButton.setEnabled(false);
		}
		if (addContainerButton != null) {
			addContainerButton.setEnabled(true);
		}
		if (addMenuItemButton != null) {
			addMenuItemButton.setEnabled(false);
		}
	}

	/**
	 * update the tree buttons
	 */
	protected void baseUpdateButtons() {

		TreeItem[] items = treeContainer.getSelection();

		// An empty tree or an empty selection falls back to clearButtonsStatus; otherwise edit and
		// delete are enabled and addContainerButton keeps its earlier state.
		if (treeContainer.getItemCount() == 0 || items.length == 0) {
			clearButtonsStatus();
			return;
		}

		editButton.setEnabled(true);
		deleteButton.setEnabled(true);

		updateUpDownStatus(items[0]);

	}

	/**
	 * update the up/down buttons
	 * 
	 * @param selectedItem
	 */
	protected void updateUpDownStatus(TreeItem selectedItem) {
		String selectedItemText = selectedItem.getText();
		TreeItem parentItem = selectedItem.getParentItem();
		// Up is disabled for the first sibling, Down for the last, and both for an only child; for
		// three top-level groups with index 2 selected, Up is on and Down is off.
		if (parentItem == null) {
			if (treeContainer.getItemCount() == 1) {
				upButton.setEnabled(false);
				downButton.setEnabled(false);
			} else if (treeContainer.indexOf(selectedItem) == 0) {
				upButton.setEnabled(false);
				downButton.setEnabled(true);
			} else if (treeContainer.indexOf(selectedItem) == treeContainer.getItemCount() - 1) {
				upButton.setEnabled(true);
				downButton.setEnabled(false);
			} else {
				upButton.setEnabled(true);
				downButton.setEnabled(true);
			}
		} else {
			if (parentItem.getItemCount() == 1) {
				upButton.setEnabled(false);
				downButton.setEnabled(false);
			} else if (parentItem.indexOf(selectedItem) == 0) {
				upButton.setEnabled(false);
				downButton.setEnabled(true);
			} else if (parentItem.indexOf(selectedItem) == parentItem.getItemCount() - 1) {
				upButton.setEnabled(true);
				downButton.setEnabled(false);
			} else {
				upButton.setEnabled(true);
				downButton.setEnabled(true);
			}
		}

		// The custom group cannot take menu items, because addNodes does not show its children.
		if (selectedItemText.equals("MenuGroup:customer")) {
			addMenuItemButton.setEnabled(false);
		} else {
			addMenuItemButton.setEnabled(true);
		}
	}

	@Override
	public void createSectionBody(Composite client) {
		section = client.getParent();
		client.setLayout(new GridLayout(2, false));
		// _formToolkit comes from GenericSection; the two-column layout puts the tree on the left
		// and the button column on the right.
		_formToolkit.paintBordersFor(client);
		createTreeSection(client);
	}

	protected void createTreeSection(Composite client) {
		// SWT.SINGLE allows at most one selected item, which getFirstSelectionItem and
		// baseUpdateButtons rely on.
		treeContainer = _formToolkit.createTree(client, SWT.FLAT | SWT.FULL_SELECTION | SWT.SINGLE);
		GridData gd = new GridData(GridData.FILL_BOTH);
		treeContainer.setLayoutData(gd);
		treeContainer.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				// Every selection change refreshes the button states through the subclass.
				updateButtons();
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		treeContainer.addMouseListener(new MouseListener() {
			public void mouseDoubleClick(MouseEvent e) {
				// A double-click opens the same edit action as the Edit button.
				editEvent();
			}

			public void mouseDown(MouseEvent e) {
			}

			public void mouseUp(MouseEvent e) {
			}
		});

		Composite composite = _formToolkit.createComposite(client, SWT.FLAT);
		composite.setLayout(new GridLayout(1, false));
		composite.setLayoutData(new GridData(GridData.FILL_VERTICAL | GridData.HORIZONTAL_ALIGN_END));
		// This second layout replaces the first one set above, leaving a single column with no
		// margins.
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		composite.setLayout(layout);

		// create buttons panel
		createButtonPanel(composite);
	}

	/*
	 * init the ModelAttribute before editing, according to current selected tree Item
	 */
	protected void xmlToModel(IModelAction modelAction) {
		TreeItem item = getFirstSelectionItem();
		if (item == null) {
			return;
		}
		// Loads the selected element into the model before editing; the item's data must be an
		// Element.
		modelAction.xmlToModel((Element) item.getData());
	}

	protected void createAddButton(final String label, Composite buttonBar) {
		addContainerButton = createButton(label, buttonBar, new SelectionListener() {

			public void widgetSelected(SelectionEvent e) {
				addContainerEvent();
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
	}

	protected void createAddMenuItemButton(final String label, Composite buttonBar) {
		addMenuItemButton = createButton(label, buttonBar, new SelectionListener() {

			public void widgetSelected(SelectionEvent e) {
				addMenuItemEvent();
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
	}

	protected void createEditButton(final String label, Composite buttonBar) {
		editButton = createButton(label, buttonBar, new SelectionListener() {

			public void widgetSelected(SelectionEvent e) {
				editEvent();
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
	}

	protected void createDeleteButton(final String label, Composite buttonBar) {
		deleteButton = createButton(label, buttonBar, new SelectionListener() {

			public void widgetSelected(SelectionEvent e) {
				deleteEvent();
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
	}

	protected void createUpButton(final String label, Composite buttonBar) {
		upButton = createButton(label, buttonBar, new SelectionListener() {

			public void widgetSelected(SelectionEvent e) {
				// After the move, updateButtons runs again, so Up and Down match the item's new
				// position.
				moveUpEvent();
				updateButtons();
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
	}

	protected void createDownButton(final String label, Composite buttonBar) {
		downButton = createButton(label, buttonBar, new SelectionListener() {

			public void widgetSelected(SelectionEvent e) {
				// Same as Up: the button state is recomputed after the move.
				moveDownEvent();
				updateButtons();
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
	}

	/**
	 * Called by createTreeSection with the button column; baseCreateButtonPanel is the ready-made
	 * fill for it.
	 */
	public abstract void createButtonPanel(Composite buttonBar);

	public abstract void addContainerEvent();

	public abstract void addMenuItemEvent();

	public abstract void editEvent();

	public abstract void deleteEvent();

	public abstract void updateButtons();

	public abstract void moveUpEvent();

	public abstract void moveDownEvent();

}
