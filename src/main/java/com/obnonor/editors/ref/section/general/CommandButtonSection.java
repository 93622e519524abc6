/*
 * Lists the command bar entries found under the document's "commandbar" element in a table
 * provided by SectionTableBase, and opens a CommandBarDialog to add or edit them. initialize has
 * to run first because it stores the document that addEvent and editEvent give to each new model.
 * Deleting, moving and enabling buttons are all handed to the base class. selectionChanged and
 * serializeFormToDOM do nothing in this section.
 */
package com.obnonor.editors.ref.section.general;

import com.obnonor.common.utils.ObnonorImages;
import com.obnonor.common.xml.XmlParser;
import com.obnonor.editors.ref.dialog.CommandBarDialog;
import com.obnonor.editors.ref.dialog.RefConfDialog;
import com.obnonor.editors.ref.model.CommandBarModel;
import com.obnonor.editors.ref.section.common.SectionTableBase;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CommandButtonSection extends SectionTableBase {

	@Override
	public void initialize(Document doc) {
		this.doc = doc;
		// When the document has no commandbar element, the table panel is built from null instead
		// of a node list.
		NodeList commandbarNodes = null;
		Element commandbarElement = XmlParser.getFirstElementByTagName(doc, "commandbar");
		if (commandbarElement != null) {
			commandbarNodes = commandbarElement.getChildNodes();
		}
		this.createItemTablePanel(commandbarNodes);
		this.updateButtons();
	}

	@Override
	public void editEvent() {
		CommandBarModel model = new CommandBarModel();
		model.setDocument(doc);
		// The model is filled from the selected row before the dialog opens, so the dialog shows
		// the existing values. Cancelling leaves the row alone, because modifyItem runs only on
		// OK.
		super.xmlToModel(model);
		// dialog mode 1: edit
		CommandBarDialog dialog = new CommandBarDialog(Display.getCurrent().getActiveShell(), getProject(), model, RefConfDialog.ACTION_MODE_EDIT);
		if (dialog.open() == Window.OK) {
			super.modifyItem(model);
		}
	}

	@Override
	public void addEvent() {
		CommandBarModel model = new CommandBarModel();
		model.setDocument(doc);
		// dialog mode 0: add
		CommandBarDialog dialog = new CommandBarDialog(Display.getCurrent().getActiveShell(), getProject(), model, RefConfDialog.ACTION_MODE_ADD);
		if (dialog.open() == Window.OK) {
			// A new entry goes under the first application element in document order, inside a
			// container named "commandbar".
			NodeList appList = doc.getElementsByTagName("application");
			Element app = (Element) appList.item(0);
			super.addItem(model, app, "commandbar");
		}
	}

	@Override
	public void selectionChanged(SelectionEvent e) {
	}

	@Override
	public void deleteEvent() {
		super.baseDeleteEvent();
	}

	@Override
	public void moveDownEvent() {
		super.baseUpOrMoveDownEvent(false);
	}

	@Override
	public void moveUpEvent() {
		super.baseUpOrMoveDownEvent(true);
	}

	@Override
	public void serializeFormToDOM(Document doc) {
	}

	@Override
	public void updateButtons() {
		super.baseUpdateButtons();
	}

	@Override
	public void createButtonRightPanel(Composite compoiste) {
		super.baseCreateButtonPanel(compoiste);
	}

	@Override
	protected Image getImage() {
		return ObnonorImages.createImage("icons/designer/category_button.png");
	}

}
