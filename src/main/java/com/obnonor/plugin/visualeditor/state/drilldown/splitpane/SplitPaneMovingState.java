package com.obnonor.plugin.visualeditor.state.drilldown.splitpane;

import com.obnonor.client.component.NButton;
import com.obnonor.client.component.NSplitter;
import com.obnonor.plugin.visualeditor.misc.HitTestResult;
import com.obnonor.plugin.visualeditor.state.MovingState;
import com.obnonor.plugin.visualeditor.statemanager.SplitPaneStateManager;
import com.obnonor.plugin.visualeditor.statemanager.StateManager;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

/**
 * Single-object moving state inside a split pane drill-down; moves stay within its components and
 * are passed back to the parent once the pointer leaves them.
 */
public class SplitPaneMovingState extends MovingState {

	public SplitPaneMovingState(StateManager stateManager) {
		super(stateManager);
	}
	
	public boolean mouseDragged(MouseEvent e) {
		
		// First check to see if the mouse is in a button.
        boolean bReturn = false;
         NButton tab = getSplitPaneStateManager().getButtonFromMouseEvent(e);
        // Over a splitter button the drag is consumed and ignored.
        if(tab != null )
            e.consume();
        else {
	        // now check to see if it's in one of our components
        	Component comp = getSplitPaneStateManager().getComponentFromMouseEvent(e);
	        if(comp != null) {
	        	
				// Make sure we refer the stateManager to the proper panel
				getSplitPaneStateManager().setBasePanel(comp);	        	
        	
	            Rectangle viewBounds = getAdjustedBounds(comp);
	            // A point outside the component's adjusted bounds leaves the event unconsumed and
	            // returns false.
	            if(viewBounds.contains(e.getPoint())) {
	                bReturn =  super.mouseDragged(e);
	                e.consume();
	            }
	        } else {

	            // the drag left the split pane's components, so hand the move back to the parent
	            Point pt = getOriginalMousePt();
	            
	            // Capture the original point and the current object before exitDrillDown, which
	            // switches states.
	            HitTestResult htr = getCurrentObject();

	            getSplitPaneStateManager().exitDrillDown(); 
	            
	            // The parent resumes the move from the original press point, not the current one.
	            getSplitPaneStateManager().getParentStateManger().changeSelectionStateToMoving(
	            	pt, htr);
	        }
        }
        return bReturn;	
	}

	public boolean componentInDrillDown(Component c) {
		NSplitter splitPane = getSplitPane();
		return (c == splitPane);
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
