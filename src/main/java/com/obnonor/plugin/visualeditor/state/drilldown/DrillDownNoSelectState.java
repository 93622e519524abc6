/*
 * No-selection state used while drilled into a container. Nothing is selected here, and
 * getSelectedComponents returns an empty vector. paint can outline the base panel in blue before
 * the inherited painting, controlled by a flag that selectBasePane sets.
 */
package com.obnonor.plugin.visualeditor.state.drilldown;

import com.obnonor.plugin.visualeditor.state.NoSelectState;
import com.obnonor.plugin.visualeditor.statemanager.StateManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Vector;

public class DrillDownNoSelectState extends NoSelectState {

    boolean _paintBasePanel = false;
    
    /**
    * @param stateManager StateManager
    */
   public DrillDownNoSelectState(StateManager stateManager) {
   
	  super(stateManager);
	  
	  _paintBasePanel = false;
   }	 
    /**
     * Always returns true; a non-null pane turns the outline on and null turns it off.
     */
    public boolean selectBasePane(Component basePane) {

        if (basePane != null) {
            _paintBasePanel = true;
        }
        else {
            _paintBasePanel = false;
        }
        
        return true;
   }         
   /**
    * @param g Graphics
    */
   public void paint(Graphics g) {
        
        if (_paintBasePanel) {
            Component c = _stateManager.getBasePanel();        
            if (c != null) {
                Rectangle baseBounds = getAdjustedBounds(c);
          
                g.setColor(Color.blue);
                // Width and height are reduced by one because drawRect covers one pixel more than
                // its arguments. For a panel 100 pixels wide it is given 99 and spans all 100
                // pixels.
                g.drawRect(baseBounds.x, baseBounds.y, baseBounds.width - 1, baseBounds.height - 1);
            }
        }
        
        super.paint(g);
   }  
   /**
    * @return true if in drill-down mode
    */
   public boolean isDrillDownState() {
   
	  return true;
   }
   /**
	 * @return List of selected components, returns an empty vector if nothing is selected
	 */
	public Vector getSelectedComponents() {
	
		// A new vector on each call, so a caller may modify it without affecting this state.
		Vector components = new Vector();
						
		return components;
	}	
}
