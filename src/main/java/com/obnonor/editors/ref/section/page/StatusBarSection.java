/*
 * Lists the status panels of the selected page, read from the children of its first "statusPanels"
 * element, using the table, buttons and item helpers of SectionTableBase. The page list calls
 * pageSelectionChanged, which hides the section for a null page and otherwise rebuilds the rows
 * for the new page. Adding and editing go through a StatusBarDialog over a StatusBarModel and
 * write back only when the dialog returns OK.
 */
package com.obnonor.editors.ref.section.page;

import com.obnonor.common.utils.ObnonorImages;
import com.obnonor.editors.ref.dialog.RefConfDialog;
import com.obnonor.editors.ref.dialog.StatusBarDialog;
import com.obnonor.editors.ref.model.StatusBarModel;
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

public class StatusBarSection extends SectionTableBase implements IPageSelectionChangedListener{

	/**
	 * Page whose panels are listed; a null selection hides the section but keeps this reference.
	 */
	private Node selectedPageNode;
	@Override
	protected Image getImage(){
		return ObnonorImages.createImage("icons/rf-statusbar.gif");//$NON-NLS-1$
	}
	public void pageSelectionChanged(Node newSelectedPageNode) {
		if(newSelectedPageNode==null){
			this.section.setVisible(false);
		}else{
			this.section.setVisible(true);
			this.selectedPageNode = newSelectedPageNode;
			// Passing null keeps the stored document and only rebuilds the rows.
			initialize(null);
		}

	}
	
	
    /**
     * A null document leaves doc unchanged. The rows are cleared in every case, refilled from the
     * selected page when it has a statusPanels child, and then the button states are refreshed.
     */
    public void initialize(Document newDoc) {
        if (newDoc != null) {
            doc = newDoc;
        }
        tableContainer.removeAll();
       
		addNodes("statusPanels");//$NON-NLS-1$
        updateButtons();

    }
    
	private void addNodes(String pageComponent){
		if(selectedPageNode==null){
			return;
		}
	    Node statusBarElement = RefHelp.getFirstChildNodeByTagName(selectedPageNode, pageComponent);
	    if (statusBarElement == null) return;
		createItemTablePanel(statusBarElement.getChildNodes());
	}


	public void addEvent() {
		StatusBarModel statusBarModel = new StatusBarModel();
		statusBarModel.setDocument(doc);
		StatusBarDialog dialog = new StatusBarDialog(Display.getCurrent()
				.getActiveShell(), getProject(),statusBarModel,RefConfDialog.ACTION_MODE_ADD);
		if (dialog.open() == Window.OK) {
			// The new panel goes to addItem together with the page element and the container tag
			// name.
			addItem(statusBarModel,(Element)selectedPageNode,"statusPanels");//$NON-NLS-1$
		}		
	}


	public void deleteEvent() {
		baseDeleteEvent();
	}


	public void editEvent() {
		StatusBarModel statusBarModel = new StatusBarModel();
		statusBarModel.setDocument(doc);
		// The model is filled from the selected row before the dialog opens in edit mode; on
		// cancel the row is left unchanged.
		xmlToModel(statusBarModel);
		StatusBarDialog dialog = new StatusBarDialog(Display.getCurrent()
				.getActiveShell(), getProject(),statusBarModel,RefConfDialog.ACTION_MODE_EDIT);
		if (dialog.open() == Window.OK) {
			modifyItem(statusBarModel);
		}

	}


	public void moveDownEvent() {
		baseUpOrMoveDownEvent(false);
	}


	public void moveUpEvent() {
		baseUpOrMoveDownEvent(true);

	}

    public void selectionChanged(SelectionEvent event) {
	}

	public void serializeFormToDOM(Document doc) {

		
	}

	public void updateButtons() {
		baseUpdateButtons();
	}


	public void createButtonRightPanel(Composite newButtonPanel) {
		baseCreateButtonPanel(newButtonPanel);

	}


}
