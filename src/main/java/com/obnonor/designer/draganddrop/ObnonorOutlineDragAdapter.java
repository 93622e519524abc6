package com.obnonor.designer.draganddrop;

import com.obnonor.designer.outline.ContentOutlineObject;
import com.obnonor.designer.outline.ExpandedComponentOutlineObject;
import com.obnonor.designer.outline.ExpandedComponentOutlineObjectType;
import com.obnonor.designer.outline.StructuralContentOutlineObject;

import java.util.Vector;

import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Generic drag adapter that allows the Obnonor Content Outline tree to 
 * be dragged outside the tree to other listeners.
 */
public class ObnonorOutlineDragAdapter implements DragSourceListener {

	protected ObnonorOutlineSelectionProvider _selectionProvider;
	
	protected IDragAndDropContributor[] _dndContributors;

	public ObnonorOutlineDragAdapter(ObnonorOutlineSelectionProvider selectionProvider, IDragAndDropContributor[] participants) {
		_selectionProvider = selectionProvider;
		_dndContributors = participants;
	}
	
    public ObnonorOutlineSelectionProvider getObnonorOutlineSelectionProvider() {
    	return _selectionProvider;
	}
	
	/**
	 * Event method called only when a drag gesture over the Obnonor Outline tree has occurred.
	 * @param event the associated drag event.
	 */
	public void dragStart(DragSourceEvent event) {
		// Builds the drag payload from the tree selection; only event entries and structural
		// elements are accepted directly.
		Vector selection = new Vector();

		//get the currently selected items in the tree
		TreeItem[] items = ((Tree) ((DragSource) event.getSource()).getControl()).getSelection();
		
		if (items.length > 0) {
			for (int i = 0; i < items.length; i++) {
				ContentOutlineObject content = (ContentOutlineObject) items[i].getData();
				if (content instanceof ExpandedComponentOutlineObject) {
					if (((ExpandedComponentOutlineObject) content).getType() == ExpandedComponentOutlineObjectType.EVENT) {
						EventItem item = new EventItem(((ExpandedComponentOutlineObject)content).getEventName(), ((ExpandedComponentOutlineObject)content).getTarget(), ((ExpandedComponentOutlineObject)content).getParentElement());
						selection.addElement(item);
					
					} else {
						// Any other expanded entry type stops the scan, and items already
						// collected stay in the selection.
						event.doit = false;
						break;
					}
				} else if (content instanceof StructuralContentOutlineObject) {
					selection.addElement(content._element);
				} else {
					event.doit = false;
					break;
				}
			}
			// Contributors are asked only after a rejection; any contributor returning items
			// re-enables the drag and appends them.
			if (!event.doit) {
				// an item could not be dragged here, so let the contributors handle it
				for (int i=0; i<_dndContributors.length;i++) {
					Vector items2 = _dndContributors[i].dragStart(event);
					if (items2.size() > 0) {
						// the contributor returned at lest one item
						event.doit = true;
						selection.addAll(items2);
					}
				}
			}
			// The selection is stored even when the drag stays cancelled.
			getObnonorOutlineSelectionProvider().setSelection(selection);
			
			LocalSelectionTransfer.getTransfer().setSelection(getObnonorOutlineSelectionProvider().getSelection());
			// Masking with 0xFFFFFFFFL reads the SWT event time as unsigned, so a negative int
			// like -1 becomes 4294967295 rather than a negative long.
			LocalSelectionTransfer.getTransfer().setSelectionSetTime(event.time & 0xFFFFFFFFL);			
		}
	}

	/**
	 * Drag adapter method sets the appropriate drag data transfer type.
	 * @param event
	 */
	public void dragSetData(DragSourceEvent event) {
		event.data = LocalSelectionTransfer.getTransfer().getSelection();
	}

	public void dragFinished(DragSourceEvent event) {
		// Clearing the shared transfer after every drag keeps a later drop from reading a stale
		// selection.
		LocalSelectionTransfer.getTransfer().setSelection(null);
		LocalSelectionTransfer.getTransfer().setSelectionSetTime(0);
	}
}
