/*
 * Drop adapter that, while validating, picks the first contributor that accepts the drop and
 * remembers it. The later performDrop then passes the data, location, operation and target to that
 * same contributor.
 */
package com.obnonor.plugin.common.treeview.dnd;

import com.obnonor.designer.draganddrop.IDragAndDropContributor;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.swt.dnd.TransferData;

public class NxTreeViewDropListener extends ViewerDropAdapter 
{
	private NxTreeViewDnDContributor dndContributors[];
	private boolean useDnDContributor = false;
	private IDragAndDropContributor dndContributor = null;
	
	public NxTreeViewDropListener(Viewer viewer, NxTreeViewDnDContributor dndContributors[]) 
	{
		super(viewer);
		this.dndContributors = dndContributors;
	}

	public boolean performDrop(Object data) 
	{
		if(useDnDContributor && dndContributor != null)
		{
			return dndContributor.performDrop(data, this.getCurrentLocation(), this.getCurrentOperation(), this.getCurrentTarget());		
		}
		
		// No contributor accepted the last validation, so the drop is reported as failed.
		return false;
	}

	public boolean validateDrop(Object target, int op, TransferData data) 
	{
		// Reset on each validation so that a contributor chosen for an earlier hover position is
		// not reused when no contributor accepts the current one.
		useDnDContributor = false;
		dndContributor = null;
		
		for(int i = 0; i < dndContributors.length; i++)
		{
			boolean isOk = dndContributors[i].validateDrop(target, op, data, this.getCurrentLocation(), this.getCurrentOperation(), this.getCurrentTarget());
		
			if(isOk)
			{
				useDnDContributor = true;
				dndContributor = dndContributors[i];
				return isOk;
			}
		}
		
		return false;
	}
}
