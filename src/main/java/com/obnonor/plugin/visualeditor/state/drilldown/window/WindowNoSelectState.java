package com.obnonor.plugin.visualeditor.state.drilldown.window;

import com.obnonor.client.component.NMessageDialog;
import com.obnonor.client.component.NWindow;
import com.obnonor.plugin.visualeditor.state.drilldown.DrillDownNoSelectState;
import com.obnonor.plugin.visualeditor.statemanager.StateManager;
import com.obnonor.plugin.visualeditor.statemanager.WindowStateManager;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

/**
 * This no selection state is used to control the window.
 */
public class WindowNoSelectState extends DrillDownNoSelectState
{

    /**
     * Creates a new instance of the <code>WindowNoSelectState</code> object.
     *
     * @param stateManager The Window state manager.
     */
    public WindowNoSelectState(StateManager stateManager)
    {
        super(stateManager);
    }

    /**
     * Handles mouse pressed event if the mouse is inside the content pane bounds
     *
     * @param e the instance of the mouse event.
     */
    public void mousePressed(MouseEvent e)
    {
        // Only events inside the content pane are handled; the frame and title area are ignored
        // and left unconsumed.
        Component comp =  getWindowStateManager().getContentPane();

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
     * Handles mouse released event if the mouse is inside the content pane bounds
     *
     * @param e the instance of the mouse event.
     */

    public void mouseReleased(MouseEvent e)
    {
        Component comp =  getWindowStateManager().getContentPane();
        if (comp != null)
        {
            Rectangle viewBounds = getAdjustedBounds(comp);
            if (viewBounds.contains(e.getPoint()))
            {
                // Inside a message dialog the release is neither passed on nor consumed.
                if(comp.getParent() != null && (comp.getParent() instanceof NMessageDialog))
                {
                    // releases inside a message dialog are ignored
                }
                else
                {
                    super.mouseReleased(e);
                    e.consume();
                }
            }
        }
    }


    /**
     * Handles mouse moved event if the mouse is inside the content pane bounds
     *
     * @param e the instance of the mouse event.
     */
    public boolean mouseMoved(MouseEvent e)
    {
        Component comp =  getWindowStateManager().getContentPane();

        if (comp != null)
        {
            Rectangle viewBounds = getAdjustedBounds(comp);
            // Moves outside the content pane get no cursor update from this state.
            if (viewBounds.contains(e.getPoint()))
            {
                super.mouseMoved(e);
                e.consume();
            }
        }
        // Always false, whether or not the move was handled.
        return false;
    }

    /**
     * Returns the top parent window
     * @return top parent window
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
        // Cast assumes a WindowStateManager; any other manager fails at runtime.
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
                // Escape exits drill-down before the base handler runs, so that handler works on
                // the restored state.
                _stateManager.exitDrillDown();
                e.consume();
                break;
        }
        super.keyPressed(e);
    }


}
