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

/**
 * Editor state active while one of the eight selection handles is dragged; it tracks a rubber
 * rectangle and applies it to the component only on release or cancels it on ESC.
 */
public class ResizeState extends EditorState
{
   //***
   // variables
   //***
   
   // used for this state to be able to snap to a grid
   boolean _snapToGrid = false;
   /**
    * Grid origin for snapping; set only when snapping is enabled, so snapToX and snapToY rely on
    * setupResizingState having run with snapping on.
    */
   Point _snapTopLeft = null;

   // the handle being resized
   int _index = -1;
   
   // the points for doing the selection
   Point _startPoint = null;
   Point _lastPoint = null;
   
   // reference position for keeping track of width and height
   int _refX;
   /**
    * Opposite edge of the handle, fixed while dragging; it becomes the new origin once the dragged
    * edge crosses it and the rectangle flips.
    */
   int _refY;
   
   // the bounds used for resizing. This is not the actual component's bounds
   Rectangle _originalBounds = null;
   /**
    * Stays null until the first real move, which tells a click apart from a drag on release.
    */
   Rectangle _resizingBounds = null;
   
   // component and type that is being resized
   HitTestResult _currentObject = null;
         
   //***
   // public interface
   //***

   public ResizeState(StateManager stateManager)
   {
      super(stateManager);
   }
   
   /**
    * Handle indexes run clockwise from 0 at top left to 7 at middle left; an index outside 0..7
    * leaves both references unset.
    */
   public void setupResizingState(Point lastPt, HitTestResult htr, int hitIndex)
   {
      _snapToGrid = _stateManager.getSnapToGridSettings().isSnapToGridEnabled();
      if (_snapToGrid)
      {
         Component c = htr.getSelectedComponent();
         // Snapping is measured from the top left of the layout panel that holds the component,
         // not from the component itself.
         if ( !_stateManager.isLayoutPanel(c))
            c = c.getParent();            
         Rectangle bounds = _stateManager.getAdjustedBounds(c);
         _snapTopLeft = new Point(bounds.x, bounds.y);
      }
      
      // store the index, which handle is being dragged
      _index = hitIndex;

      // store points and component to work with
      _lastPoint = lastPt;
      _startPoint = lastPt;
      _currentObject = htr;

      // determine which side is resized
      _originalBounds = _currentObject.getHitTestBounds();
      switch (hitIndex)
      {
      case 0: // topleft rectangle
         // mark bottom right for reference
         _refX = _originalBounds.x+_originalBounds.width+1;
         _refY = _originalBounds.y+_originalBounds.height+1;
         break;

      case 1: // topmiddle rectangle
         // mark bottom for reference
         _refY = _originalBounds.y+_originalBounds.height+1;
         break;

      case 2: // topright rectangle
         // mark bottom left for reference
         _refX = _originalBounds.x;
         _refY = _originalBounds.y+_originalBounds.height+1;
         break;

      case 3:  // middleright rectangle
         // mark left for reference
         _refX = _originalBounds.x;
         break;

      case 4:  // bottomright rectangle
         // mark top left for reference
         _refX = _originalBounds.x;
         _refY = _originalBounds.y;
         break;

      case 5:  // bottommiddle rectangle
         // mark top for reference
         _refY = _originalBounds.y;
         break;

      case 6: // bottomleft rectangle
         // mark top right for reference
         _refX = _originalBounds.x+_originalBounds.width+1;
         _refY = _originalBounds.y;
         break;

      case 7: // middleleft rectangle
         // mark right for reference
         _refX = _originalBounds.x+_originalBounds.width+1;
         break;
      }
   }

   /**
    * Resizing has finished, change the current object's bounds accordingly
    */
   public void mouseReleased(MouseEvent e)
   {
      Rectangle newBounds = _currentObject.getSelectedComponent().getBounds();
      
      // update current bounds and set component bounds, we come back to selected mode
      Point pt = e.getPoint();
      // The release point may differ from the last drag point, so it is folded in before the
      // bounds are applied.
      if (_lastPoint.x != pt.x || _lastPoint.y != pt.y)
         updateResizeBounds(pt);

      // just in case this is not a mouse drag, but a single mouse click, make sure we draw the resizerectangle first
      if (_resizingBounds != null)
      {
         // change state to selection, with bounds. The ajust -1 crap is because the bounds that we use f
         // for resizing versus the bounds that we use for selection differ in width and height by 1 point
         newBounds.x += _resizingBounds.x - _originalBounds.x;
         newBounds.y += _resizingBounds.y - _originalBounds.y;
         
         // Resize bounds are one point wider than selection bounds, so any real change drops one
         // point; for example resize widths 51 to 61 widen the component by 9, not 10, while no
         // change stays 0.
         int temp = _resizingBounds.width - _originalBounds.width;
         if (temp != 0)
            temp--;
         newBounds.width += temp;
         
         temp = _resizingBounds.height - _originalBounds.height;
         if (temp != 0)
            temp--;
         newBounds.height += temp;
         
         _stateManager.changeResizingToSelected(_currentObject, newBounds);
      }
      else
         _stateManager.changeResizingToSelected(_currentObject);

      // cursor handling
      _stateManager.setCursor(null);
   }

   /**
    * Compute the new bounds for the current object
    */
   public boolean mouseDragged(MouseEvent e)
   {
      // Returns true only when the point moved, which tells the caller a repaint is needed.
      boolean bReturn = false;
      Point pt = e.getPoint();
      if (_lastPoint.x != pt.x || _lastPoint.y != pt.y)
      {
         updateResizeBounds(pt);
         _lastPoint = pt;
         bReturn = true;
      }

      return bReturn;
   }

   /**
    * Draw the resize bounds
    */
   public void paint(Graphics g)
   {
      // only if we have bounds
      if (_resizingBounds != null)
      {
         // XOR drawing lets the same rectangle be erased by drawing it again without a full
         // repaint.
         g.setXORMode(Color.white);
         g.setColor(PaintUtils.s_selectionColor);
         g.drawRect(_resizingBounds.x, _resizingBounds.y, _resizingBounds.width, _resizingBounds.height);
         g.setPaintMode();
      }      
   }   

   //***
   // convenience functions
   //***

   /**
    * resizes the dragged side(s) of the rectangle, based on starting point and current point
    */
   protected void updateResizeBounds(Point pt)
   {
      // check whether we have resizing bounds already created
      if (_resizingBounds == null)
         _resizingBounds = _currentObject.getHitTestBounds();
      
      // Deltas are taken from the drag start, not the last point, so rounding does not pile up
      // over many drag events.
      int dx = pt.x - _startPoint.x;
      int dy = pt.y - _startPoint.y;
      
      // support for flipping, when moving opposite side of the rectangle
      boolean bFlippedX = false;
      boolean bFlippedY = false;
      
      switch (_index)
      {
      case 0: // topleft rectangle
      case 1: // topmiddle rectangle
      case 2: // topright rectangle
        // Once the top handle passes the original bottom edge, the rectangle flips and grows
        // downward from the fixed bottom reference.
        if (pt.y >= _originalBounds.y+_originalBounds.height)
        {
           bFlippedY = true;
           _resizingBounds.y = _refY;
           _resizingBounds.height = -(_refY - pt.y);
        }
        else
        {
           _resizingBounds.y = _originalBounds.y + dy;
           _resizingBounds.height = (_originalBounds.y + _originalBounds.height) - _resizingBounds.y;
        }
         break;
         
      case 4: // bottomright rectangle
      case 5: // bottommiddle rectangle
      case 6: // bottomleft rectangle
         // Bottom handles stay anchored at the top until the pointer goes above the original top,
         // then flip and anchor at the pointer.
         if (pt.y >= _originalBounds.y)
         {
           _resizingBounds.y = _refY;
           _resizingBounds.height = -(_refY - pt.y);
         }
         else
         {
            bFlippedY = true;
            _resizingBounds.y = pt.y;
            _resizingBounds.height = _originalBounds.y - _resizingBounds.y;
         }
         break;
      }

      // The horizontal pass follows the same flip rules; middle handles 1 and 5 fall through both
      // switches untouched on their free axis.
      switch (_index)
      {
      case 0: // topleft rectangle
      case 6: // bottomleft rectangle
      case 7: // middleleft rectangle
         if (pt.x >= _originalBounds.x+_originalBounds.width)
         {
            bFlippedX = true;
            _resizingBounds.x = _refX;
            _resizingBounds.width = -(_refX - pt.x);
         }
         else
         {
            _resizingBounds.x = _originalBounds.x + dx;
            _resizingBounds.width = (_originalBounds.x + _originalBounds.width) - _resizingBounds.x;
         }
         break;
         
      case 2: // topright rectangle
      case 3: // middleright rectangle
      case 4: // bottomright rectangle
         if (pt.x >= _originalBounds.x)
         {
           _resizingBounds.x = _refX;
           _resizingBounds.width = -(_refX - pt.x);
         }
         else
         {
            bFlippedX = true;
            _resizingBounds.x = pt.x;
            _resizingBounds.width = _originalBounds.x - _resizingBounds.x;
         }
         break;
      }
      
      // Snapping runs after both axes are set so it can move whichever edge was dragged, which the
      // flip flags identify.
      if (_snapToGrid)
         snapRectToGrid(bFlippedX, bFlippedY);
   }
   
   /**
    * This method will snap the sides of the rectangle to the grid
    */
   protected void snapRectToGrid(boolean bFlippedX, boolean bFlippedY)
   {
      Point pt = new Point();
      switch (_index)
      {
      case 0: // topleft rectangle
      case 6: // bottomleft rectangle
      case 7: // middleleft rectangle
         if (bFlippedX)
         {
            int value = _resizingBounds.x + _resizingBounds.width;
            value = snapToX(value);
            _resizingBounds.width = value - _resizingBounds.x;
         }
         else
         {
            _resizingBounds.x = snapToX(_resizingBounds.x);
            // The +1 keeps the fixed far edge where it was before snapping, matching the one-point
            // offset used in the unsnapped bounds.
            _resizingBounds.width = (_originalBounds.x + _originalBounds.width) - _resizingBounds.x + 1;
         }
         break;

      case 2: // topright rectangle
      case 3: // middleright rectangle
      case 4: // bottomright rectangle
         if (bFlippedX)
         {
            _resizingBounds.x  = snapToX(_resizingBounds.x);
            _resizingBounds.width = _originalBounds.x - _resizingBounds.x;
         }
         else
         {
            int value = _resizingBounds.x + _resizingBounds.width;
            value = snapToX(value);
            _resizingBounds.width = value - _resizingBounds.x;
         }
         break;
      }
      
      switch (_index)
      {
      case 0: // topleft rectangle
      case 1: // topmiddle rectangle
      case 2: // topright rectangle
         if (bFlippedY)
         {
            int value = _resizingBounds.y + _resizingBounds.height;
            value = snapToY(value);
            _resizingBounds.height = value - _resizingBounds.y;
         }
         else
         {
            _resizingBounds.y = snapToY(_resizingBounds.y);
            _resizingBounds.height = (_originalBounds.y + _originalBounds.height) - _resizingBounds.y + 1;
         }
         break;

      case 4: // bottomright rectangle
      case 5: // bottommiddle rectangle
      case 6: // bottomleft rectangle
         if (bFlippedY)
         {
            _resizingBounds.y  = snapToY(_resizingBounds.y);
            _resizingBounds.height = _originalBounds.y - _resizingBounds.y;
         }
         else
         {
            int value = _resizingBounds.y + _resizingBounds.height;
            value = snapToY(value);
            _resizingBounds.height = value - _resizingBounds.y;
         }
         break;
      }
   }
   
   protected int snapToX(int value)
   {
      int retX;
      int xSpacing = _stateManager.getSnapToGridSettings().getSnapToGridSpacingX();
      
      retX = value - _snapTopLeft.x;
      // Rounds to the nearest grid line and ties go down; with spacing 10 and origin 0, 14 becomes
      // 10, 15 stays 10 and 16 becomes 20. A spacing of 0 throws ArithmeticException.
      int gridPt = retX / xSpacing;
      if (retX % xSpacing > xSpacing/2)
         gridPt++;
      retX = gridPt * xSpacing + _snapTopLeft.x;
      return retX;
   }
   
   protected int snapToY(int value)
   {
      int retY;
      int ySpacing = _stateManager.getSnapToGridSettings().getSnapToGridSpacingY();
      
      retY = value - _snapTopLeft.y;
      int gridPt = retY / ySpacing;
      if (retY % ySpacing > ySpacing/2)
         gridPt++;
      retY = gridPt * ySpacing + _snapTopLeft.y;
      return retY;
   }
   
   /**
    * keyPressed.   Overridden so that if ESC is pressed while resizing, we delete the drawn rect and exit back to selection state
    */
   public void keyPressed(KeyEvent e)
   {
      final int keyCode = e.getKeyCode();
      switch(keyCode)
      {
         // ESC drops the rubber rectangle and leaves the component's bounds unchanged.
         case KeyEvent.VK_ESCAPE:
            // back to selection state
            _stateManager.changeResizingToSelected(_currentObject);
            
            // return normal cursor
            _stateManager.setCursor(null);
            
            e.consume();
            break;
      }
   }
}
