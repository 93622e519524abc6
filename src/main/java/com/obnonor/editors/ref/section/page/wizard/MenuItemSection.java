/*
 * Edits the menu groups of a new page as an SWT tree, and each tree item carries its DOM element
 * as data. Top-level items are groups or context entries, and their children are menu items. The
 * add and edit handlers fill a MenuModel, open a MenuDialog and, on OK, place or rewrite tree
 * items. For menu items, addItem also inserts the element into the DOM beside or under the
 * selected node. setModel supplies the project, and the menu-item and edit handlers take the
 * document from the inherited doc field, so both must be set before use.
 */
package com.obnonor.editors.ref.section.page.wizard;

import com.obnonor.common.utils.ObnonorImages;
import com.obnonor.editors.ref.dialog.MenuDialog;
import com.obnonor.editors.ref.dialog.RefConfDialog;
import com.obnonor.editors.ref.model.MenuModel;
import com.obnonor.editors.ref.section.common.IModelAction;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class MenuItemSection extends com.obnonor.editors.ref.section.page.MenuItemSection {
	protected NewPageModel model = null;
	
	public void setModel(NewPageModel model) {
		this.model = model;
	}
	
	public Tree getMenuItem(){
		return treeContainer;
	}

	public void addContainerEvent() {
		MenuModel model = new MenuModel();
		model.setDocument(this.model.getDocument());
		// menu type 0: root node
		model.setMenuType(MenuDialog.MENU_TYPE_CONTAINER);
		MenuDialog addDg = new MenuDialog(Display.getCurrent().getActiveShell(), this.model.getProject(), model, RefConfDialog.ACTION_MODE_ADD);
		if (addDg.open() == Window.OK) {
			addItem(model, (Element)selectedPageNode, "menuGroup");
			updateButtons();
		}
	}	

	public void addMenuItemEvent() {
		MenuModel model = new MenuModel();
		model.setDocument(doc);
		// menu type 1: menu item
		model.setMenuType(MenuDialog.MENU_TYPE_ITEM);

		MenuDialog addDg = new MenuDialog(Display.getCurrent().getActiveShell(), this.model.getProject(), model, RefConfDialog.ACTION_MODE_ADD);
		if (addDg.open() == Window.OK) {
			addItem(model, (Element)selectedPageNode, "menuGroup");
			updateButtons();
		}
	}

	/**
	 * Does nothing without a selection; the selected item's type is set on the model before the
	 * dialog opens in edit mode.
	 */
	public void editEvent() {
		TreeItem firstSelectionItem = getFirstSelectionItem();
		if (firstSelectionItem == null) {
			return;
		}

		MenuModel model = new MenuModel();
		model.setDocument(doc);
		model.setMenuType(getItemType(firstSelectionItem));
		xmlToModel(model);

		MenuDialog editDg = new MenuDialog(Display.getCurrent().getActiveShell(), this.model.getProject(), model, RefConfDialog.ACTION_MODE_EDIT);
		if (editDg.open() == Window.OK) {
			modifyItem(model);
		}
	}
	
	/**
	 * With no selection, a new top-level item is appended and selected. It gets a toolbar image
	 * for container types, a panel image for custom types and no image otherwise, and the DOM is
	 * not touched in this branch.
	 */
	protected void addItem(IModelAction model, Element parentNode, String tagName) {
		MenuModel menuModel = (MenuModel)model;
		TreeItem firstSelectionItem = getFirstSelectionItem();
		Element element = model.modelToElement();
		TreeItem newItem = null;

		if (firstSelectionItem == null) {
			newItem  = new TreeItem(treeContainer,SWT.NONE);
			if (menuModel.getMenuType() == MenuDialog.MENU_TYPE_CONTAINER) {
				//root node
				newItem.setImage(ObnonorImages.createImage("icons/newXulToolbar.gif"));
			} else if(menuModel.getMenuType() == MenuDialog.MENU_TYPE_CUSTOM){
				newItem.setImage(ObnonorImages.createImage("icons/newXulPanelToolbar.gif"));
			} 
			
			newItem.setText(model.getItemName());
			treeContainer.setSelection(newItem);
		} else {
			Node firstNode = (Node)firstSelectionItem.getData();
			// For groups and context entries a selected child is replaced by its parent item, so
			// the new entry lands among the top-level items.
			if (menuModel.getMenuType() != MenuDialog.MENU_TYPE_ITEM && firstSelectionItem.getParentItem() != null) {
				firstSelectionItem = firstSelectionItem.getParentItem();
			}
			if (menuModel.getMenuType() == MenuDialog.MENU_TYPE_ITEM) {
				String itemText = firstSelectionItem.getText();
				// A selection whose label contains "MenuGroup:" takes the new item as its last
				// child, both in the tree and in the DOM. Otherwise the element goes just before
				// the selected node in the DOM, and the tree item takes the selected item's index
				// under the same parent.
				if (itemText.contains("MenuGroup:")) {
					newItem  = new TreeItem(firstSelectionItem,SWT.NONE);
					firstNode.appendChild(element);
				} else {
					firstNode.getParentNode().insertBefore(element, firstNode);
					// A top-level selection that is not a group takes the new item at the top level.
					TreeItem parentItem = firstSelectionItem.getParentItem();
					if (parentItem == null) {
						// For example, with the third top-level item selected (index 2), the new
						// item is created at index 2 and the selected item moves to index 3.
						newItem  = new TreeItem(treeContainer,SWT.NONE, treeContainer.indexOf(firstSelectionItem));
					} else {
						newItem  = new TreeItem(parentItem,SWT.NONE, parentItem.indexOf(firstSelectionItem));
					}
				}
				newItem.setImage(ObnonorImages.createImage("icons/startclient.gif"));
				newItem.setText(model.getItemName());
			} else if (menuModel.getMenuType() == MenuDialog.MENU_TYPE_CONTAINER) {
				//root node
				int index = treeContainer.indexOf(firstSelectionItem);
				newItem  = new TreeItem(treeContainer, SWT.NONE, index);
				newItem.setImage(ObnonorImages.createImage("icons/newXulToolbar.gif"));
				newItem.setText(model.getItemName());
				treeContainer.setSelection(newItem);
			} else {
				//context node
				int index = treeContainer.indexOf(firstSelectionItem);
				newItem  = new TreeItem(treeContainer, SWT.NONE, index);
				newItem.setImage(ObnonorImages.createImage("icons/newXulPanelToolbar.gif"));
				newItem.setText(model.getItemName());
				treeContainer.setSelection(newItem);
			}
		}
		// Every branch stores the element on the new item, and the menu page's performFinish later
		// reads it from there.
		newItem.setData(element);
	}	

	/**
	 * Replaces the selected item's label and element; its child items keep their own elements.
	 */
	protected void modifyItem(IModelAction model) {
		TreeItem firstSelectionItem = getFirstSelectionItem();
		if (firstSelectionItem == null) {
			return;
		}
		
		Element element = model.modelToElement();

		firstSelectionItem.setText(model.getItemName());
		firstSelectionItem.setData(element);
		
	}

	/**
	 * getSelectedItemIndex is applied at the selected item's own level: top-level items are
	 * indexed among the tree's items, and children among their parent's items. Moving up passes
	 * the selected item and the index minus one to createNewTableItem and selects what it returns.
	 * Moving down passes the next sibling and the current index, and keeps the original item
	 * selected.
	 */
	protected void baseUpOrMoveDownEvent(boolean isUp) {
		if (getFirstSelectionItem() == null) {
			return;
		}
		
		int index = getSelectedItemIndex();
		TreeItem item = getFirstSelectionItem();
		TreeItem newItem = null;
		if (isUp) {
			if (item.getParentItem() == null) {
				treeContainer.getItem(index - 1);
				newItem = createNewTableItem(treeContainer, index - 1, item);
			} else {
				TreeItem relativlyItem = item.getParentItem();
				relativlyItem.getItem(index - 1);
				newItem = createNewTableItem(relativlyItem, index - 1, item);
			}
			treeContainer.setSelection(newItem);

		} else {
			if (item.getParentItem() == null) {
				newItem = createNewTableItem(treeContainer, index, treeContainer.getItem(index + 1));
			} else {
				newItem = createNewTableItem(item.getParentItem(), index, item.getParentItem().getItem(index + 1));
			}
			treeContainer.setSelection(item);
		}
	}
	
	protected void baseDeleteEvent() {
		TreeItem firstSelectionItem = getFirstSelectionItem();
		if (firstSelectionItem == null) {
			return;
		}
			
		// removeItem runs before dispose because a disposed SWT item can no longer be read.
		removeItem(firstSelectionItem);
		firstSelectionItem.dispose();
	}
	
}
