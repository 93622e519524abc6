/*
 * Selection state for drill-down mode. It keeps all inherited selection behaviour and differs only
 * in reporting itself as a drill-down state.
 */
package com.obnonor.plugin.visualeditor.state.drilldown;

import com.obnonor.plugin.visualeditor.state.SelectionState;
import com.obnonor.plugin.visualeditor.statemanager.StateManager;

public class DrillDownSelectionState extends SelectionState {


    /**
    * @param stateManager StateManager
    */
   public DrillDownSelectionState(StateManager stateManager) {

	  super(stateManager);
   }   	
   /**
	 * @return true if in drill-down mode
	 */
	public boolean isDrillDownState() {
	
		return(true);
	}

}
