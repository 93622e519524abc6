/*
 * Abstract table section acting as the master list for a paired DetailsSection: selecting a row
 * shows the details pane and passes it the row's data, which must be an Element.
 */
package com.obnonor.editors.core;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TableItem;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class DisplaySection extends TableSection {

	protected DetailsSection _detailsSection = null;

	protected Document _document = null;

	public abstract void addEvent();

	public abstract void deleteEvent();

	public void editEvent() {
	}

	public void updateDisplayName(String displayValue) {
		TableItem[] items = _table.getSelection();

		if (items.length == 0)
			return;

		items[0].setText(displayValue);
	}

	public void selectionChanged(SelectionEvent event) {
		// Hides the details pane when nothing is selected; setDetailsSection must have been called
		// before any selection event arrives.
		_detailsSection.setVisible(_table.getSelectionCount() != 0);
		TableItem[] items = _table.getSelection();
		if (items.length > 0)
			_detailsSection.displayElement((Element) items[0].getData());
	}

	public void initialize(Document doc) {
	}

	public DetailsSection getDetailsSection() {
		return _detailsSection;
	}

	public void setDetailsSection(DetailsSection detailSection) {
		_detailsSection = detailSection;
	}

}
