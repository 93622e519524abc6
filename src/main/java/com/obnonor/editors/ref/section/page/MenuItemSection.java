/*
 * Shows the menu groups and menu items of the selected page in a tree and edits them through a
 * menu dialog that runs in container or item mode. pageSelectionChanged stores the page node and
 * rebuilds the tree through initialize. The two add handlers differ only in the menu type they
 * preset, and both insert under the page's "menuGroups" group. Edit takes its mode from the
 * selected tree item, while deletion, moves and button state go to the tree base section.
 */
package com.obnonor.editors.ref.section.page;

import com.obnonor.editors.ref.dialog.MenuDialog;
import com.obnonor.editors.ref.dialog.RefConfDialog;
import com.obnonor.editors.ref.model.MenuModel;
import com.obnonor.editors.ref.section.common.SectionViewBase;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TreeItem;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class MenuItemSection extends SectionViewBase implements IPageSelectionChangedListener{
	/**
	 * Set by a non-null page selection; a null selection hides the section without clearing it.
	 */
	protected Node selectedPageNode = null;
		 
	/**
	 * Button right panel
	 */
	protected void baseCreateButtonPanel(Composite parent) {
		// Overrides the base panel so that two add buttons appear, one for groups and one for
		// items, followed by edit, remove and move buttons.
		this.createAddButton("New MenuGroup...",parent);		
		this.createAddMenuItemButton("New Item...",parent);
		this.createEditButton("Edit...",parent);
		this.createDeleteButton("Remove", parent);
		this.createUpButton("Up", parent);
		this.createDownButton("Down", parent);		
	}

	public void addContainerEvent() {
		MenuModel dialogModel = new MenuModel();
		dialogModel.setDocument(doc);
		// Presetting the type makes the dialog create a group; addMenuItemEvent presets the item
		// type instead and otherwise does the same.
		dialogModel.setMenuType(MenuDialog.MENU_TYPE_CONTAINER);
		MenuDialog dialog = new MenuDialog(Display.getCurrent().getActiveShell(),this.getProject(),dialogModel,RefConfDialog.ACTION_MODE_ADD);
		if (dialog.open() == Window.OK) {
			Element element = (Element)selectedPageNode;
			addItem(dialogModel,element, "menuGroups");
		}			
	}

	public void addMenuItemEvent() {
		MenuModel dialogModel = new MenuModel();
		dialogModel.setDocument(doc);
		dialogModel.setMenuType(MenuDialog.MENU_TYPE_ITEM);
		MenuDialog dialog = new MenuDialog(Display.getCurrent().getActiveShell(),this.getProject(),dialogModel,RefConfDialog.ACTION_MODE_ADD);
		if (dialog.open() == Window.OK) {
			Element element = (Element)selectedPageNode;
			addItem(dialogModel,element, "menuGroups");
		}
	}

	public void deleteEvent() {
		this.baseDeleteEvent();
	}

	public void editEvent() {
		// Nothing is edited without a selected tree item, and that item's type decides whether the
		// dialog opens in group or item mode.
		TreeItem item = getFirstSelectionItem();
		if (item == null) {
			return;
		}
		MenuModel dialogModel = new MenuModel();
		dialogModel.setDocument(doc);		
		dialogModel.setMenuType(this.getItemType(item));
		// Filling the model from the selected node before opening shows the current values in edit
		// mode.
		xmlToModel(dialogModel);
		MenuDialog dialog = new MenuDialog(Display.getCurrent().getActiveShell(),this.getProject(),dialogModel,RefConfDialog.ACTION_MODE_EDIT);
		if (dialog.open() == Window.OK) {
			modifyItem(dialogModel);
		}
	}


	public void initialize(Document doc) {
		if (doc != null) {
			this.doc = doc;
		}
		// Clearing first keeps rows from an earlier page out of the rebuilt tree; the cast assumes
		// the selected page node is an Element.
		treeContainer.removeAll(); 		
		addNodes((Element)selectedPageNode);
		updateButtons();
	}

	public void moveDownEvent() {
		this.baseUpOrMoveDownEvent(false);		
	}

	public void moveUpEvent() {
		this.baseUpOrMoveDownEvent(true);		
	}

	public void updateButtons() {
		this.baseUpdateButtons();
		
	}

	public void pageSelectionChanged(Node selectedPageNode) {
		if (selectedPageNode == null) {
			this.section.setVisible(false);
		} else {
			section.setVisible(true);
			this.selectedPageNode = selectedPageNode;
			// Passing null keeps the stored document and rebuilds the tree for the newly selected
			// page.
			this.initialize(null);	
			this.updateButtons();
		}
	}

	/**
	 * Delegates to the overridden baseCreateButtonPanel above, so the two add buttons are
	 * included.
	 */
	public void createButtonPanel(Composite parent) {
		this.baseCreateButtonPanel(parent);
	}
}
