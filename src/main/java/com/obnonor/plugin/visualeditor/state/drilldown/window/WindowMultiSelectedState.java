package com.obnonor.plugin.visualeditor.state.drilldown.window;

import com.obnonor.client.component.NWindow;
import com.obnonor.plugin.visualeditor.state.MultiSelectionState;
import com.obnonor.plugin.visualeditor.statemanager.StateManager;
import com.obnonor.plugin.visualeditor.statemanager.WindowStateManager;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

/**
 *
 * This class defines the action of the mouse when a user clicks anywhere on the container.
 *
 */
public class WindowMultiSelectedState extends MultiSelectionState
{
    /**
     * Mouse handling is the plain multi-selection behaviour with no content-pane bounds check,
     * unlike the other window states.
     */
    public WindowMultiSelectedState(StateManager stateManager)
    {
        super(stateManager);
    }

    /**
     * Pressed mouse action.
     * @param e MouseEvent
     */
    public void mousePressed(MouseEvent e)
    {
        // Presses anywhere, including the window frame, reach the base multi-selection logic.
        super.mousePressed(e);
    }

    /**
     * Released mouse action.
     * @param e MouseEvent
     */
    public void mouseReleased(MouseEvent e)
    {
        super.mouseReleased(e);
    }

    /**
     * Returns the top parent window
     * @return NWindow
     */
    protected NWindow getWindow()
    {
        return getWindowStateManager().getWindow();
    }

    /**
     * Returns the root state manager requesting this method
     * @return WindowStateManager
     */
    protected WindowStateManager getWindowStateManager()
    {
        return (WindowStateManager)_stateManager;
    }

    /**
     * The keys pressed value is compared to the ESC key and
     * exits the drill down.
     * @param e KeyEvent
     */
    public void keyPressed(KeyEvent e)
    {
        int keyCode = e.getKeyCode();
        switch (keyCode)
        {
            case KeyEvent.VK_ESCAPE:
                // Escape leaves drill-down first; the base handler still gets the key afterwards,
                // already consumed.
                _stateManager.exitDrillDown();
                e.consume();
                break;
        }
        super.keyPressed(e);
    }

}
