package com.obnonor.plugin.visualeditor.state.drilldown.window;

import com.obnonor.client.component.NWindow;
import com.obnonor.plugin.visualeditor.state.drilldown.DrillDownSelectionState;
import com.obnonor.plugin.visualeditor.statemanager.StateManager;
import com.obnonor.plugin.visualeditor.statemanager.WindowStateManager;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

/**
 * This class defines the action of the mouse when a user clicks anywhere on the container.
 */
public class WindowSelectedState extends DrillDownSelectionState
{
    /**
     * Selection inside a drilled-down window; mouse events count only within the content pane, so
     * the frame cannot be selected or dragged here.
     */
    public WindowSelectedState(StateManager stateManager)
    {
        super(stateManager);
    }


    /**
     * Mouse pressed action.
     * @param e MouseEvent
     */
    public void mousePressed(MouseEvent e)
    {
        Component comp = getWindowStateManager().getContentPane();

        if (comp != null)
        {
            Rectangle viewBounds = getAdjustedBounds(comp);
            // Presses outside the content pane are not consumed and fall through to later
            // handlers.
            if (viewBounds.contains(e.getPoint()))
            {
                super.mousePressed(e);
                e.consume();
            }
        }
    }


    /** catches the mouse released event for the state manager upon window selection.
     *
     * @param e  the instance of the mouse event.
     */
    public void mouseReleased(MouseEvent e)
    {
        Component comp = getWindowStateManager().getContentPane();
        if (comp != null)
        {
            Rectangle viewBounds = getAdjustedBounds(comp);
            if (viewBounds.contains(e.getPoint()))
            {
                // Release is handled and consumed only inside the content pane, matching
                // mousePressed so press and release stay paired.
                super.mouseReleased(e);
                e.consume();
            }
        }
    }


    /**
     * Handles mouse moved event if the mouse is inside the content pane bounds.
     * @param e MouseEvent
     * @return boolean
     */

    public boolean mouseMoved(MouseEvent e)
    {
        Component comp = getWindowStateManager().getContentPane();
        if (comp != null)
        {
            Rectangle viewBounds = getAdjustedBounds(comp);
            if (viewBounds.contains(e.getPoint()))
            {
                super.mouseMoved(e);
                e.consume();
            }
        }
        // Always false, even when the move was handled.
        return false;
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
                // Escape exits drill-down, and the key still reaches the base handler.
                _stateManager.exitDrillDown();
                e.consume();
                break;
        }
        super.keyPressed(e);
    }
}
