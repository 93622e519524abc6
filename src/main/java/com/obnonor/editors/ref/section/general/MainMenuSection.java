/*
 * Shows the document's menu groups as a tree and lets the user add groups, customized groups and
 * menu items, and edit, remove and reorder them through MenuDialog. initialize keeps the document,
 * rebuilds the tree from the "menuGroups" element and refreshes the buttons. Each add or edit
 * fills a MenuModel bound to that document and opens the dialog; the model is applied only when
 * the dialog closes with OK. New entries are placed under "menuGroups" of the first "application"
 * element. Which buttons are enabled depends on the selected tree item, as worked out in
 * updateUpDownStatus.
 */
package com.obnonor.editors.ref.section.general;

import com.obnonor.common.xml.XmlParser;
import com.obnonor.editors.ref.dialog.MenuDialog;
import com.obnonor.editors.ref.dialog.RefConfDialog;
import com.obnonor.editors.ref.model.MenuModel;
import com.obnonor.editors.ref.section.common.SectionViewBase;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TreeItem;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class MainMenuSection extends SectionViewBase  {
	protected Button addCustomButton = null;
	
	@Override
	protected void baseCreateButtonPanel(Composite parent) {
		// Buttons are created, and so laid out, in the order of these calls.
		createAddButton("New MenuGroup...", parent);
		createAddMenuItemButton("New Menu Item...", parent);
		createEditButton("Edit...", parent);
		
		// The button is kept in addCustomButton, which updateButtons and updateUpDownStatus
		// dereference, so this panel must be built before either of them runs.
		createAddCustomButton("Customized...", parent);
		
		createDeleteButton("Remove", parent);
		createUpButton("Up", parent);
		createDownButton("Down", parent);
	}

	@Override
	public void moveUpEvent() {
		baseUpOrMoveDownEvent( true );
	}

	@Override
	public void deleteEvent() {
		baseDeleteEvent();
		// Refreshing after removal keeps the buttons in line with whatever is selected now.
		updateButtons();
	}

	@Override
	public void moveDownEvent() {
		baseUpOrMoveDownEvent( false );
	}

	@Override
	public void editEvent() {
		TreeItem item = getFirstSelectionItem();
		if ( null == item ) {
			return;
		}

		// The model carries the document and the selected item's menu type before xmlToModel fills
		// its fields for the dialog.
		MenuModel item_model = new MenuModel();
		item_model.setDocument(this.doc);
		item_model.setMenuType(getItemType(item));
		xmlToModel(item_model);
		// dialog mode 1: modify
		MenuDialog dialog = new MenuDialog(Display.getCurrent().getActiveShell(), getProject(),
				item_model, RefConfDialog.ACTION_MODE_EDIT);
		if ( dialog.open() == IDialogConstants.OK_ID ) {
			// Cancelling the dialog leaves the model unapplied, so the tree and document stay as
			// they were.
			modifyItem(item_model);
		}
	}

	@Override
	public void initialize(Document doc) {
	    this.doc = doc;
	    
		// Clearing first keeps a repeated initialize from showing every group twice.
		treeContainer.removeAll();
		Element bars = XmlParser.getFirstElementByTagName(doc, "menuGroups");
		addNodes( bars );
		updateButtons();
	}

	@Override
	public void serializeFormToDOM(Document doc) {
	}

	@Override
	public void createSectionBody(Composite parent) {
		// Two columns, not of equal width.
		GridLayout layout = new GridLayout( 2, false );
		parent.setLayout(layout);
	    
		this._formToolkit.paintBordersFor(parent);
		
		createTreeSection(parent);
	}

	@Override
	public void updateButtons() {
		this.addCustomButton.setEnabled( true );
		baseUpdateButtons();
	}

	@Override
	protected void updateUpDownStatus( TreeItem _item ) {
		// The item text identifies the entry: text containing "MenuGroup:" marks a group, and
		// exactly "MenuGroup:customer" marks the group that cannot take menu items.
		String name = _item.getText();
		// A tree with a single top-level item cannot reorder that item when it is selected.
		if ( this.treeContainer.getItemCount() == 1 && _item.getParentItem() == null ) {
			this.upButton.setEnabled(false);
			this.downButton.setEnabled(false);
			// A child selected before may have disabled this; the only top-level item can always
			// take a new group next to it.
			this.addContainerButton.setEnabled(true);
			if ( name.equals( "MenuGroup:customer" ) ) {
				this.addMenuItemButton.setEnabled(false);
			} else {
				this.addMenuItemButton.setEnabled(true);
			}
			return;
		}
		TreeItem parent = _item.getParentItem();
		// Top-level item: with three groups, index 0 may only move down, index 2 only up, and
		// index 1 both ways.
		if ( parent == null ) {
			if ( treeContainer.getItemCount() == 1 ) {
				this.upButton.setEnabled(false);
				this.downButton.setEnabled(false);
			} else if ( treeContainer.indexOf( _item ) == 0 ) {
				this.upButton.setEnabled(false);
				this.downButton.setEnabled( true );
			} else if ( treeContainer.indexOf( _item ) == treeContainer.getItemCount() - 1 ) {
				this.upButton.setEnabled( true );
				this.downButton.setEnabled( false );
			} else {
				this.upButton.setEnabled( true );
				this.downButton.setEnabled( true );
			}
		} else { // child item
			// The same rule applies among the parent's children, so an only child cannot move at
			// all.
			if ( parent.getItemCount() == 1 ) {
				this.upButton.setEnabled(false);
				this.downButton.setEnabled(false);
			} else if ( parent.indexOf( _item ) == 0 ) {
				this.upButton.setEnabled(false);
				this.downButton.setEnabled( true );
			} else if ( parent.indexOf( _item ) == parent.getItemCount() - 1 ) {
				this.upButton.setEnabled( true );
				this.downButton.setEnabled( false );
			} else {
				this.upButton.setEnabled( true );
				this.downButton.setEnabled( true );
			}
		}
		if ( name.equals( "MenuGroup:customer" ) ) {
			this.addMenuItemButton.setEnabled(false);
		} else {
			this.addMenuItemButton.setEnabled(true);
		}
		// A selected group allows adding another group or a customized entry; a selected menu item
		// disables both.
		if ( name.contains( "MenuGroup:" ) ) {
			this.addContainerButton.setEnabled(true);
			this.addCustomButton.setEnabled(true);
		} else {
			this.addContainerButton.setEnabled(false);
			this.addCustomButton.setEnabled(false);
		}
	}
	
	public void addCustomEvent() {
        // menu type 2: customized
        this.addContainerEvent(MenuDialog.MENU_TYPE_CUSTOM);
        updateButtons();
	}
	
	@Override
    public void addContainerEvent() {
        // menu type 0: menu group
        this.addContainerEvent(MenuDialog.MENU_TYPE_CONTAINER);
        updateButtons();
    }
	
	/**
	 * Shared by plain and customized group creation; the type tells the dialog what kind of entry
	 * it edits. Cancelling adds nothing.
	 */
	private void addContainerEvent(int type) {
        MenuModel item_model = new MenuModel();
        item_model.setMenuType(type);
        item_model.setDocument( this.doc );
        // dialog mode 0: new
        MenuDialog dialog = new MenuDialog(Display.getCurrent().getActiveShell(), getProject(), item_model, RefConfDialog.ACTION_MODE_ADD);
        if ( dialog.open() == IDialogConstants.OK_ID ) {
        	addItem(item_model, (Element) this.doc.getElementsByTagName("application").item(0), "menuGroups");
        }	    
	}

	@Override
	public void addMenuItemEvent() {
		TreeItem item = getFirstSelectionItem();
		// Adding a menu item needs a selected tree item; with none, no dialog opens.
		if ( null == item ) {
			return;
		}
		MenuModel item_model = new MenuModel();
		// menu type 1: menu item
		item_model.setMenuType(MenuDialog.MENU_TYPE_ITEM);
		item_model.setDocument( this.doc );
		MenuDialog dialog = new MenuDialog(Display.getCurrent().getActiveShell(), getProject(),
				item_model, RefConfDialog.ACTION_MODE_ADD);
		if ( dialog.open() == IDialogConstants.OK_ID ) {
			addItem(item_model, (Element) this.doc.getElementsByTagName("application").item(0), "menuGroups");
		}
	}

	@Override
	public void createButtonPanel(Composite parent) {
		baseCreateButtonPanel(parent);
	}
	
    private void createAddCustomButton( String name, Composite parent ) {
        this.addCustomButton = createButton( name, parent, new SelectionListener() {
            public void widgetDefaultSelected(SelectionEvent event) {
            }

            public void widgetSelected(SelectionEvent event) {
                addCustomEvent();
                // updateButtons runs again here after the refresh already done inside
                // addCustomEvent.
                updateButtons();
            }});
    }
}
