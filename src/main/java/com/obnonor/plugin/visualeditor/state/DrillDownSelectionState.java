package com.obnonor.plugin.visualeditor.state;

import com.obnonor.plugin.visualeditor.misc.PaintUtils;
import com.obnonor.plugin.visualeditor.misc.SelectionHandles;
import com.obnonor.plugin.visualeditor.statemanager.StateManager;

import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

/**
 * The DrillDownSelectionState object is a subclass of the
 * SelectionState that allows for the highlighting of child
 * Components contained in composite components or containment 
 * hirachies based on specific layout managers.
 * 
 */
public class DrillDownSelectionState extends SelectionState {
	
	/**
	 * Constructor for DrillDownSelectionState object
	 * @param stateManager
	 */
	public DrillDownSelectionState(StateManager stateManager) 
	{
		super(stateManager);
	}
	
	/**
	 * Override the default calculation done by SelectionState.
	 * The selection handles are rebuilt around the edit outline bounds.
	 * 
	 * @return False in all instances.
	 */
	public boolean recaclcHitTest()
	{
		boolean bReturn = false;
		// Resize handles are placed around the enlarged edit outline and not around the hit
		// bounds, so they match what paint draws.
		_selectionHandles = SelectionHandles.createResizeHandles(getEditOutlineBounds());
		return bReturn;
	}
	
	/**
	 * Indicates the drill down model is active when this method
	 * is invoked.
	 * 
	 * @return True always
	 */
	public boolean isDrillDownState()
	{
		return true;
	}
	
	/**
	 * Tracks any cursor changes necessary for resize or move operations
	 * done on the client canvas of the Editor.  The mouse event is consumed
	 * when a cursor is chosen.
	 * 
	 * @param e The java.awt.MouseEvent to be tested for a Cursor
	 * change.
	 * @return False always to indicate that no drop action is required in
	 * the phase.
	 * 
	 */
	public boolean mouseMoved(MouseEvent e)
	{
		Cursor c = null;
		Point pt = e.getPoint();
		if (_selectionHandles != null)
		{
			Rectangle rBounds = _selectionHandles.getBounds();
			if (rBounds.contains(pt))
			{
				c = _selectionHandles.getCursor(pt);

				// Inside the handle area but not on a handle, the margin outside the drilled
				// component shows a move cursor; inside the component the cursor stays null.
				if (c == null)
				{
					Rectangle drillBounds = getAdjustedBounds(_currentObject.getSelectedComponent());
					if (!drillBounds.contains(pt))
						c = Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR);	
				}
				
				if (c != null)
					e.consume();
			}
		}
		// The cursor is always set, so moving off the handles resets it to null.
		_stateManager.setCursor(c);
		return false;
	}
	
	/**
	 * Handles mouse press methods for the StateManager.  Calls the 
	 * corresponding state object contained in the state managers
	 * object reference.
	 * 
	 * @param e The java.awt.MousePressedEvent to process
	 */
	public void mousePressed(MouseEvent e)
	{
		// _selectionHandles is used here before its null check, so handles must exist when a press
		// arrives.
		Rectangle rBounds = _selectionHandles.getBounds();
		if (rBounds.contains(e.getPoint()))
		{
			if (e.isPopupTrigger())
			{
				processContextMenu(e);
				e.consume();
			}
			else if (this.isLeftMouseButton(e))
			{
				Point pt = e.getPoint();
				if (_selectionHandles != null)
				{
					int index = _selectionHandles.getHandleIndex(pt);
					if (index != -1)
					{
						// Drill down is cleared before changing state so the resize or move starts
						// from the normal selection model.
						_stateManager.clearDrillDownState();
						_stateManager.changeSelectedToResize(pt,_currentObject,index);
						e.consume();
						return;
					}
				}
				_stateManager.clearDrillDownState();
				_stateManager.changeSelectionStateToMoving(pt,_currentObject);
				e.consume();
			}
		}
		else
		{
			// A press outside the outline leaves drill down and sends the same event back through
			// the state manager to the new state.
			_stateManager.clearDrillDownState();
			_stateManager.processMouseEvent(e);
		}
	}
	
	/**
	 * Handles mouse released methods for the StateManager.  Calls the 
	 * corresponding state object contained in the state managers
	 * object reference.
	 * 
	 * @param e The java.awt.MouseReleasedEvent to process
	 */
	public void mouseReleased(MouseEvent e)
	{
		if (e.isPopupTrigger())
		{
			if (_selectionHandles != null)
			{
				Rectangle rBounds = _selectionHandles.getBounds();
				if (rBounds.contains(e.getPoint()))
				{
					// The drilled component is selected before the context menu opens, so the menu
					// acts on it.
					_stateManager.changeStateToSelected(_currentObject.getSelectedComponent());
					_stateManager.processOnContextMenu(e.getPoint());
					e.consume();
				}
			}
		}
	}
	
	/**
	 * Paints the selection handles for the panel provided.
	 *
	 * @param g The java.awt.Graphics object to process
	 */
	public void paint(Graphics g)
	{
		g.setColor(PaintUtils.s_editComponentOutlineColor);
		Rectangle rBounds = getEditOutlineBounds();
		PaintUtils.doDottedRectangle(g,rBounds,2);			
		super.paint(g);
	}
	
	/**
	 * Returns the Bounds for the outline which indicates 
	 * which component is being directly mainpulated.
	 * 
	 * @return The new Bounds for the outline to be drawn and repainted
	 */
	protected Rectangle getEditOutlineBounds()
	{
		Rectangle hitTestBounds = _currentObject.getHitTestBounds();
		// grow changes the rectangle that getHitTestBounds returned, making the outline 5 pixels
		// larger on each side than the hit bounds.
		hitTestBounds.grow(5,5);
		return hitTestBounds;
	}
}
