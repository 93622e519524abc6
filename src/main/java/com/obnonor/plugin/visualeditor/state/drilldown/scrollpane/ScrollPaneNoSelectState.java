/*
 * No-selection state inside a scroll-pane drill-down. Press, release and move events are passed to
 * DrillDownNoSelectState and consumed only when their point lies inside the pane's adjusted
 * bounds. Escape exits the drill-down.
 */
package com.obnonor.plugin.visualeditor.state.drilldown.scrollpane;

import com.obnonor.client.component.scrollpane.NScrollPane;
import com.obnonor.plugin.visualeditor.state.drilldown.DrillDownNoSelectState;
import com.obnonor.plugin.visualeditor.statemanager.ScrollPaneStateManager;
import com.obnonor.plugin.visualeditor.statemanager.StateManager;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

public class ScrollPaneNoSelectState extends DrillDownNoSelectState {
	public ScrollPaneNoSelectState(StateManager stateManager) {
		super(stateManager);
	}
	public void mousePressed(MouseEvent e) {
		Component c = getScrollPane();
		Rectangle viewBounds = getAdjustedBounds(c);
		
		// Points outside the bounds are neither forwarded nor consumed.
		if (viewBounds.contains(e.getPoint())) {
			super.mousePressed(e);
			e.consume();
		}
	}
	public void mouseReleased(MouseEvent e) {
		Component c = getScrollPane();
		Rectangle viewBounds = getAdjustedBounds(c);
		
		if (viewBounds.contains(e.getPoint())) {
			super.mouseReleased(e);
			e.consume();
		}
	}
	public boolean mouseMoved(MouseEvent e) {
		Component c = getScrollPane();
		Rectangle viewBounds = getAdjustedBounds(c);
		
		if (viewBounds.contains(e.getPoint())) {
			super.mouseMoved(e);
			e.consume();
		}
		// Returns false in both branches; the inherited mouseMoved result is not used.
		return false;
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
