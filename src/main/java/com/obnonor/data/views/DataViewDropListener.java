/*
 * Drop adapter for the data view. It asks each contributor, in array order, whether it can take
 * the drop, remembers the first that agrees and passes the later drop to that contributor alone.
 */
package com.obnonor.data.views;

import com.obnonor.designer.draganddrop.IDragAndDropContributor;
import com.obnonor.plugin.common.treeview.dnd.NxTreeViewDnDContributor;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.swt.dnd.TransferData;

/**
 * A drop listener delegate to registered contributors
 * for the page.
 */
public class DataViewDropListener extends ViewerDropAdapter {

	private NxTreeViewDnDContributor[] dndContributors;
	private boolean useDnDContributor = false;
	private IDragAndDropContributor dndContributor = null;
	
	/**
	 * Constructor for DropListener.
	 * @param viewer
	 */
	public DataViewDropListener(Viewer viewer, NxTreeViewDnDContributor[] contributors) {
		super(viewer);
		this.dndContributors =contributors;
	}
	
	public boolean validateDrop(Object target, int operation, TransferData transferData) {
		boolean valid = false;
		// State is reset on every check, so a contributor chosen while hovering over an earlier
		// target is not reused.
		useDnDContributor = false;
		dndContributor = null;
		for (int i=0; i<dndContributors.length; i++) {
			
			valid = dndContributors[i].validateDrop(target, operation, transferData, getCurrentLocation(), getCurrentOperation(), getCurrentTarget());
			if (valid) {
				useDnDContributor = true;
				dndContributor = dndContributors[i];
				break;
			}
		}	
		
		return valid;
	}

public boolean performDrop(Object data) {
		
		// Without an accepting contributor from the last validateDrop, the drop is refused.
		if (useDnDContributor && dndContributor != null) {
			return dndContributor.performDrop(data, getCurrentLocation(), getCurrentOperation(), getCurrentTarget());
		} else {
			return false;
		}
	}
	

}
