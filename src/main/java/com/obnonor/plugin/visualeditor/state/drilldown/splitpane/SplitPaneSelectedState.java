/*
 * Filters mouse events for the single-selection state while drilled down into a split pane. A
 * press, release or move inside the split pane's adjusted bounds is consumed. It is forwarded to
 * the superclass only when it also lies inside the adjusted bounds of the component under the
 * mouse. Only presses switch the base panel. Escape exits the drill-down before the superclass key
 * handling runs.
 */
package com.obnonor.plugin.visualeditor.state.drilldown.splitpane;

import com.obnonor.client.component.NSplitter;
import com.obnonor.plugin.visualeditor.state.drilldown.DrillDownSelectionState;
import com.obnonor.plugin.visualeditor.statemanager.SplitPaneStateManager;
import com.obnonor.plugin.visualeditor.statemanager.StateManager;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

public class SplitPaneSelectedState extends DrillDownSelectionState {

	public SplitPaneSelectedState(StateManager stateManager) {
		super(stateManager);
	}

	public void mousePressed(MouseEvent e) {

		Rectangle splitPaneBounds = getAdjustedBounds((Component) getSplitPane());
        if(splitPaneBounds.contains(e.getPoint())) {
        	Component comp = getSplitPaneStateManager().getComponentFromMouseEvent(e);
            if(comp != null) {
            	
				// Make sure we refer the stateManager to the proper panel
				getSplitPaneStateManager().setBasePanel(comp);            	
            	
            	// setBasePanel runs before this test, so a press found on a component but outside
            	// its adjusted bounds still switches panels without reaching the superclass.
            	Rectangle viewBounds = getAdjustedBounds(comp);
                if(viewBounds.contains(e.getPoint())) {           	
                	super.mousePressed(e);
                }
            }
            // The outer consume covers every press inside the split pane, including ones forwarded
            // to the superclass.
            e.consume();
        }
	}

	public void mouseReleased(MouseEvent e){
		Rectangle splitPaneBounds = getAdjustedBounds((Component) getSplitPane());
        if(splitPaneBounds.contains(e.getPoint())) {
        	Component comp = getSplitPaneStateManager().getComponentFromMouseEvent(e);
            if(comp != null) {
            	Rectangle viewBounds = getAdjustedBounds(comp);
                if(viewBounds.contains(e.getPoint())) {           	
                	super.mouseReleased(e);
                }
            }
            // Any release inside the split pane is consumed even when no component matched.
            e.consume();
        }
	}
	
    public boolean mouseMoved(MouseEvent e) {
    	Rectangle splitPaneBounds = getAdjustedBounds((Component) getSplitPane());
        if(splitPaneBounds.contains(e.getPoint())) {
        	Component comp = getSplitPaneStateManager().getComponentFromMouseEvent(e);
            if(comp != null) {
            	Rectangle viewBounds = getAdjustedBounds(comp);
                if(viewBounds.contains(e.getPoint())) {
                	super.mouseMoved(e);
                }
            }
            e.consume();
        }
    	// Returns false on every path, whether or not the move reached the superclass.
    	return false;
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
