/*
 * Lists the children of the selected page's "commandbar" element in a table and lets the user add,
 * edit, remove and reorder them through a command-bar dialog. A page selection calls
 * pageSelectionChanged, which stores the page node and rebuilds the table through initialize and
 * addNodes. The add and edit handlers then work on that stored node and on the document kept by
 * initialize. Table building, deletion, moves and button state are delegated to the base table
 * section.
 */
package com.obnonor.editors.ref.section.page;

import com.obnonor.common.utils.ObnonorImages;
import com.obnonor.editors.ref.dialog.CommandBarDialog;
import com.obnonor.editors.ref.dialog.RefConfDialog;
import com.obnonor.editors.ref.model.CommandBarModel;
import com.obnonor.editors.ref.section.common.SectionTableBase;
import com.obnonor.editors.ref.util.RefHelp;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CommandButtonSection extends SectionTableBase implements
		IPageSelectionChangedListener {

	/**
	 * Set only by a non-null page selection; addNodes does nothing while it is null, and addEvent
	 * casts it to Element.
	 */
	private Node selectedPageNode = null;
	/**
	 * page 被选择时更新显示的内容
	 */
	public void pageSelectionChanged(Node selectedPageNode) {
		// A null selection hides the section but keeps the previous page node and the table rows.
		if (selectedPageNode == null) {
			section.setVisible(false);
		} else {
			section.setVisible(true);
			this.selectedPageNode = selectedPageNode;
			// Passing null keeps the document already stored, so only the table is rebuilt for the
			// new page.
			initialize(null);
		}

	}

	public void initialize(Document doc) {
		if (doc != null) {
			this.doc = doc;
		}
		// The table is cleared first so rebuilding for another page does not append to the old
		// rows.
		tableContainer.removeAll();
		addNodes("commandbar");
		updateButtons();

	}

	/**
	 * Fills the table from the child nodes of the page's first child named groupName; a page
	 * without that child leaves the table empty.
	 */
	private void addNodes(String groupName) {
		if (selectedPageNode == null)
			return;
		Node node = RefHelp.getFirstChildNodeByTagName(selectedPageNode,
				groupName);
		if (node == null)
			return;
		NodeList list = node.getChildNodes();
		this.createItemTablePanel(list);
	}

	public void addEvent() {
		CommandBarModel dialogModel = new CommandBarModel();
		dialogModel.setDocument(doc);
		CommandBarDialog dialog = new CommandBarDialog(Display.getCurrent()
				.getActiveShell(), getProject(), dialogModel, RefConfDialog.ACTION_MODE_ADD);
		// Only on OK is the model written under the page's "commandbar" group; Cancel discards it.
		if (dialog.open() == Window.OK) {
			Element element = (Element) selectedPageNode;
			addItem(dialogModel, element, "commandbar");
		}

	}

	public void editEvent() {
		CommandBarModel dialogModel = new CommandBarModel();
		dialogModel.setDocument(doc);
		// The model is filled from the selected row before the dialog opens, so edit mode shows
		// the current values.
		xmlToModel(dialogModel);
		CommandBarDialog dialog = new CommandBarDialog(Display.getCurrent()
				.getActiveShell(), getProject(), dialogModel, RefConfDialog.ACTION_MODE_EDIT);
		if (dialog.open() == Window.OK) {
			modifyItem(dialogModel);
		}
	}

	public void selectionChanged(SelectionEvent event) {
		
	}

	public void serializeFormToDOM(Document document) {

	}


	public void deleteEvent() {
		this.baseDeleteEvent();		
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
	
	public void createButtonRightPanel(Composite parent) {
		this.baseCreateButtonPanel(parent);		
	}

	protected Image getImage() {
		return ObnonorImages.createImage("icons/designer/category_button.png");
	}

}
