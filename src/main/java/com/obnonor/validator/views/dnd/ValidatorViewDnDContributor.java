/*
 * Decides whether a dragged validator tree node may be dropped onto a structural outline node, and
 * on drop passes the selection to the visual editor drop handler. validateDrop runs the base
 * checks first, then reads the dragged selection. It accepts only a single validator element
 * dropped on a structural outline object other than itself.
 */
package com.obnonor.validator.views.dnd;

import com.obnonor.designer.outline.ContentOutlineObject;
import com.obnonor.designer.outline.StructuralContentOutlineObject;
import com.obnonor.plugin.common.treeview.AbstractNxTreeViewObject;
import com.obnonor.plugin.common.treeview.dnd.NxTreeViewDnDContributor;
import com.obnonor.validator.views.ValidatorViewContributor;
import com.obnonor.visualeditor.element.ElementModel;

import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.dnd.TransferData;

public class ValidatorViewDnDContributor extends NxTreeViewDnDContributor {

	/**
	 * The target is cast to ContentOutlineObject without a check. Data that is not a
	 * StructuredSelection is not dropped, yet true is returned either way.
	 */
	public boolean performDrop(Object data, final int location, 
			final int operations, final Object target) {		

		if (data instanceof StructuredSelection) {
			StructuredSelection structuredSelection = (StructuredSelection)data;
			new ValidatorVisualEditorDropHandler().drop(((ContentOutlineObject)target)._element, 
					structuredSelection);
		}
		
		return true;		
	}

	public boolean validateDrop(Object target, int operation, 
		TransferData transferType, final int location, final int versionDetected, 
		final Object dropTarget) {
	    
		if ( super.validateDrop(target, operation, transferType, location, versionDetected, dropTarget)) {
			// The local selection is read first. If it is null, the native transfer data is
			// converted instead.
			Object data = LocalSelectionTransfer.getTransfer().getSelection();
			if (data == null)
				data = LocalSelectionTransfer.getTransfer().nativeToJava(transferType);

			if (data instanceof StructuredSelection) {
				StructuredSelection structuredSelection = (StructuredSelection)data;
				// Selections of more than one item are refused.
				if (structuredSelection.size() > 1)
					return false;
				
				if (((StructuredSelection)data).getFirstElement() instanceof AbstractNxTreeViewObject 
				    && ((AbstractNxTreeViewObject)((StructuredSelection)data).getFirstElement()).getElement() != null) {
				    ElementModel handlerModel = ((AbstractNxTreeViewObject)((StructuredSelection)data).getFirstElement()).getElement();
                    // Non-validator elements and targets that are not structural outline objects
                    // fall through to false.
                    if (ValidatorViewContributor.isValidator(handlerModel) && dropTarget instanceof StructuralContentOutlineObject) {
				        return validateDropElementModelToStructuralContentOutlineObject(((StructuralContentOutlineObject)dropTarget)._element, handlerModel);
				    }
				}
            } 
		}
        
        return false;
	}

	/**
	 * Refuses a null target element and an element dropped onto itself. Any other pair is allowed.
	 */
	protected boolean validateDropElementModelToStructuralContentOutlineObject(
            ElementModel dropTarget, ElementModel draggedObject) {
        if (dropTarget == null)
            return false;

        if (draggedObject == dropTarget)
            return false;
        
        return true;
    }
}
