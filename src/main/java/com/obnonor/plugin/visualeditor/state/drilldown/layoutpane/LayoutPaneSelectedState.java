/*
 * Applies the drill-down selection behaviour only to mouse presses, releases and moves that land
 * inside the drilled-down layout pane's adjusted bounds, and consumes those events. Events outside
 * the pane are ignored and left unconsumed, and no exit call is made here.
 */
package com.obnonor.plugin.visualeditor.state.drilldown.layoutpane;

import com.obnonor.client.component.NPanel;
import com.obnonor.plugin.visualeditor.state.drilldown.DrillDownSelectionState;
import com.obnonor.plugin.visualeditor.statemanager.LayoutPaneStateManager;
import com.obnonor.plugin.visualeditor.statemanager.StateManager;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

public class LayoutPaneSelectedState extends DrillDownSelectionState {
	public LayoutPaneSelectedState(StateManager stateManager) {
		super(stateManager);
	}
	
	public void mousePressed(MouseEvent e) {
		Component c = getLayoutPane();
		Rectangle viewBounds = getAdjustedBounds(c);
		if (viewBounds.contains(getAdjustedMousePoint(e))) {
			super.mousePressed(e);
			e.consume();
		}
	}
	
	public void mouseReleased(MouseEvent e) {
		Component c = getLayoutPane();
		Rectangle viewBounds = getAdjustedBounds(c);
		if (viewBounds.contains(getAdjustedMousePoint(e))) {
			super.mouseReleased(e);
			e.consume();
		}
	}
	
	public boolean mouseMoved(MouseEvent e) {
		Component c = getLayoutPane();
		Rectangle viewBounds = getAdjustedBounds(c);
		if (viewBounds.contains(getAdjustedMousePoint(e))) {
			super.mouseMoved(e);
			e.consume();
		}		
		// Returns false in every case, including when the base handler ran.
		return false;
	}

	protected NPanel getLayoutPane() {
		return getLayoutPaneStateManager().getLayoutPane();
	}
	protected LayoutPaneStateManager getLayoutPaneStateManager() {
		// Casts the shared manager, so a manager of any other type makes every pane lookup throw a
		// ClassCastException.
		return (LayoutPaneStateManager) _stateManager;
	}
}
