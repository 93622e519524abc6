/*
 * Form editor with a single "Operations" page, whose operation model is read from its
 * WSOperationEditorInput. Save does nothing and Save As is not allowed.
 */
package com.obnonor.webservice.editors.operation;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.wst.ws.internal.explorer.platform.wsdl.datamodel.WSDLOperationElement;

public class WSOperationEditor extends FormEditor {

	private WSOperationPage _wsOperationPage = null;

	protected void addPages() {
		try {
			_wsOperationPage = new WSOperationPage(this, "WSOperationPage", "WSOperationPage");
			// The index is set to the current page count before addPage, so it matches the slot
			// addPage fills.
			_wsOperationPage.setIndex(getPageCount());
			addPage(_wsOperationPage);
			// Labels the page that was just added, which is the last one.
			setPageText(getPageCount() - 1, "Operations");
		} catch (PartInitException e) {
			// A failure is only printed, and the editor is then left with no page.
			e.printStackTrace();
		}
	}

	/**
	 * @see org.eclipse.ui.part.EditorPart#doSave(org.eclipse.core.runtime.IProgressMonitor)
	 */
	public void doSave(IProgressMonitor monitor) {
	}

	/**
	 * @see org.eclipse.ui.part.EditorPart#doSaveAs()
	 */
	public void doSaveAs() {
	}

	/**
	 * @see org.eclipse.ui.part.EditorPart#isSaveAsAllowed()
	 */
	public boolean isSaveAsAllowed() {
		return false;
	}

	public WSDLOperationElement getWSDLOperationElement() {
		// Requires the input to be a WSOperationEditorInput; the element is read from the input on
		// every call.
		return ((WSOperationEditorInput) getEditorInput()).getOperationItem().getWSDLOperationElement();
	}

	public WSOperationPage getWSOperationPage() {
		return _wsOperationPage;
	}

}
