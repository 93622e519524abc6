/*
 * Limits the no-selection drill-down behaviour to the split pane's area. Presses, releases and
 * moves inside the split pane's adjusted bounds are consumed. They reach the superclass only when
 * they also fall inside the adjusted bounds of the component under the mouse. Events outside the
 * split pane are left unconsumed. Only mousePressed changes the base panel, so releases and moves
 * leave it as the last press set it.
 */
package com.obnonor.plugin.visualeditor.state.drilldown.splitpane;

import com.obnonor.client.component.NSplitter;
import com.obnonor.plugin.visualeditor.state.drilldown.DrillDownNoSelectState;
import com.obnonor.plugin.visualeditor.statemanager.SplitPaneStateManager;
import com.obnonor.plugin.visualeditor.statemanager.StateManager;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

public class SplitPaneNoSelectState extends DrillDownNoSelectState {

	public SplitPaneNoSelectState(StateManager stateManager) {
		super(stateManager);
	}

	public void mousePressed(MouseEvent e) {

		Rectangle splitPaneBounds = getAdjustedBounds((Component) getSplitPane());
        if(splitPaneBounds.contains(e.getPoint())) {
        	Component comp = getSplitPaneStateManager().getComponentFromMouseEvent(e);
            if(comp != null) {
            	
				// Make sure we refer the stateManager to the proper panel
				getSplitPaneStateManager().setBasePanel(comp);            	
            	
            	// The base panel has already switched, even if the point then fails this bounds
            	// test.
            	Rectangle viewBounds = getAdjustedBounds(comp);
                if(viewBounds.contains(e.getPoint())) {           	
                	super.mousePressed(e);
                	e.consume();
                }
            }
            // The event is consumed even when no component or bounds matched, so any press inside
            // the split pane is marked handled.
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
            // As with presses, any release inside the split pane is consumed whether or not the
            // superclass saw it.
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
    	// Returns false on every path, whether or not the move was forwarded or consumed.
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
