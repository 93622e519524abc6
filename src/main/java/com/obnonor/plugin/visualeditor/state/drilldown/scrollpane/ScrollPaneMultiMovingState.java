/*
 * Moves several selected components at once while editing is drilled down into a scroll pane.
 * Drags inside the pane's adjusted bounds are handled by MultiMovingState. A drag outside them
 * exits the drill-down and hands the start point, the selected hit object and the object list to
 * the parent manager's multi-moving state.
 */
package com.obnonor.plugin.visualeditor.state.drilldown.scrollpane;

import com.obnonor.client.component.scrollpane.NScrollPane;
import com.obnonor.plugin.visualeditor.misc.HitTestResult;
import com.obnonor.plugin.visualeditor.state.MultiMovingState;
import com.obnonor.plugin.visualeditor.statemanager.ScrollPaneStateManager;
import com.obnonor.plugin.visualeditor.statemanager.StateManager;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Vector;

public class ScrollPaneMultiMovingState extends MultiMovingState {
	public ScrollPaneMultiMovingState(StateManager stateManager) {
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
			// These are captured before exitDrillDown so the parent resumes the same multi-move
			// with the same objects.
			Point pt = getOriginalMousePt();
			HitTestResult htr = getSelectedObject();
			Vector objects = getObjects();

			getScrollPaneStateManager().exitDrillDown();
			getScrollPaneStateManager().getParentStateManger().changeSelectionStateToMultiMoving(pt, htr, objects);
		}
		return bReturn;
	}
	/**
	 * True only for the scroll pane itself, compared by identity; components inside it return
	 * false.
	 */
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
	/**
	 * Requires _stateManager to be a ScrollPaneStateManager, otherwise this cast throws
	 * ClassCastException.
	 */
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
