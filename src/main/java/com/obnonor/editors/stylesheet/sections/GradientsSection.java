/*
 * Lists the stylesheet's linear gradients in the inherited table, with each row's data holding the
 * gradient's DOM element, and adds or removes gradients under the document's defs element. The
 * selected row drives three sibling sections: the details section and the gradient stops section
 * receive the selected element, and the preview section redraws it. initialize stores the document
 * and makes sure a defs element exists, so it must run before addEvent or deleteEvent. The stops,
 * preview and stop-details sections are injected by setters and must be set before initialize
 * runs.
 */
package com.obnonor.editors.stylesheet.sections;

import com.obnonor.common.utils.NodeUtil;
import com.obnonor.common.utils.SafeMessageDialog;
import com.obnonor.common.xml.StylesheetParser;
import com.obnonor.editors.core.DisplaySection;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TableItem;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class GradientsSection extends DisplaySection {
	
	private Document _document = null;
	private Element _defsElement = null;
	
	private GradientStopsSection _gradientStopSection = null;
	private PreviewSection _previewSection = null;
	private StopDetailsSection _stopsDetailsSection = null;
	
	/**
	 * Constructor.
	 */
	public GradientsSection() {
		super();
	}
	
	public void addEvent() {
		// The element is built before the name prompt, but it is attached to defs and given an id
		// only when a non-empty name comes back, so a cancelled or empty prompt leaves the DOM
		// untouched.
		Element gradient = StylesheetParser.createGradientElement(_document);
		
		String gradientID = SafeMessageDialog.inputMessage(
				"Obnonor Studio - Gradient Name",
				"Enter the name of the gradient to add to the stylesheet.", null);
		
		if ((gradientID != null) && (gradientID.length() > 0)) {
			_defsElement.appendChild(gradient);
			StylesheetParser.setGradientID(gradient,gradientID);
			StylesheetParser.setGradientHorizontal(gradient,true);
			
			TableItem gradientItem = new TableItem(_table,SWT.NONE);
			gradientItem.setText(gradientID);
			gradientItem.setData(gradient);
			
			// The selection is set first because selectionChanged reads the table selection and
			// ignores its event argument; this loads the new gradient into the other sections.
			_table.setSelection(new TableItem[] {gradientItem});
			
			//now make them able to edit the ID
			selectionChanged(null);
			fireDirtyChange();
		}
	}

	public void selectionChanged(SelectionEvent e) {
		// The details section is shown only while a row is selected. With no selection the other
		// sections are not called here, and updateGradientPreview resets the preview.
		_detailsSection.setVisible(_table.getSelectionCount() != 0);

		TableItem[] items = _table.getSelection();
		if (items.length > 0) {
			_detailsSection.displayElement((Element) items[0].getData());
			
			_gradientStopSection.displayElement((Element) items[0].getData());
		}
		
		updateGradientPreview();
	}

	public void deleteEvent() {
		TableItem[] items = _table.getSelection();

		if (items.length > 0) {
			// Only the first selected row is removed, from both the DOM and the table; the
			// sections are cleared even when nothing was selected.
			Element data = (Element) items[0].getData();
			NodeUtil.niceRemoveChild(_defsElement, data);
			items[0].dispose();
		}

		_detailsSection.displayElement(null);
		_gradientStopSection.displayElement(null);
		
		updateGradientPreview();

		fireDirtyChange();
	}

	public void editEvent() {
	}

	public void initialize(Document d) {
		_document = d;
		
		
		updateButtons();
		_addButton.setText("Add");

		// Clearing first keeps rows from doubling when initialize runs again on the same table.
		_table.removeAll();

		_defsElement = StylesheetParser.getDefsElement(_document);
		if (_defsElement == null) {
			_defsElement = StylesheetParser.addDefsElement(_document);
		}

		NodeList linearGradients = StylesheetParser.getLinearGradients(_document);
		for (int i = 0; i < linearGradients.getLength(); i++) {
			Element lg = (Element) linearGradients.item(i);

			TableItem lgItem = new TableItem(_table,SWT.NONE);

			lgItem.setText(lg.getAttribute("id"));
			lgItem.setData(lg);
		}
		
		_detailsSection.displayElement(null);
		_gradientStopSection.displayElement(null);
		
		_stopsDetailsSection.displayElement(null);
		_previewSection.displayGradient(null);
	}
	
	/**
	 * Reads the selection afresh each time, so StopDetailsSection can call this after any stop
	 * edit; with no selection it passes null, which resets the preview background.
	 */
	public void updateGradientPreview() {
		//now update the preview
		TableItem[] items = _table.getSelection();
		
		Element gradient = null;
		if (items.length > 0) {
			gradient = (Element)items[0].getData();
		}
		
		_previewSection.displayGradient(gradient);
	}

	public void serializeFormToDOM(Document d) {
	}

	/**
	 * @param gradientStopSection The _gradientStopSection to set.
	 */
	public void setGradientStopSection(GradientStopsSection gradientStopSection) {
		_gradientStopSection = gradientStopSection;
	}

	/**
	 * @param previewSection The _previewSection to set.
	 */
	public void setPreviewSection(PreviewSection previewSection) {
		_previewSection = previewSection;
	}

	/**
	 * @param stopsDetailsSection The _stopsDetailsSection to set.
	 */
	public void setStopDetailsSection(StopDetailsSection stopsDetailsSection) {
		_stopsDetailsSection = stopsDetailsSection;
	}
}
