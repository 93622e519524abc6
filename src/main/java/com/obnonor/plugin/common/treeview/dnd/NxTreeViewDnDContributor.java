/*
 * Drag-and-drop contributor for tree views. On drag start it collects the selected tree items
 * whose data is a tree view object with a non-null element. It accepts a drop only for a
 * local-selection transfer aimed at a real target. The listeners in this package call it;
 * performDrop does nothing and reports success.
 */
package com.obnonor.plugin.common.treeview.dnd;

import com.obnonor.designer.draganddrop.IDragAndDropContributor;
import com.obnonor.plugin.common.treeview.AbstractNxTreeViewObject;
import com.obnonor.visualeditor.ui.Designer;

import java.util.Vector;

import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class NxTreeViewDnDContributor implements IDragAndDropContributor 
{
	protected Designer _designer;
	
	public Vector<AbstractNxTreeViewObject> dragStart(DragSourceEvent event)
	{
		Vector<AbstractNxTreeViewObject> vec = new Vector<AbstractNxTreeViewObject>();
		
		DragSource ds = (DragSource)event.getSource();
		Tree tree = (Tree)ds.getControl();
		TreeItem[] items = tree.getSelection();
		
		// The drag stays vetoed unless at least one selected item qualifies, so a selection of
		// plain or element-less items gives doit false and an empty vector.
		event.doit = false;

		if (items.length > 0) 
		{
			for (int i = 0; i < items.length; i++) 
			{
				TreeItem item = items[i];
				Object data = item.getData();

				if (data instanceof AbstractNxTreeViewObject) 
				{
					AbstractNxTreeViewObject treeObject = (AbstractNxTreeViewObject) data;
					if(treeObject.getElement() != null)
					{
						vec.add(treeObject);	
						event.doit = true;
					}
				}
			}
			
			return vec;
		}
		
		return vec;
	}

	public Designer getDesigner() 
	{
		return _designer;
	}

	public void setDesigner(Designer designer) 
	{
		_designer = designer;
	}

	public boolean isJavaElementDropHandler() 
	{
		return false;
	}

	public boolean performDrop(Object data, int location, int operation, Object currentTarget) 
	{
		return true;
	}

	public boolean validateDrop(Object target, int operation, TransferData data, int location, int currentOperation, Object currentTarget) 
	{
		if (LocalSelectionTransfer.getTransfer().isSupportedType(data))
		{
			// LOCATION_NONE means the pointer is over no item, so such a drop is refused even when
			// the transfer type is supported.
			if(location != ViewerDropAdapter.LOCATION_NONE && target != null)                    
				return true;
		}
		
		return false;
	}
}
