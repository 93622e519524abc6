/*
 * Moves a single selected component within a drilled-down layout pane. When the drag leaves the
 * pane or reaches something outside it, the move exits drill-down and restarts in the parent
 * selection manager. The state manager given to the constructor must be a LayoutPaneStateManager,
 * or the accessor casts fail.
 */
package com.obnonor.plugin.visualeditor.state.drilldown.layoutpane;

import com.obnonor.client.component.NPanel;
import com.obnonor.plugin.visualeditor.misc.HitTestResult;
import com.obnonor.plugin.visualeditor.misc.VisualEditorUtils;
import com.obnonor.plugin.visualeditor.state.MovingState;
import com.obnonor.plugin.visualeditor.statemanager.LayoutPaneStateManager;
import com.obnonor.plugin.visualeditor.statemanager.StateManager;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

public class LayoutPaneMovingState extends MovingState {
	public LayoutPaneMovingState(StateManager stateManager) {
		super(stateManager);
	}
	
	public boolean mouseDragged(MouseEvent e) {
		boolean bReturn = false;
		Component c = getLayoutPane();
		Rectangle viewBounds = getAdjustedBounds(c);
		if (viewBounds.contains(getAdjustedMousePoint(e))) {
			// The hit test is limited to the pane. The drag stays local only when it hits the pane
			// or a descendant that is not itself a drill-down layout pane, and a null hit counts
			// as leaving.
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

		//selection main move state
		Point pt = getOriginalMousePt();
		HitTestResult htr = getCurrentObject();
		getLayoutPaneStateManager().exitDrillDown();
		getLayoutPaneStateManager().getParentStateManger()
			.changeSelectionStateToMoving(pt, htr);
		// The hand-off path always returns false.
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
