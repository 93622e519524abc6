/*
 * Drag source listener that merges the draggable objects from each contributor into one structured
 * selection. It stores that selection on the shared LocalSelectionTransfer, and dragSetData later
 * returns it as the drag data.
 */
package com.obnonor.plugin.common.treeview.dnd;

import com.obnonor.plugin.common.treeview.AbstractNxTreeViewObject;

import java.util.Vector;

import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;

public class NxTreeViewDragListener implements DragSourceListener 
{
	private NxTreeViewDnDContributor	dndContributors[];

	public NxTreeViewDragListener(NxTreeViewDnDContributor dndContributors[]) 
	{
		super();
		this.dndContributors = dndContributors;
	}

	public void dragFinished(DragSourceEvent event){}

	public void dragSetData(DragSourceEvent event) 
	{
		event.data = LocalSelectionTransfer.getTransfer().getSelection();
	}

	public void dragStart(DragSourceEvent event) 
	{
		Vector<AbstractNxTreeViewObject> allVec = new Vector<AbstractNxTreeViewObject>();
		
		for(int i = 0; i < dndContributors.length; i++)
		{
			Vector<AbstractNxTreeViewObject> vec = dndContributors[i].dragStart(event);
			
			if(vec.size() > 0)
			{
				event.doit = true;
				allVec.addAll(vec);
			}
		}
		
		LocalSelectionTransfer.getTransfer().setSelection(new StructuredSelection(allVec));
		// The event time is an int, and masking it with 0xFFFFFFFFL gives its unsigned long value,
		// so a time above Integer.MAX_VALUE does not turn negative.
		LocalSelectionTransfer.getTransfer().setSelectionSetTime((event.time & 0xFFFFFFFFL));
	}
}
