package com.obnonor.plugin.visualeditor.state.drilldown.desktoppane;

import com.obnonor.client.component.NDesktopPane;
import com.obnonor.plugin.visualeditor.misc.HitTestResult;
import com.obnonor.plugin.visualeditor.state.MovingState;
import com.obnonor.plugin.visualeditor.statemanager.DesktopPaneStateManager;
import com.obnonor.plugin.visualeditor.statemanager.StateManager;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

/**
 * DesktopPaneMovingState represents the logic while an object is moved
 * within the desktop pane drill down boundary
 */
public class DesktopPaneMovingState extends MovingState
{
	/**
	 * Constructor of the DesktopPaneMovingState
	 *
	 * @param stateManager - StateManager for the drill down mode
	 */
	public DesktopPaneMovingState(StateManager stateManager)
	{
		super(stateManager);
	}

	/**
	 * Determines if the mouse is moving out of the drill down boundary
	 * if so, exits the drill down and lets the parent continue the move
	 *
	 * @param e MouseEvent
	 * @return boolean if it handle the event
	 */
	public boolean mouseDragged(MouseEvent e)
	{
		boolean bReturn = false;

		// check for mouse moving out of the drill down rectangle, if so hand the move over to the parent
		Component comp = getDesktopPaneStateManager().getDesktopPane();
		// A missing desktop pane is treated like leaving the boundary: the move is handed to the
		// parent.
		if (comp != null)
		{
			Rectangle viewBounds = getAdjustedBounds(comp);
			// Inside the adjusted bounds the drag stays here and is consumed so it is not handled
			// twice.
			if (viewBounds.contains(e.getPoint()))
			{
				bReturn = super.mouseDragged(e);
				e.consume();
			}
			else
			{
				// The start point and current object are read before exitDrillDown so the parent
				// can continue the same move.
				Point pt = getOriginalMousePt();
				HitTestResult htr = getCurrentObject();
				getDesktopPaneStateManager().exitDrillDown();
				// make parent StateManager enter moving state
				getDesktopPaneStateManager().getParentStateManger().changeSelectionStateToMoving(pt, htr);
			}
		}
		else
		{
			Point pt = getOriginalMousePt();
			HitTestResult htr = getCurrentObject();
			getDesktopPaneStateManager().exitDrillDown();
			// make parent StateManager enter moving state
			getDesktopPaneStateManager().getParentStateManger().changeSelectionStateToMoving(pt, htr);
		}
		return bReturn;
	}

	/**
	 * Indicate if the component is drill down into this state
	 *
	 * @param c - Component for check
	 * @return boolean if it is a Component handled
	 */
	public boolean componentInDrillDown(Component c)
	{
		NDesktopPane desktopPane = getDesktopPane();
		return (c == desktopPane);
	}

	/**
	 * Indicate if this is a drilldown state
	 *
	 * @return boolean if it is a drilldown staet
	 */
	public boolean isDrillDownState()
	{
		return true;
	}

	/**
	 * Gets the desktop pane
	 *
	 * @return - desktop Pane
	 */
	protected NDesktopPane getDesktopPane()
	{
		return getDesktopPaneStateManager().getDesktopPane();
	}

	/**
	 * get desktop pane state manager
	 *
	 * @return - DesktopPaneStateManager
	 */
	protected DesktopPaneStateManager getDesktopPaneStateManager()
	{
		return (DesktopPaneStateManager) _stateManager;
	}

	/**
	 * Handles the key event
	 *
	 * @param e - KeyEvent
	 */
	public void keyPressed(KeyEvent e)
	{
		int keyCode = e.getKeyCode();
		switch (keyCode)
		{
			case KeyEvent.VK_ESCAPE:
			{
				// Escape leaves drill down, yet the event still reaches the superclass key
				// handling below.
				_stateManager.exitDrillDown();
				e.consume();
				break;
			}
		}    // end switch

		super.keyPressed(e);
	}
}
