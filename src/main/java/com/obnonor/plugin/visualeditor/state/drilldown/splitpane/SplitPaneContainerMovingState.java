/*
 * Handles dragging a container while the editor is drilled down into a split pane. Each drag event
 * is checked against what lies under the mouse before the generic container-moving logic sees it.
 * A drag over a button is consumed and goes no further. A drag over one of the split pane's
 * components makes that component the base panel, and the move proceeds only inside its adjusted
 * bounds. A drag over no component ends the drill-down and restarts the move in the parent state
 * manager.
 */
package com.obnonor.plugin.visualeditor.state.drilldown.splitpane;

import com.obnonor.client.component.NButton;
import com.obnonor.client.component.NSplitter;
import com.obnonor.plugin.visualeditor.misc.HitTestResult;
import com.obnonor.plugin.visualeditor.state.ContainerMovingState;
import com.obnonor.plugin.visualeditor.statemanager.SplitPaneStateManager;
import com.obnonor.plugin.visualeditor.statemanager.StateManager;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

public class SplitPaneContainerMovingState extends ContainerMovingState {

	public SplitPaneContainerMovingState(StateManager stateManager) {
		super(stateManager);
	}
	
	public boolean mouseDragged(MouseEvent e) {
		
		// First check to see if the mouse is in a button.
        boolean bReturn = false;
         // A button under the mouse is checked before any component, so the event is consumed and
         // false is returned without moving anything.
         NButton tab = getSplitPaneStateManager().getButtonFromMouseEvent(e);
        if(tab != null )
            e.consume();
        else {
	        // now check to see if it's in one of our components
        	Component comp = getSplitPaneStateManager().getComponentFromMouseEvent(e);
	        if(comp != null) {
	        	
				// Make sure we refer the stateManager to the proper panel
				getSplitPaneStateManager().setBasePanel(comp);	        	
        	
	            // setBasePanel has already run, so a point found on a component but outside its
	            // adjusted bounds still switches the base panel, yet returns false without moving.
	            Rectangle viewBounds = getAdjustedBounds(comp);
	            if(viewBounds.contains(e.getPoint())) {
	                bReturn =  super.mouseDragged(e);
	                e.consume();
	            }
	        } else {

	            // the drag left the split pane's components, so hand the move back to the parent
	            Point pt = getOriginalMousePt();
	            
	            // The original point and hit result are read before exitDrillDown, so the parent
	            // continues the same move from where it started.
	            HitTestResult htr = getCurrentObject();

	            getSplitPaneStateManager().exitDrillDown(); 
	            
	            getSplitPaneStateManager().getParentStateManger().changeSelectionStateToMoving(
	            	pt, htr);
	        }
        }
        return bReturn;	
	}

	/**
	 * This is an identity test, so only the split pane object itself counts as inside this
	 * drill-down.
	 */
	public boolean componentInDrillDown(Component c) {
		NSplitter splitPane = getSplitPane();
		return (c == splitPane);
	}

	public boolean isDrillDownState() {
		return true;
	}
	
	protected NSplitter getSplitPane() {
		return ((SplitPaneStateManager)_stateManager).getSplitPane();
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
        // super.keyPressed runs for every key, and for Escape it runs after the drill-down has
        // been exited and the event consumed.
        super.keyPressed(e);
    }   	

}
