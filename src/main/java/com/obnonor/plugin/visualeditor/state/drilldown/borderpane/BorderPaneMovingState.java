/*
 * Move state for components while drilled into a border pane. A drag whose adjusted point stays
 * inside the pane's adjusted bounds is handled by the inherited moving logic and consumed. A drag
 * that leaves the pane exits drill-down and has the parent state manager continue the move from
 * the original mouse point and current hit result. Escape exits drill-down. The accessors cast the
 * state manager to BorderPaneStateManager.
 */
package com.obnonor.plugin.visualeditor.state.drilldown.borderpane;

import com.obnonor.client.component.NPanel;
import com.obnonor.plugin.visualeditor.misc.HitTestResult;
import com.obnonor.plugin.visualeditor.state.MovingState;
import com.obnonor.plugin.visualeditor.statemanager.BorderPaneStateManager;
import com.obnonor.plugin.visualeditor.statemanager.StateManager;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

public class BorderPaneMovingState extends MovingState  {


   public BorderPaneMovingState(StateManager stateManager) {

      super(stateManager);
   }   
   
   public boolean mouseDragged(MouseEvent e) {
   
   		boolean bReturn = false;
   
        
        // Moves are limited to the bounds of the border pane that is drilled into.
        Component c = getBorderPane();
        Rectangle viewBounds = getAdjustedBounds(c);   
                    	
   		if (viewBounds.contains(getAdjustedMousePoint(e)))                                          
 			{
   			    bReturn = super.mouseDragged(e);
   			    e.consume();
   			}
			else {
				// These values are read before exitDrillDown so the parent manager can take over
				// the move with them; this path returns false.
				Point pt = getOriginalMousePt();
				HitTestResult htr = getCurrentObject();

                getBorderPaneStateManager().exitDrillDown();			
				getBorderPaneStateManager().getParentStateManger().changeSelectionStateToMoving(pt, htr);
			}			   		
   			   		
   		return bReturn;
   }   
 
   public boolean componentInDrillDown(Component c) {

        NPanel borderPane = getBorderPane();
                                
   		if (c == borderPane) return true;

        return false;
   }
   
   public boolean isDrillDownState () {
        return true;
   }
      
   protected NPanel getBorderPane() {
   
        return(getBorderPaneStateManager().getBorderPane());
   }   
   protected BorderPaneStateManager getBorderPaneStateManager() {
   
        return( (BorderPaneStateManager) _stateManager);
   }   
   public void keyPressed(KeyEvent e) {
   
        int keyCode = e.getKeyCode();
        
        switch (keyCode) { 
   
            case KeyEvent.VK_ESCAPE:
                _stateManager.exitDrillDown();
                e.consume();
                break;
                
            default:
                break;
        }
        
        // After Escape the key is still handed to the inherited handler.
        super.keyPressed(e);
   }    

}
