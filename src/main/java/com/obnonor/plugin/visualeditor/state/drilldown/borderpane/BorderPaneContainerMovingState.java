/*
 * Container-move state used while drilled into a border pane. Drags that stay inside the pane's
 * adjusted bounds are handled by the inherited moving logic. A drag that leaves the pane exits
 * drill-down and asks the parent state manager to continue the move from the original mouse point.
 * Escape also exits drill-down. The state manager must be a BorderPaneStateManager, because the
 * accessors cast to it.
 */
package com.obnonor.plugin.visualeditor.state.drilldown.borderpane;

import com.obnonor.client.component.NPanel;
import com.obnonor.plugin.visualeditor.misc.HitTestResult;
import com.obnonor.plugin.visualeditor.state.ContainerMovingState;
import com.obnonor.plugin.visualeditor.statemanager.BorderPaneStateManager;
import com.obnonor.plugin.visualeditor.statemanager.StateManager;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

public class BorderPaneContainerMovingState extends ContainerMovingState  {


   public BorderPaneContainerMovingState(StateManager stateManager) {

      super(stateManager);
   }   
   
   public boolean mouseDragged(MouseEvent e) {
   
   		boolean bReturn = false;
        
        // The drag is confined to the border pane that is drilled into.
        Component c = getBorderPane();
        Rectangle viewBounds = getAdjustedBounds(c);   
                    	
   		if (viewBounds.contains(getAdjustedMousePoint(e)))                                          
 			{
   			    bReturn = super.mouseDragged(e);
   			    e.consume();
   			}
			else {
				// The original point and hit result are read before exiting drill-down so that the
				// parent manager can resume the move with them; this path returns false.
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
   
        // Throws ClassCastException if the state was built with any other kind of state manager.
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
        
        // The key still reaches the inherited handler after Escape, even though the event is
        // already consumed.
        super.keyPressed(e);
   }    

}
