// Missing class of the first commit (created by LayoutPaneStateManager.createMultiSelectionState),
// written after the multi-selected states of the other drill-down panes.
package com.obnonor.plugin.visualeditor.state.drilldown.layoutpane;

import com.obnonor.client.component.NPanel;
import com.obnonor.plugin.visualeditor.state.MultiSelectionState;
import com.obnonor.plugin.visualeditor.statemanager.LayoutPaneStateManager;
import com.obnonor.plugin.visualeditor.statemanager.StateManager;

import java.awt.event.KeyEvent;

/**
 * Multi-selection state while drilled down into a layout pane; mouse handling is the
 * superclass's, Escape exits the drill-down.
 */
public class LayoutPaneMultiSelectedState extends MultiSelectionState {
	public LayoutPaneMultiSelectedState(StateManager stateManager) {
		super(stateManager);
	}

	protected NPanel getLayoutPane() {
		return getLayoutPaneStateManager().getLayoutPane();
	}

	protected LayoutPaneStateManager getLayoutPaneStateManager() {
		// This cast holds only when the state manager is a LayoutPaneStateManager; any other
		// manager throws ClassCastException here.
		return (LayoutPaneStateManager) _stateManager;
	}

	public void keyPressed(KeyEvent e) {
		switch (e.getKeyCode()) {
			case KeyEvent.VK_ESCAPE:
				// Escape leaves the drill-down and is consumed, and the event still reaches the
				// superclass below.
				_stateManager.exitDrillDown();
				e.consume();
				break;
		}
		// Every key, Escape included, goes on to the superclass handling after the drill-down
		// case.
		super.keyPressed(e);
	}
}
