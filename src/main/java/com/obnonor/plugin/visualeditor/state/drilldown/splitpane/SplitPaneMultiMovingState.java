/*
 * Moves several selected objects together while drilled down into a split pane. Each drag is
 * checked first against buttons, which consume it, and then against the split pane's components.
 * The component under the mouse becomes the base panel, and the group move proceeds only inside
 * its adjusted bounds. When the mouse is over no component, the drill-down ends and the parent
 * state manager resumes a multi-move with the original point, the selected object and the full
 * object list.
 */
package com.obnonor.plugin.visualeditor.state.drilldown.splitpane;

import com.obnonor.client.component.NButton;
import com.obnonor.client.component.NSplitter;
import com.obnonor.plugin.visualeditor.misc.HitTestResult;
import com.obnonor.plugin.visualeditor.state.MultiMovingState;
import com.obnonor.plugin.visualeditor.statemanager.SplitPaneStateManager;
import com.obnonor.plugin.visualeditor.statemanager.StateManager;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Vector;

public class SplitPaneMultiMovingState extends MultiMovingState {

	public SplitPaneMultiMovingState(StateManager stateManager) {
		super(stateManager);
	}
	
	public boolean mouseDragged(MouseEvent e) {
		
		// First check to see if the mouse is in a button.
        boolean bReturn = false;
         NButton tab = getSplitPaneStateManager().getButtonFromMouseEvent(e);
        if(tab != null )
            e.consume();
        else {
	        // now check to see if it's in one of our components
        	Component comp = getSplitPaneStateManager().getComponentFromMouseEvent(e);
	        if(comp != null) {
	        	
				// Make sure we refer the stateManager to the proper panel
				getSplitPaneStateManager().setBasePanel(comp);	        	
        	
	            // A point on a component but outside its adjusted bounds still changes the base
	            // panel, but returns false and leaves the event unconsumed.
	            Rectangle viewBounds = getAdjustedBounds(comp);
	            if(viewBounds.contains(e.getPoint())) {
	                bReturn =  super.mouseDragged(e);
	                e.consume();
	            }
	        } else {

	            // the drag left the split pane's components, so hand the move back to the parent
	            Point pt = getOriginalMousePt();
	            
	            // The selection and object list are taken before exitDrillDown, so the parent
	            // continues with exactly the same group.
	            HitTestResult htr = getSelectedObject();
                Vector objects = getObjects();

	            getSplitPaneStateManager().exitDrillDown(); 
	            
	            getSplitPaneStateManager().getParentStateManger().changeSelectionStateToMultiMoving(
                    pt, htr, objects);
	        }
        }
        return bReturn;	
	}

	/**
	 * Only the split pane object itself, compared by identity, counts as inside this drill-down.
	 */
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
        // The superclass key handling runs for every key. For Escape it runs after the drill-down
        // has been exited.
        super.keyPressed(e);
    }   	

}
