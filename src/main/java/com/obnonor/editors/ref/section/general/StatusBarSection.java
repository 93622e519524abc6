/*
 * Lists the document's status panels in a table and lets the user add, edit, remove and reorder
 * them. Adding and editing go through StatusBarDialog using a StatusBarModel. initialize keeps the
 * document and fills the table from the children of the "statusPanels" element. New panels go
 * under "statusPanels" of the first "application" element, and serializeFormToDOM writes nothing.
 */
package com.obnonor.editors.ref.section.general;

import com.obnonor.common.utils.ObnonorImages;
import com.obnonor.common.xml.XmlParser;
import com.obnonor.editors.ref.dialog.RefConfDialog;
import com.obnonor.editors.ref.dialog.StatusBarDialog;
import com.obnonor.editors.ref.model.StatusBarModel;
import com.obnonor.editors.ref.section.common.SectionTableBase;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class StatusBarSection extends SectionTableBase {
    @Override
    protected Image getImage() {
        return ObnonorImages.createImage("icons/rf-statusbar.gif");
    }

	@Override
	public void initialize(Document doc) {
		this.doc = doc;
	    
		NodeList list = null;
		Element sbptag = XmlParser.getFirstElementByTagName(doc, "statusPanels");
		if ( null != sbptag ) {
			// DOM child nodes include text nodes such as whitespace as well as elements.
			list = sbptag.getChildNodes();
		}
		// When the document has no "statusPanels" element, list stays null and is passed on
		// unchanged.
		createItemTablePanel( list );

	    updateButtons();
	}
	
    /**
     * Opens the status bar dialog to edit the selected item.
     */
    @Override
    public void editEvent() {
		// The model is bound to the document before xmlToModel fills it, and modifyItem runs only
		// if the dialog closes with OK.
		StatusBarModel item_model = new StatusBarModel();
		item_model.setDocument(this.doc);
		xmlToModel(item_model);
		// dialog mode 1: modify
		StatusBarDialog dialog = new StatusBarDialog(Display.getCurrent().getActiveShell(), getProject(),
				item_model, RefConfDialog.ACTION_MODE_EDIT);
		if ( dialog.open() == IDialogConstants.OK_ID ) {
			modifyItem(item_model);
		}
    }
    
    @Override
    public void addEvent() {
		StatusBarModel item_model = new StatusBarModel();
		item_model.setDocument(this.doc);
		// dialog mode 0: new
		StatusBarDialog dialog = new StatusBarDialog(Display.getCurrent().getActiveShell(), getProject(),
				item_model, RefConfDialog.ACTION_MODE_ADD);
		if ( dialog.open() == IDialogConstants.OK_ID ) {
			// The new panel is added only on OK; cancelling leaves the table and document
			// unchanged.
			addItem(item_model, (Element) this.doc.getElementsByTagName("application").item(0), "statusPanels");
		}
    }
    
	@Override
	public void moveDownEvent() {
		// false moves the selected panel one place down; moveUpEvent passes true.
		baseUpOrMoveDownEvent( false );
	}
    
	@Override
	public void moveUpEvent() {
		baseUpOrMoveDownEvent( true );
	}
	
	@Override
	public void serializeFormToDOM(Document doc) {
	}

	@Override
	public void deleteEvent() {
		baseDeleteEvent();
	}

	@Override
	public void updateButtons() {
		baseUpdateButtons();
	}

	@Override
	public void createButtonRightPanel(Composite parent) {
		baseCreateButtonPanel( parent );
	}
	
	@Override
	public void selectionChanged(SelectionEvent event) {
	}
}
