/*
 * Keeps a multi-selection while drilled down into a split pane. Mouse presses and releases go
 * straight to the superclass. Escape exits the drill-down and consumes the event, then still
 * passes it to the superclass key handler.
 */
package com.obnonor.plugin.visualeditor.state.drilldown.splitpane;

import com.obnonor.client.component.NSplitter;
import com.obnonor.plugin.visualeditor.state.MultiSelectionState;
import com.obnonor.plugin.visualeditor.statemanager.SplitPaneStateManager;
import com.obnonor.plugin.visualeditor.statemanager.StateManager;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

public class SplitPaneMultiSelectedState extends MultiSelectionState {

	public SplitPaneMultiSelectedState(StateManager stateManager) {
		super(stateManager);
	}
	
    /**
     * Both mouse overrides only delegate, so mouse behaviour matches the generic multi-selection
     * state.
     */
    public void mousePressed(MouseEvent e) {
        super.mousePressed(e);
    }

    public void mouseReleased(MouseEvent e) {
        super.mouseReleased(e);
	}	
    
	protected NSplitter getSplitPane() {
		return getSplitPaneStateManager().getSplitPane();
	}

	protected SplitPaneStateManager getSplitPaneStateManager() {
		return ((SplitPaneStateManager)_stateManager);
	}
	
    public void keyPressed(KeyEvent e) {
        int keyCode = e.getKeyCode();
        switch (keyCode) {
            case KeyEvent.VK_ESCAPE:
                _stateManager.exitDrillDown();
                e.consume();
                break;
        }
        super.keyPressed(e);
    }    
}
