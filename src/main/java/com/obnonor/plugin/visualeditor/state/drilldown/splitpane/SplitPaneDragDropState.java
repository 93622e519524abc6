/*
 * Filters drag-and-drop feedback while drilled down into a split pane, then hands it to the
 * generic drag-drop logic. Points over a button fail validateDragOver and make processDragOver
 * return false. Points over one of the split pane's components set that component as the base
 * panel, and defer to the superclass only inside its adjusted bounds. Otherwise, when the split
 * pane is not the root base panel and the point is outside its bounds, the drill-down ends and the
 * parent state manager restarts the drag with the same values. getDragOverComponent turns a hit on
 * the split pane into the base panel chosen here.
 */
package com.obnonor.plugin.visualeditor.state.drilldown.splitpane;

import com.obnonor.client.component.NButton;
import com.obnonor.client.component.NSplitter;
import com.obnonor.plugin.visualeditor.misc.HitTestResult;
import com.obnonor.plugin.visualeditor.misc.VisualEditorUtils;
import com.obnonor.plugin.visualeditor.state.DragDropState;
import com.obnonor.plugin.visualeditor.statemanager.SplitPaneStateManager;
import com.obnonor.plugin.visualeditor.statemanager.StateManager;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;

public class SplitPaneDragDropState extends DragDropState {

	public SplitPaneDragDropState(StateManager stateManager) {
		super(stateManager);
	}

    /**
     * Returns true unless a button is under the point, since a null lookup means no button was
     * found.
     */
    public boolean validateDragOver(Point pt) {
    	NButton currButton = getSplitPaneStateManager().getButtonFromMousePoint(pt);
        if (currButton != null)
            return false;
        return true;
    }

    public boolean processDragOver(Point pt) {
        boolean bReturn = false;

        NButton tab = getSplitPaneStateManager().getButtonFromMousePoint(pt);
        if (tab != null) {
            bReturn = false;
        } else {
            Component comp = getSplitPaneStateManager().getComponentFromMousePoint(pt);
            if (comp != null) {
            	
				// Make sure we refer the stateManager to the proper panel
				getSplitPaneStateManager().setBasePanel(comp);		
            	
            	// The base panel is switched even when this bounds test fails, and the method then
            	// returns false.
            	Rectangle viewBounds = getAdjustedBounds(comp);
                if (viewBounds.contains(pt)) {
                    bReturn = super.processDragOver(pt);
                }                
             } else {
            	NSplitter splitPane = getSplitPane();
	            // When the split pane is itself the root base panel, this branch never exits. A
	            // point over no component then just gives false.
	            if(getSplitPaneStateManager().getRootBasePanel() != splitPane) {
	            	Rectangle rBounds = getAdjustedBounds((Component) splitPane);
		        	if (!rBounds.contains(pt)) {
		        		
				           // The drag left the split pane, so continue it in the parent
				           Point originalPt = getOriginalMousePt();
				           // The drag size and both type codes are captured before exitDrillDown,
				           // so the parent can rebuild an identical drag starting from the
				           // original point.
				           Dimension dragSize = getDragSize();
				           int dragDropType = getDragDropType();
				           int dropObjectType = getDropObjectType();	 

				           getSplitPaneStateManager().exitDrillDown();           
       
				           getSplitPaneStateManager().getParentStateManger().enterDragDropState(
				        		   originalPt, dragDropType, dropObjectType, dragSize);     
		        	}
	            }
            }
        }
        // The result is false unless the superclass handled the point inside a component's
        // adjusted bounds.
        return bReturn;
    }
    
	public boolean componentInDrillDown(Component c) {
		NSplitter splitPane = getSplitPane();
		return (c == splitPane);
	}

	public boolean isDrillDownState() {
		return true;
	}	

    public Component getDragOverComponent(HitTestResult htr) {
        // When dropping onto the split pane itself, the drop goes into
        // the current base panel
        Component dragOverComponent = htr.getSelectedComponent();
        if( dragOverComponent!= getSplitPane()) {
            // A plain child is replaced by its parent container. Drill-down layout panes and
            // composite components stay as the drop target themselves.
            if(!VisualEditorUtils.isDrillDownLayoutPane(getClientPanel(), dragOverComponent) && 
            		!VisualEditorUtils.isCompositeComponent(getClientPanel(), dragOverComponent))
                dragOverComponent = dragOverComponent.getParent();
        }
        else {
        	// A hit on the split pane falls back to whichever base panel processDragOver last set.
        	dragOverComponent = getSplitPaneStateManager().getBasePanel();
        }
        return dragOverComponent;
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
