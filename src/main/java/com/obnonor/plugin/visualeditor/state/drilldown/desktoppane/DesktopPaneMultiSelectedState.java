package com.obnonor.plugin.visualeditor.state.drilldown.desktoppane;

import com.obnonor.client.component.NDesktopPane;
import com.obnonor.plugin.visualeditor.state.MultiSelectionState;
import com.obnonor.plugin.visualeditor.statemanager.DesktopPaneStateManager;
import com.obnonor.plugin.visualeditor.statemanager.StateManager;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

/**
 * DesktopPaneMultiSelectedState represents the logic when several objects are selected
 * within the desktop pane drill down
 */
public class DesktopPaneMultiSelectedState extends MultiSelectionState
{
	/**
	 * Constructor of the DesktopPaneMultiSelectedState
	 *
	 * @param stateManager - StateManager for the drill down mode
	 */
	public DesktopPaneMultiSelectedState(StateManager stateManager)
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
		// Press and release go straight to the superclass with no boundary check, unlike the
		// single selection and no select states.
		super.mousePressed(e);
	}

	/**
	 * process the mouse released event
	 *
	 * @param e MouseEvent
	 */
	public void mouseReleased(MouseEvent e)
	{
		super.mouseReleased(e);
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
		// This cast holds only when the state is built with a DesktopPaneStateManager.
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
				// Escape leaves drill down, then the superclass handles the same key, so it sees a
				// consumed event.
				_stateManager.exitDrillDown();
				e.consume();
				break;
			}
		}    // end switch

		super.keyPressed(e);
	}
}
