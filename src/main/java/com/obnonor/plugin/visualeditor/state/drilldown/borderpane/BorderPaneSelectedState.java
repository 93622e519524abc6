/*
 * Selection state used while drilled into a border pane. Mouse presses, releases and moves are
 * passed to the inherited drill-down selection logic only when the adjusted mouse point lies
 * inside the pane's adjusted bounds, and are consumed in that case. Points outside the pane are
 * ignored here. Escape exits drill-down before the key reaches the inherited handler. The
 * accessors require the state manager to be a BorderPaneStateManager.
 */
package com.obnonor.plugin.visualeditor.state.drilldown.borderpane;

import com.obnonor.client.component.NPanel;
import com.obnonor.plugin.visualeditor.state.drilldown.DrillDownSelectionState;
import com.obnonor.plugin.visualeditor.statemanager.BorderPaneStateManager;
import com.obnonor.plugin.visualeditor.statemanager.StateManager;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

public class BorderPaneSelectedState extends DrillDownSelectionState {

  
   public BorderPaneSelectedState(StateManager stateManager) {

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
	   		
	   		// Consumed only after it has been handled, so presses outside the pane stay
	   		// unconsumed.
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

	  // The result is false whether or not the move was delegated.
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
        
        // The inherited handler sees every key, including Escape after drill-down has been exited.
        super.keyPressed(e);
   }    
}
