/*
 * Multi-selection state used inside a scroll-pane drill-down. Mouse presses and releases go
 * straight to MultiSelectionState, without the bounds check the sibling states apply, and Escape
 * leaves the drill-down.
 */
package com.obnonor.plugin.visualeditor.state.drilldown.scrollpane;

import com.obnonor.client.component.scrollpane.NScrollPane;
import com.obnonor.plugin.visualeditor.state.MultiSelectionState;
import com.obnonor.plugin.visualeditor.statemanager.ScrollPaneStateManager;
import com.obnonor.plugin.visualeditor.statemanager.StateManager;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

public class ScrollPaneMultiSelectedState extends MultiSelectionState {
	public ScrollPaneMultiSelectedState(StateManager stateManager) {
		super(stateManager);
	}
	public void mousePressed(MouseEvent e) {
		super.mousePressed(e);
	}
	public void mouseReleased(MouseEvent e) {
		super.mouseReleased(e);
	}
	protected NScrollPane getScrollPane() {
		return getScrollPaneStateManager().getScrollPane();
	}
	protected ScrollPaneStateManager getScrollPaneStateManager() {
		return (ScrollPaneStateManager)_stateManager;
	}
	/**
	 * Escape calls exitDrillDown and consumes the event before the inherited key handling, which
	 * runs for every key.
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
