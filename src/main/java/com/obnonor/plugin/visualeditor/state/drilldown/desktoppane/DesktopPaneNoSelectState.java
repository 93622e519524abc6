package com.obnonor.plugin.visualeditor.state.drilldown.desktoppane;

import com.obnonor.client.component.NDesktopPane;
import com.obnonor.plugin.visualeditor.state.drilldown.DrillDownNoSelectState;
import com.obnonor.plugin.visualeditor.statemanager.DesktopPaneStateManager;
import com.obnonor.plugin.visualeditor.statemanager.StateManager;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

/**
 * State with nothing selected inside a desktop pane drill down; mouse events outside the pane
 * bounds are ignored.
 */
public class DesktopPaneNoSelectState extends DrillDownNoSelectState
{
	/**
	 * Constructor of the DesktopPaneNoSelectState
	 *
	 * @param stateManager - StateManager for the drill down mode
	 */
	public DesktopPaneNoSelectState(StateManager stateManager)
	{
		super(stateManager);
	}

	/**
	 * Process the mouse press event
	 *
	 * @param e MouseEvent
	 */
	public void mousePressed(MouseEvent e)
	{
		Component comp = getDesktopPane();
		// With no desktop pane, or a press outside its adjusted bounds, the event is neither
		// handled nor consumed.
		if (comp != null)
		{
			Rectangle viewBounds = getAdjustedBounds(comp);
			if (viewBounds.contains(e.getPoint()))
			{
				super.mousePressed(e);
				e.consume();
			}
		}
	}

	/**
	 * process the mouse released event
	 *
	 * @param e MouseEvent
	 */
	public void mouseReleased(MouseEvent e)
	{
		Component comp = getDesktopPane();
		if (comp != null)
		{
			Rectangle viewBounds = getAdjustedBounds(comp);
			if (viewBounds.contains(e.getPoint()))
			{
				super.mouseReleased(e);
				e.consume();
			}
		}
	}

	/**
	 * process the mouse moved event
	 *
	 * @param e MouseEvent
	 */
	public boolean mouseMoved(MouseEvent e)
	{
		Component comp = getDesktopPane();
		if (comp != null)
		{
			Rectangle viewBounds = getAdjustedBounds(comp);
			if (viewBounds.contains(e.getPoint()))
			{
				super.mouseMoved(e);
				e.consume();
			}
		}
		// Always returns false, even when the move was handled inside the bounds.
		return false;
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
