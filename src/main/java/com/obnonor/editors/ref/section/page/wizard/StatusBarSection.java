/*
 * Keeps a new page's status panels as rows of the inherited table rather than in the document. Add
 * and edit open a status bar dialog on a fresh model tied to the shared document. On OK, the model
 * is turned into an element stored as the row's data, which the status bar wizard page later
 * collects. Delete and move act on the selected row.
 */
package com.obnonor.editors.ref.section.page.wizard;

import com.obnonor.common.utils.ObnonorImages;
import com.obnonor.editors.ref.dialog.RefConfDialog;
import com.obnonor.editors.ref.dialog.StatusBarDialog;
import com.obnonor.editors.ref.model.StatusBarModel;
import com.obnonor.editors.ref.section.common.IModelAction;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TableItem;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class StatusBarSection extends com.obnonor.editors.ref.section.general.StatusBarSection {

	protected NewPageModel model = null;
	
	public void setModel(NewPageModel model) {
		this.model = model;
	}
	
	public void setDoc(Document doc) {
		this.doc = doc;
	}
	
	public void editEvent() {
		
		StatusBarModel statusBarModel = new StatusBarModel();
		statusBarModel.setDocument(this.doc);
		
		this.xmlToModel(statusBarModel);
		
		// dialog mode 1: edit
		StatusBarDialog dialog = new StatusBarDialog(Display.getCurrent().getActiveShell(), this.model.getProject(), statusBarModel, RefConfDialog.ACTION_MODE_EDIT);

		// 0: confirmed
		if (dialog.open() == Window.OK) {
			this.modifyItem(statusBarModel);
		}
	}

	public void addEvent() {
		StatusBarModel statusBarModel = new StatusBarModel();
		statusBarModel.setDocument(this.doc);
	
		// dialog mode 0: new
		StatusBarDialog dialog = new StatusBarDialog(Display.getCurrent().getActiveShell(), this.model.getProject(), statusBarModel, RefConfDialog.ACTION_MODE_ADD);

		// 0: confirmed
		if (dialog.open() == Window.OK) {

			Element application = (Element) this.doc.getElementsByTagName("application").item(0);
			this.addItem(statusBarModel, application, "statusPanels");
			this.updateButtons();
		}
	}
	
	protected void addItem(IModelAction model, Element tempElement, String containerName) {
		TableItem item = getFirstSelectionItem();
		Element element = model.modelToElement();

		TableItem tableItem;
		// With a row selected, the new row goes before it: for rows A, B, C with B selected at
		// index 1, the new row takes index 1 and B moves to 2. With nothing selected, the new row
		// is appended.
		if (item == null)
			tableItem = new TableItem (tableContainer, SWT.NONE);
		else
			tableItem = new TableItem (tableContainer, SWT.NONE, tableContainer.indexOf(item));
	
		tableItem.setText(model.getItemName());
		tableItem.setImage(ObnonorImages.createImage("icons/newXulToolbar.gif"));
		tableItem.setData(element);
	}
	
	protected void modifyItem(IModelAction model) {
		TableItem item = getFirstSelectionItem();
		// A selection is required here, and the row keeps its place while getting a new label and
		// element.
		Element element = model.modelToElement();
		
		item.setText(model.getItemName());
		item.setData(element);
	}
	
	protected void baseDeleteEvent() {
		TableItem tableItem = this.getFirstSelectionItem();

		// Disposing the row also drops its element from what the wizard page collects at finish.
		tableItem.dispose();
		
	}
	
	protected void baseUpOrMoveDownEvent(boolean isMoveUp) {
		
		int currentIndex = getSelectedItemIndex();
		TableItem tableItem = tableContainer.getItem (currentIndex);
		
		if (isMoveUp) {
			// Moving up selects the item that createNewTableItem returns for the index above the
			// current one.
			TableItem upTableItem = createNewTableItem(currentIndex - 1, tableItem);
			this.tableContainer.setSelection(upTableItem);
		} else {
			this.tableContainer.setSelection(tableItem);
		}

	}
	
}
