package com.obnonor.plugin.visualeditor.state;

import com.obnonor.client.tags.AbstractTagImpl;
import com.obnonor.plugin.visualeditor.dnd.VisualEditorDropHandler;
import com.obnonor.plugin.visualeditor.misc.HitTestResult;
import com.obnonor.plugin.visualeditor.statemanager.StateManager;
import com.obnonor.xml.Element;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Vector;

/**
* this is a specialization of the DragDropState to handle the root component
*/
public class RootDragDropState extends DragDropState
{
   //***
   // public interface
   //***
   
   /**
    * Constructor
    */
	public RootDragDropState(StateManager stateManager)
   {
      super(stateManager);
	}
   
   /**
    * process drag over.  Finds the component under the given point to get the current drop target.
    * Return whether we have a valid target
    */
   public boolean processDragOver(Point pt)
   {
      // Work is done only when the point changes; otherwise the previous decision is returned
      // again.
      if (_lastPoint.x != pt.x || _lastPoint.y != pt.y)
      {
         // clear out previous rectangles
         _movingBounds = null;
         // Highlight and target are cleared first, so a point with no hit leaves no target but
         // still reports true.
         _borderLayoutHighlight = null;
         _lastDragDecision = true;
         _currentObject = null;
         _indexCursorRect = null;
         
         // find component under the mouse position
         HitTestResult htr = _stateManager.getComponentAt(pt);
         if (htr != null)
         {
            // complex drag and drop
            if (_dragDropType == VisualEditorDropHandler.DRAG_DROP_TYPE_PALETTE)
            {
               // get drag over component
               Component dragOverComponent = getDragOverComponent(htr);
   
               // calculate rectangle, based on deltas to x, y and current object
               _lastDragDecision = calcHighlightRect(pt, htr.getSelectedComponent());
               if (_lastDragDecision)
               {
                  // set current object
                  _currentObject = htr;
      
                  // set bounds and bounds highlight
                  _movingBounds = _stateManager.getAdjustedBounds(dragOverComponent);
               }
            }
            else
            {
               // simple drag and drop, we always return true. If we have a hit, that is our drag target
               _lastDragDecision = true;
               
               // set current object
               _currentObject = htr;
               
               // set bounds and bounds highlight to match the drag over component
               _movingBounds = _stateManager.getAdjustedBounds(htr.getSelectedComponent());
            }
         }
      }
      return _lastDragDecision;
   }
   
   /**
    * process drop.  Finds the component under the given point to get the current drop target.
    * return whether we handled drop destination properly
    */
   public boolean processDrop(Point pt)
   {
      // whether we handled the drop
      _lastDragDecision = false;
      
      // set current object
      // find component under the mouse position
      _currentObject = null;
      HitTestResult htr = _stateManager.getComponentAt(pt);
      if (htr != null)
      {
         Component dragOverComponent = getDragOverComponent(htr);
         int borderLocation = htr.getLayoutManagerType();
   
         // calculate rectangle, based on deltas to x, y and current object
         // this is only necessary if we haven't calculated since last lastPoint
         // We support two cases.  The first is the case where the drap over has been
         // receiving a set of points and calculating the locations as they change
         // The second case is where dragOver only happens once, and now we drop
         if (_lastPoint.x != pt.x || _lastPoint.y != pt.y)
         {
            _lastPoint = pt;
            _lastDragDecision = calcHighlightRect(pt, htr.getSelectedComponent());
         }
         if (_lastDragDecision)
         {
            // set current object
            _currentObject = htr;
   
            // set bounds and bounds highlight
            _movingBounds = _stateManager.getAdjustedBounds(dragOverComponent);
         }
      }
      return _lastDragDecision;
   }
   
   /**
    * processCreatedComponents.  when we have the created components we have to:
    * 1- Get the bridge for the first dropped element
    * 2- Set up its peer component as the root component
    *
    */
   public boolean processCreatedComponents(Vector components)
   {
      // temp variables to create elements
      boolean bReturn = false;
      // Only the first element is used and the vector must not be empty; any more are ignored.
      Component component = null;

      // only if we have a drop target
      if (_currentObject != null)
      {
         // get the first element, we support single additioninteractions
         Element droppedElement = (Element)components.elementAt(0);
         
         AbstractTagImpl handler = _stateManager.getBridgeForElement(droppedElement);
                  
         // no component, then we can't set up the root component
         if (handler != null)
            component = (Component)handler.getPeer();
         // With no peer component the state exits at once but still reports the drop as handled.
         if (component == null)
         {
            exitDragDropState();
            return true;
         }

         // setup the root component for the current object
         _stateManager.setupRootComponent(component);
         
         // set return value
         bReturn = true;
      }

      return bReturn;
   }
   
   //***
   // internal functions to handle internal computations
   //***
   
   /**
    * Calculates the highlight rectangle for the drop target; the root always uses the center position.
    * For other functionality, see super class
    */
   protected boolean calcHighlightRect(Point pt, Component c)
   {
      Container borderPane = getBorderPaneFromSelectedComponent(c);
      
      Rectangle bounds = _stateManager.getAdjustedBounds(borderPane);
      
      // These percentages are not used, since the root always drops into the center.
      double percentX = (pt.x - bounds.x) / ((double)bounds.width) * 100;
      double percentY = (pt.y - bounds.y) / ((double)bounds.height) * 100;
      
      // actual rectangle to be updated
      _borderLayoutHighlight = new Rectangle();
      
         // highlight the center region of the border pane
         _borderLayoutHighlight.x = bounds.x + (int)Math.round(bounds.width * 0.2);
         // Center region covers the middle 60 percent on each axis; for a 200 by 100 pane at 0,0
         // that is 40,20 with size 120 by 60.
         _borderLayoutHighlight.y = bounds.y + (int)Math.round(bounds.height * 0.2);
         _borderLayoutHighlight.width = (int)Math.round(bounds.width * 0.6);
         _borderLayoutHighlight.height = (int)Math.round(bounds.height * 0.6);

         // always the center position
         _lastBorderPosition = "center";

      // The root always accepts, whatever the pointer position inside the pane.
      return true;
   }
}
