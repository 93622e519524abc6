/*
 * Moves a selected component while editing is drilled down into a scroll pane. Drags inside the
 * pane's adjusted bounds go to the inherited MovingState logic and are consumed. A drag that
 * leaves them exits the drill-down and restarts the move in the parent state manager.
 */
package com.obnonor.plugin.visualeditor.state.drilldown.scrollpane;

import com.obnonor.client.component.scrollpane.NScrollPane;
import com.obnonor.plugin.visualeditor.misc.HitTestResult;
import com.obnonor.plugin.visualeditor.state.MovingState;
import com.obnonor.plugin.visualeditor.statemanager.ScrollPaneStateManager;
import com.obnonor.plugin.visualeditor.statemanager.StateManager;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

public class ScrollPaneMovingState extends MovingState {
	public ScrollPaneMovingState(StateManager stateManager) {
		super(stateManager);
		
	}

	public boolean mouseDragged(MouseEvent e) {
		boolean bReturn = true;
		
		Component c = getScrollPane();
		Rectangle viewBounds = getAdjustedBounds(c);
		
		if (viewBounds.contains(e.getPoint())) {
			bReturn = super.mouseDragged(e);
			e.consume();
		}
		else {
			// The start point and current hit object are read before exitDrillDown so
			// changeSelectionStateToMoving in the parent receives them.
			Point pt = getOriginalMousePt();
			HitTestResult htr = getCurrentObject();
			
			getScrollPaneStateManager().exitDrillDown();
			getScrollPaneStateManager().getParentStateManger().changeSelectionStateToMoving(pt, htr);
		}
		return bReturn;
	}
	public boolean componentInDrillDown(Component c) {
		NScrollPane scrollPane = getScrollPane();
		return c == scrollPane;
	}
	public boolean isDrillDownState() {
		return true;
	}
	protected NScrollPane getScrollPane() {
		return getScrollPaneStateManager().getScrollPane();
	}
	protected ScrollPaneStateManager getScrollPaneStateManager() {
		return (ScrollPaneStateManager)_stateManager;
	}
	/**
	 * Escape exits the drill-down and consumes the event, and then the inherited handler still
	 * runs for every key, Escape included.
	 */
	public void keyPressed(KeyEvent e) {
		int keyCode = e.getKeyCode();

		switch(keyCode) {
			case KeyEvent.VK_ESCAPE:
				_stateManager.exitDrillDown();
				e.consume();
				break;
		}
		
		super.keyPressed(e);
	}
}
