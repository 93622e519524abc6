/*
 * Drag-and-drop state used while drilled into a border pane. processDragOver keeps the drag here
 * while the point is inside the pane. Otherwise it exits drill-down and restarts the drag in the
 * parent state manager with the same original point, types and size. validateDragOver computes the
 * border-region highlight for points over the pane or its descendants and sets a repaint flag when
 * the region changes. getDragOverComponent maps a hit to the container that receives the drop, and
 * a hit on the pane itself maps to the base panel.
 */
package com.obnonor.plugin.visualeditor.state.drilldown.borderpane;

import com.obnonor.client.component.NPanel;
import com.obnonor.plugin.visualeditor.misc.HitTestResult;
import com.obnonor.plugin.visualeditor.misc.VisualEditorUtils;
import com.obnonor.plugin.visualeditor.state.DragDropState;
import com.obnonor.plugin.visualeditor.statemanager.BorderPaneStateManager;
import com.obnonor.plugin.visualeditor.statemanager.StateManager;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;

public class BorderPaneDragDropState extends DragDropState  {


   public BorderPaneDragDropState(StateManager stateManager) {

      super(stateManager);
   }   
   /**
    * Returns false without changing any highlight.
    */
   public boolean cleanupBorderHighlight() {

        return false;
   }      
   public boolean processDragOver (Point pt) {
   
   		boolean bReturn = false;
        
        Component c = getBorderPane();
        Rectangle viewBounds = getAdjustedBounds(c);   
                    	
   		if (viewBounds.contains(pt))                                          
 			  bReturn = super.processDragOver(pt); 
			else {
  				// The drag details are captured before exitDrillDown so they can be handed to the
  				// parent manager's drag-drop state; this path returns false.
  				Point originalPt = getOriginalMousePt();
   				Dimension dragSize = getDragSize();
   				int dragDropType = getDragDropType(); 
                int dropObjectType = getDropObjectType();  			
			
                getBorderPaneStateManager().exitDrillDown();
                getBorderPaneStateManager().getParentStateManger().enterDragDropState(originalPt, dragDropType, dropObjectType, dragSize);
			}			   		
   			   		
   		return bReturn;
   }
	public boolean validateDragOver(Point pt) {
	   
        Component c = getBorderPane();
        Rectangle viewBounds = getAdjustedBounds(c);   
                    	
   		if (viewBounds.contains(pt)) {

	        
			HitTestResult htr = _stateManager.getComponentAt(pt);
	        Component selectedComponent = htr != null ? htr.getSelectedComponent() : null;

            NPanel borderPane = getBorderPane();			
	        // Only hits on the border pane or inside it get region feedback. Anything else,
	        // including a null hit result, goes to the inherited check.
	        if (htr != null &&
			   (selectedComponent == borderPane ||
			    ((Container) borderPane).isAncestorOf(selectedComponent))) {
				boolean bReturn = false;
				String origBorderPos = this.getLastBorderPosition();
				
				bReturn = calcHighlightRect(pt, htr.getSelectedComponent());
				
				String newBorderPos = getLastBorderPosition();
				
				// First paint is requested when the region changes or none was set before, for
				// example going from null to center, so the highlight is redrawn.
				if (origBorderPos == null || !origBorderPos.equals(newBorderPos)) {
				    setFirstPaint(true);
				}
								
				return bReturn;  		
		        
			}
   		}
			
   		// Points outside the pane, or over components not within it, are validated by the
   		// inherited logic.
   		return super.validateDragOver(pt);			   		
	}

    public boolean componentInDrillDown(Component c) {
    
        NPanel borderPane = getBorderPane();
        
    		if (c == borderPane) return true;
    
            return false;
    }
    
    public boolean isDrillDownState () {
        return true;
    }
    public Component getDragOverComponent(HitTestResult htr) {

        Component dragOverComponent = htr.getSelectedComponent();					
        
        // A hit inside the pane resolves to its parent unless it is itself a drill-down layout
        // pane or a composite component. A plain child component therefore resolves to the
        // container that holds it.
        if (dragOverComponent != getBorderPane()) {
	        if (!VisualEditorUtils.isDrillDownLayoutPane(this.getClientPanel(), dragOverComponent)  &&
	            !VisualEditorUtils.isCompositeComponent(this.getClientPanel(), dragOverComponent))
	            dragOverComponent = dragOverComponent.getParent();		                    
        }
        else
        	dragOverComponent = getBorderPaneStateManager().getBasePanel();
        	
        return dragOverComponent;	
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
        
        // The key also reaches the inherited handler after Escape.
        super.keyPressed(e);
   }    
}
