/*
 * No-selection state used while drilled into a border pane. Mouse presses, releases and moves are
 * handled by the inherited drill-down logic only when the adjusted mouse point lies inside the
 * pane's adjusted bounds, and are then consumed. Events outside the pane are left unconsumed and
 * untouched by this state. Escape exits drill-down. The state manager must be a
 * BorderPaneStateManager, because the accessors cast to it.
 */
package com.obnonor.plugin.visualeditor.state.drilldown.borderpane;

import com.obnonor.client.component.NPanel;
import com.obnonor.plugin.visualeditor.state.drilldown.DrillDownNoSelectState;
import com.obnonor.plugin.visualeditor.statemanager.BorderPaneStateManager;
import com.obnonor.plugin.visualeditor.statemanager.StateManager;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

public class BorderPaneNoSelectState extends DrillDownNoSelectState {

   public BorderPaneNoSelectState(StateManager stateManager) {

      super(stateManager);
   }   
	/**
	 * Handles the press only when it lies inside the border pane.
	 */
   
   	public void mousePressed(MouseEvent e) {       
       
       Component c = getBorderPane();
       Rectangle viewBounds = getAdjustedBounds(c);   
               	
       if (viewBounds.contains(getAdjustedMousePoint(e))) {
   		
	   		super.mousePressed(e);
	   		
	   		// Marks the event handled so that later handlers which check isConsumed can skip it.
	   		e.consume();
		  }	                 
       
   }
	/**
	 * Handles the release only when it lies inside the border pane.
	 */
   	public void mouseReleased(MouseEvent e) {       
       
       Component c = getBorderPane();
       Rectangle viewBounds = getAdjustedBounds(c);   
               	
       if (viewBounds.contains(getAdjustedMousePoint(e))) {
   		
	   		super.mouseReleased(e);
	   		
	   		e.consume();
		  }	    		                
       
   }
	/**
	 * Handles the move only when it lies inside the border pane.
	 */
   	public boolean mouseMoved(MouseEvent e) {       
       
       Component c = getBorderPane();
       Rectangle viewBounds = getAdjustedBounds(c);   
               	
       if (viewBounds.contains(getAdjustedMousePoint(e))) {
   		
	   		super.mouseMoved(e);
	   		
	   		e.consume();
		  }	    		                

	  // Always reports false, whether or not the move was delegated.
	  return false;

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
        
        // Escape still reaches the inherited key handler after drill-down is exited.
        super.keyPressed(e);
   }    
}
