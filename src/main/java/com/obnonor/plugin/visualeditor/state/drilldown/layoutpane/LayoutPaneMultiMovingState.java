/*
 * Moves several selected components together inside a drilled-down layout pane, and passes the
 * drag back to the parent manager as a multi-move once it leaves the pane. It uses the same
 * containment test as the single-object move, but on exit it forwards the whole selection along
 * with the origin point.
 */
package com.obnonor.plugin.visualeditor.state.drilldown.layoutpane;

import com.obnonor.client.component.NPanel;
import com.obnonor.plugin.visualeditor.misc.HitTestResult;
import com.obnonor.plugin.visualeditor.misc.VisualEditorUtils;
import com.obnonor.plugin.visualeditor.state.MultiMovingState;
import com.obnonor.plugin.visualeditor.statemanager.LayoutPaneStateManager;
import com.obnonor.plugin.visualeditor.statemanager.StateManager;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Vector;

public class LayoutPaneMultiMovingState extends MultiMovingState {
	public LayoutPaneMultiMovingState(StateManager stateManager) {
		super(stateManager);
	}
	
	public boolean mouseDragged(MouseEvent e) {
		boolean bReturn = false;
		Component c = getLayoutPane();
		Rectangle viewBounds = getAdjustedBounds(c);
		if (viewBounds.contains(getAdjustedMousePoint(e))) {
			// Staying local requires the point to be inside the pane's adjusted bounds and a hit
			// on the pane or on a descendant that is not a drill-down layout pane. Anything else,
			// including a null hit, exits.
			HitTestResult htr = _stateManager.findSelectableComponent(e, c, true);
			if (htr != null) {
				Component selectedComponent = htr.getSelectedComponent();
				if (c == selectedComponent || 
					(!VisualEditorUtils.isDrillDownLayoutPane(getClientPanel(), selectedComponent) &&
					(((Container) c).isAncestorOf(selectedComponent)))) {
					bReturn = super.mouseDragged(e);
					e.consume();
					return bReturn;
				}
			}
		} 

		//selection main multi move state
		Point pt = getOriginalMousePt();
		// The primary hit object and the vector of selected objects are captured before
		// exitDrillDown so the parent manager continues with the same selection.
		HitTestResult htr = getSelectedObject();
		Vector objects = getObjects();
		getLayoutPaneStateManager().exitDrillDown();
		getLayoutPaneStateManager().getParentStateManger().
			changeSelectionStateToMultiMoving(pt, htr, objects);
		return bReturn;
	}
	
	public boolean componentInDrillDown(Component c) {
		NPanel cardPane = getLayoutPane();
		return c == cardPane;
	}

	public boolean isDrillDownState() {
		return true;
	}
	
	protected NPanel getLayoutPane() {
		return getLayoutPaneStateManager().getLayoutPane();
	}
	protected LayoutPaneStateManager getLayoutPaneStateManager() {
		return (LayoutPaneStateManager) _stateManager;
	}
}
