/*
 * Handles a drop onto an element in the visual editor. If the selection holds one tree node whose
 * element is a validator, it opens the popup that sets that validator on the drop target. Raw
 * element models and structural outline objects only print a console message.
 */
package com.obnonor.validator.views.dnd;

import com.obnonor.designer.outline.StructuralContentOutlineObject;
import com.obnonor.designer.views.visualeditor.ISelectionDropHandler;
import com.obnonor.plugin.common.treeview.AbstractNxTreeViewObject;
import com.obnonor.validator.actions.SetValidatorValueNInvokerPopup;
import com.obnonor.validator.views.ValidatorViewContributor;
import com.obnonor.visualeditor.element.ElementModel;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;

public class ValidatorVisualEditorDropHandler implements ISelectionDropHandler{

	public void drop(ElementModel dropTarget, ISelection data) {
		if (data instanceof IStructuredSelection) {
			IStructuredSelection structuredSelection = (IStructuredSelection)data;
			// Anything other than exactly one selected item is ignored.
			if (structuredSelection.size() == 1) {
				Object draggedItem = structuredSelection.getFirstElement();
					
				if (draggedItem instanceof ElementModel)
				    System.out.println("ElementModel is droped");
				else if (draggedItem instanceof AbstractNxTreeViewObject && 
						((AbstractNxTreeViewObject)draggedItem).getElement() != null) {
					AbstractNxTreeViewObject draggedObject = (AbstractNxTreeViewObject)draggedItem;
                    // The popup gets both the dragged node and the target element and runs at
                    // once.
                    if (ValidatorViewContributor.isValidator(draggedObject.getElement())) {
						new SetValidatorValueNInvokerPopup(draggedObject, dropTarget).run();
					}
				} else if (draggedItem instanceof StructuralContentOutlineObject) {
					System.out.println("StructuralContentOutlineObject is droped");
				}
			}
		}
	}
}
