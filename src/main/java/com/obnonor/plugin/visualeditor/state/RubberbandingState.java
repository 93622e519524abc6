package com.obnonor.plugin.visualeditor.state;

import com.obnonor.plugin.visualeditor.misc.HitTestResult;
import com.obnonor.plugin.visualeditor.misc.PaintUtils;
import com.obnonor.plugin.visualeditor.statemanager.StateManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Vector;

/**
 * State for dragging a selection rectangle; on release it selects the enclosed components, or
 * falls back to the base panel.
 */
public class RubberbandingState extends EditorState
{
   //***
   // variables
   //***

   // the points for doing the selection
   Point _startPoint = null;
   Point _lastPoint = null;
   
   // the rubberband rectangle. This is not a component's bounds
   Rectangle _resizingBounds = null;
   
   // hit test result where the rubberbanding started
   HitTestResult _currentObject = null;
   
   // whether the base panel should be painted
   boolean _paintBasePanel = false;
   
   //***
   // public interface
   //***
   
   /**
    * default constructor
    */
   public RubberbandingState(StateManager stateManager)
   {
      super(stateManager);
      
      // The base panel outline is drawn only after selectBasePane is given a non-null pane.
      _paintBasePanel = false;
   }

   /**
    * set selection mode
    */
   public void setupRubberbanding(Point lastPt, HitTestResult htr)
   {
      // store point and starting component
      _lastPoint = lastPt;
      _startPoint = lastPt;

      _currentObject = htr;
   }
   
   /**
    * Selection has finished, select the components inside the rubberband rectangle
    */
   public void mouseReleased(MouseEvent e)
   {
      // update current bounds, we come back to selection mode
      Point pt = e.getPoint();
      if (_lastPoint.x != pt.x || _lastPoint.y != pt.y)
         updateResizeBounds(pt);

      // find the components inside the rubberband rectangle
      Vector selected = null;
      // A click without a drag leaves the bounds null, so nothing counts as selected and the base
      // panel is chosen.
      if (_resizingBounds != null)
      {
         // get bounds and check for overlaps
         Component c =_currentObject.getSelectedComponent();
         selected = _stateManager.getSelectedComponents(c, _resizingBounds);
      }
      
      // pick first component as selected, if more than one selected, switch user to selectedMulti
      if (selected != null && selected.size() > 0)
      {
         HitTestResult htrSelected = (HitTestResult)selected.elementAt(0);
         // The first hit becomes the primary selection; two or more switch to multi-selection with
         // the whole list.
         if (selected.size() > 1)
            _stateManager.changeMovingToMultiSelected(htrSelected, selected);
         else
            _stateManager.changeStateToSelected(htrSelected.getSelectedComponent());
      }
      // nothing selected, fall back to the base panel
      else
      {
         _stateManager.changeToNotSelected();
         
         // get base panel, select it if available
         Component basePanel = _stateManager.getBasePanel();
         if (basePanel != null)
         {            
            _stateManager.selectBasePane(basePanel);
            
            // notify that we've selected base panel
            _stateManager.processSelectionChange(basePanel);
         }
      }
      
      // cursor handling
      _stateManager.setCursor(null);
   }
   
   /**
    * Compute the new rubberband rectangle
    */
   public boolean mouseDragged(MouseEvent e)
   {
      boolean bReturn = false;
      Point pt = e.getPoint();
      // Returns true only on movement, so identical events cause no repaint.
      if (_lastPoint.x != pt.x || _lastPoint.y != pt.y)
      {
         updateResizeBounds(pt);
         _lastPoint = pt;
         bReturn = true;
      }

      return bReturn;
   }

   /**
    * flag context selection of basepane. This will modify drawing in our paint method
    */
   public boolean selectBasePane(Component basePane)
   {
      // set flag, to indicate whether the base pane is drawn
      if (basePane != null)
         _paintBasePanel = true;
      else
         _paintBasePanel = false;

      // request paint
      return true;
   }
   
   /**
    * Draw the rubberband bounds
    */
   public void paint(Graphics g)
   {
      // whether we need to draw the base pane
      if (_paintBasePanel)
      {
         Component c = _stateManager.getBasePanel();
         if (c != null)
         {
            Rectangle baseBounds = getAdjustedBounds(c);
               
            g.setColor(Color.blue);
            // Width and height are reduced by one so the outline lies inside the panel's own
            // pixels.
            g.drawRect(baseBounds.x, baseBounds.y, baseBounds.width-1, baseBounds.height-1);
         }
      }
      
      // only if we have bounds
      if (_resizingBounds != null)
      {
         // XOR mode lets the dotted rectangle be erased by drawing it a second time.
         g.setXORMode(Color.white);
         g.setColor(PaintUtils.s_selectionColor);
         PaintUtils.doDottedRectangle(g, _resizingBounds, 1);
         g.setPaintMode();
      }      
   }   

   //***
   // convenience functions
   //***

   /**
    * update our rectangle to span the starting point and the current point
    *
    * No need for snap to grid functionality, since single mouse selection should encircle all objects
    * in that part of the grid, and not snap in too many silly ways
    */
   protected void updateResizeBounds(Point pt)
   {
      // check whether we have resizing bounds already created
      if (_resizingBounds == null)
         _resizingBounds = new Rectangle();
      
      int dx = pt.x - _startPoint.x;
      int dy = pt.y - _startPoint.y;
      // The rectangle is normalised so width and height never go negative, whichever way the
      // pointer moves from the start.
      if (dx >= 0)
      {
         _resizingBounds.x = _startPoint.x;
         _resizingBounds.width = dx;
      }
      else
      {
         _resizingBounds.x = pt.x;
         _resizingBounds.width = -dx;
      }
      if (dy >= 0)
      {
         _resizingBounds.y = _startPoint.y;
         _resizingBounds.height = dy;
      }
      else
      {
         _resizingBounds.y = pt.y;
         _resizingBounds.height = -dy;
      }
   }   
   
   /**
    * keyPressed.   Overridden so that if ESC is pressed while rubberbanding, we delete the drawn rect and exit back to selection state
    */
   public void keyPressed(KeyEvent e)
   {
      final int keyCode = e.getKeyCode();
      switch(keyCode)
      {
         // ESC reselects the component where rubberbanding began and drops the rectangle.
         case KeyEvent.VK_ESCAPE:
            // back to selection state
            _stateManager.changeStateToSelected(_currentObject.getSelectedComponent());
            
            // return normal cursor
            _stateManager.setCursor(null);
            
            e.consume();
            break;
      }
   }
}
