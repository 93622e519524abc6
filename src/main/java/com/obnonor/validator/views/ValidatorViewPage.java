/*
 * Builds the validator tree page from contributors registered as extensions. The constructor loads
 * the tree contributors and the drag-and-drop contributors for the validator plugin, and points
 * each tree contributor back at this page. createControl then attaches drag support whose listener
 * delegates to those drag-and-drop contributors.
 */
package com.obnonor.validator.views;

import com.obnonor.plugin.common.treeview.NxTreeViewPage;
import com.obnonor.plugin.common.treeview.dnd.NxTreeViewDragListener;

import org.eclipse.gef.dnd.TemplateTransfer;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Composite;

public class ValidatorViewPage extends NxTreeViewPage {

	public static final String VALIDATORVIEW_CONTRIBUTOR_EXTENSION_ID = "com.obnonor.validator.ValidatorViewContributor";
	public static final String VALIDATORVIEW_DND_CONTRIBUTOR_EXTENSION_ID = "com.obnonor.validator.ValidatorViewDnDContributor";

	public ValidatorViewPage() {
		pluginID = "com.obnonor.validator";
		nxTreeViewContributors = loadNxTreeViewContributors(VALIDATORVIEW_CONTRIBUTOR_EXTENSION_ID);
		for (int i = 0; i < nxTreeViewContributors.length; i++) 
			nxTreeViewContributors[i].setNxTreeView(this);
		
		// These must be loaded here, because createControl hands them to the drag listener.
		nxTreeViewDnDContributors = loadOutlineDnDContributors(VALIDATORVIEW_DND_CONTRIBUTOR_EXTENSION_ID);
	}

	public void createControl(Composite parent) {
		super.createControl(parent);
		
		// Items can be dragged as a copy or a move, carried either as a local selection or as a
		// GEF template.
		int ops = DND.DROP_COPY | DND.DROP_MOVE;
	    Transfer[] transfers = new Transfer[] { LocalSelectionTransfer
	        .getTransfer(), TemplateTransfer.getInstance() };
	    
		treeViewer.addDragSupport(ops, transfers, 
				new NxTreeViewDragListener(nxTreeViewDnDContributors));
	}
	
	/**
	 * Selection changes in the tree are ignored.
	 */
	public void selectionChanged(SelectionChangedEvent event) {
	}

}
