/*
 * Keeps the command-bar buttons of a new page as rows of an SWT table, and each row holds, as its
 * data, the DOM element built from a CommandBarModel. addEvent and editEvent build a model on the
 * NewPageModel's document and open a CommandBarDialog in add or edit mode. When the dialog returns
 * OK they insert a row or rewrite the selected one. The up, down and delete handlers reorder or
 * dispose rows. setModel must be called before these events, because each one reads the document
 * and project from that model.
 */
package com.obnonor.editors.ref.section.page.wizard;

import com.obnonor.common.utils.ObnonorImages;
import com.obnonor.editors.ref.dialog.CommandBarDialog;
import com.obnonor.editors.ref.dialog.RefConfDialog;
import com.obnonor.editors.ref.model.CommandBarModel;
import com.obnonor.editors.ref.section.common.IModelAction;
import com.obnonor.editors.ref.section.general.CommandButtonSection;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.w3c.dom.Element;

public class CommandBarSecton extends CommandButtonSection {
	protected NewPageModel model = null;
	
	public void setModel(NewPageModel model) {
		this.model = model;
	}
	
	public Table getCommandItem(){
		return tableContainer;
	}
	
	/**
	 * The model is built on the shared document, so the element it produces belongs to the same
	 * DOM that the page is written into; a cancelled dialog leaves the table untouched.
	 */
	public void addEvent() {
		CommandBarModel model = new CommandBarModel();
		model.setDocument(this.model.getDocument());
		
		// dialog type 0: add
		CommandBarDialog addDg = new CommandBarDialog(Display.getCurrent().getActiveShell(), this.model.getProject(), model, RefConfDialog.ACTION_MODE_ADD);
		if(addDg.open() == Window.OK) {
			addItem(model, "commandbar");
			
			//enable-disable up & down button
			updateButtons();
		}
	}
	
	public void editEvent() {
		CommandBarModel model = new CommandBarModel();
		model.setDocument(this.model.getDocument());
		
		xmlToModel(model);
		// dialog type 1: edit
		CommandBarDialog editDg = new CommandBarDialog(Display.getCurrent().getActiveShell(), this.model.getProject(), model, RefConfDialog.ACTION_MODE_EDIT);
		if(editDg.open() == Window.OK) {
			modifyItem(model);
		}
	}
	
	/**
	 * Builds a new element from the model and replaces the label and data of the first selected
	 * row; the row keeps its place in the table.
	 */
	protected void modifyItem(IModelAction model) {
		TableItem firstSelectionItem = getFirstSelectionItem();
		Element element = model.modelToElement();

		firstSelectionItem.setText(model.getItemName());
		firstSelectionItem.setData(element);
		
	}
	
	protected void baseUpOrMoveDownEvent(boolean isUp) {
		int index = getSelectedItemIndex();

		TableItem item = tableContainer.getItem(index);
		TableItem newItem = null;
		if (isUp) {
			tableContainer.getItem(index - 1);
			newItem = createNewTableItem(index - 1, item);
			tableContainer.setSelection(newItem);
		} else {
			newItem = createNewTableItem(index, tableContainer.getItem(index + 1));
			tableContainer.setSelection(item);
		}
	}
	
	protected void baseDeleteEvent() {
		TableItem firstSelectionItem = getFirstSelectionItem();
		firstSelectionItem.dispose();
	}

	/**
	 * With no selection the new row goes to the end of the table. Otherwise it is inserted at the
	 * selected row's index, which pushes that row down one place. For example, with row 2 selected
	 * the new row becomes row 2 and the old row becomes row 3.
	 */
	protected void addItem(IModelAction model, String tagName) {
		TableItem firstSelectionItem = getFirstSelectionItem();
		Element element = model.modelToElement();
		TableItem newItem = null;
		int index = -1;
		if (firstSelectionItem == null) {
			newItem  = new TableItem(tableContainer,SWT.NONE);
		} else {
			index = tableContainer.indexOf(firstSelectionItem);
			newItem  = new TableItem(tableContainer,SWT.NONE,index);
		}

		newItem.setText(model.getItemName());
		newItem.setImage(ObnonorImages.createImage("icons/newXulToolbar.gif"));
		newItem.setData(element);
	}
}
