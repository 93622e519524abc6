/*
 * Multi-selection state used while drilled into a border pane. Mouse presses and releases go
 * straight to the inherited handlers with no pane-bounds check. Escape exits drill-down, and the
 * key then also reaches the inherited handler. The state manager must be a BorderPaneStateManager
 * for the accessors' casts to succeed.
 */
package com.obnonor.plugin.visualeditor.state.drilldown.borderpane;

import com.obnonor.client.component.NPanel;
import com.obnonor.plugin.visualeditor.state.MultiSelectionState;
import com.obnonor.plugin.visualeditor.statemanager.BorderPaneStateManager;
import com.obnonor.plugin.visualeditor.statemanager.StateManager;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

public class BorderPaneMultiSelectedState extends MultiSelectionState {


   public BorderPaneMultiSelectedState(StateManager stateManager) {

      super(stateManager);
   }   
   	public void mousePressed(MouseEvent e) {
   			
        super.mousePressed(e);

   }
   	public void mouseReleased(MouseEvent e) {
   			
 		super.mouseReleased(e);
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
        
        super.keyPressed(e);
   }    
}
