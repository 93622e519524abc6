/*
 * Editor input that wraps one OperationItem. The static openOperationEditor builds it and opens
 * the editor under EDITOR_ID on the active page. Its name and tooltip both come from the item's
 * text. It reports that it does not exist, offers nothing to persist and adapts to nothing.
 */
package com.obnonor.webservice.editors.operation;

import com.obnonor.common.utils.IDEHelper;
import com.obnonor.webservice.WebServicePluginImages;
import com.obnonor.webservice.views.serviceexplorer.datamodel.wsdl.OperationItem;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;

public class WSOperationEditorInput implements IEditorInput {

	/**
	 * Editor ID that openOperationEditor passes to openEditor.
	 */
	public static final String EDITOR_ID = "com.obnonor.webservice.editors.operation.WSOperationEditor";

	private OperationItem _operationItem = null;

  public static void openOperationEditor(OperationItem item) {
    IWorkbenchPage page = IDEHelper.getActivePage();
    WSOperationEditorInput input = new WSOperationEditorInput();
    // The item is set before opening, because the editor reads its operation element from this
    // input.
    input.setOperationItem(item);
    try {
      // The true argument activates the editor once it opens; a failure is only printed.
      page.openEditor(input, EDITOR_ID, true);
    } catch (PartInitException e) {
      e.printStackTrace();
    }
  }  

	public boolean exists() {
		// Returning false keeps this input out of the workbench's recently used list.
		return false;
	}

	public ImageDescriptor getImageDescriptor() {
		return WebServicePluginImages.getDescriptor("com.obnonor.webservice.wsdl_operation_node.gif");
	}

	public String getName() {
		// Requires setOperationItem to have been called, since the item's text is read without a
		// null check.
		return _operationItem.getText();
	}

	public IPersistableElement getPersistable() {
		return null;
	}

	public String getToolTipText() {
		return _operationItem.getText();
	}

	public Object getAdapter(Class adapter) {
		return null;
	}

	public OperationItem getOperationItem() {
		return _operationItem;
	}

	public void setOperationItem(OperationItem item) {
		_operationItem = item;
	}

}
