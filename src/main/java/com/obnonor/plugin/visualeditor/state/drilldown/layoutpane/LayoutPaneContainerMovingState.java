/*
 * Keeps a container move inside a drilled-down layout pane while the drag stays within that pane's
 * adjusted bounds, and otherwise hands the gesture back to the parent selection manager as an
 * ordinary move. The layout pane and manager come from the state manager passed to the
 * constructor, which must be a LayoutPaneStateManager.
 */
package com.obnonor.plugin.visualeditor.state.drilldown.layoutpane;

import com.obnonor.client.component.NPanel;
import com.obnonor.plugin.visualeditor.misc.HitTestResult;
import com.obnonor.plugin.visualeditor.state.ContainerMovingState;
import com.obnonor.plugin.visualeditor.statemanager.LayoutPaneStateManager;
import com.obnonor.plugin.visualeditor.statemanager.StateManager;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

public class LayoutPaneContainerMovingState extends ContainerMovingState {
	
	public LayoutPaneContainerMovingState(StateManager stateManager) {
		super(stateManager);
	}
	
	public boolean mouseDragged(MouseEvent e) {
		boolean bReturn = false;
		Component c = getLayoutPane();
		Rectangle viewBounds = getAdjustedBounds(c);
		if (viewBounds.contains(getAdjustedMousePoint(e))) {
			bReturn = super.mouseDragged(e);
			e.consume();
		} else {
			//move state
			Point pt = getOriginalMousePt();
			HitTestResult htr = getCurrentObject();
			getLayoutPaneStateManager().exitDrillDown();
			getLayoutPaneStateManager().getParentStateManger()
				.changeSelectionStateToMoving(pt, htr);
		}
		return bReturn;
	}
	
	public boolean componentInDrillDown(Component c) {
		NPanel cardPane = getLayoutPane();
		return c ==  cardPane;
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
