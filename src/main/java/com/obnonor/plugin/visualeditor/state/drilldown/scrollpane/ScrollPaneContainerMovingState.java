/*
 * Handles dragging a container while editing is drilled down into one scroll pane. Drags that stay
 * inside the scroll pane's adjusted bounds go to the inherited moving logic. A drag that leaves
 * those bounds ends the drill-down and restarts the move in the parent state manager.
 */
package com.obnonor.plugin.visualeditor.state.drilldown.scrollpane;

import com.obnonor.client.component.scrollpane.NScrollPane;
import com.obnonor.plugin.visualeditor.misc.HitTestResult;
import com.obnonor.plugin.visualeditor.state.ContainerMovingState;
import com.obnonor.plugin.visualeditor.statemanager.ScrollPaneStateManager;
import com.obnonor.plugin.visualeditor.statemanager.StateManager;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

public class ScrollPaneContainerMovingState extends ContainerMovingState {
	public ScrollPaneContainerMovingState(StateManager stateManager) {
		super(stateManager);
		
	}

	public boolean mouseDragged(MouseEvent e) {
		boolean bReturn = true;
		
		Component c = getScrollPane();
		Rectangle viewBounds = getAdjustedBounds(c);
		
		// Rectangle.contains excludes the right and bottom edges: with bounds (10,10,200,100), x
		// from 10 to 209 stays inside, while x 210 hands the move off.
		if (viewBounds.contains(e.getPoint())) {
			bReturn = super.mouseDragged(e);
			e.consume();
		}
		else {
			// These are read before exitDrillDown so the parent receives this drag's start point
			// and hit object.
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
