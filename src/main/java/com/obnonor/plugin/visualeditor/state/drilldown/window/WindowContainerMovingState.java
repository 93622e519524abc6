/*
 * Lets a container be dragged while the editor is drilled down into a window. Drags inside the
 * window's content pane go to the inherited container-moving behaviour. When the pointer leaves
 * that pane, or the window has no content pane, the drill-down is exited and the same move is
 * restarted in the parent state manager, using the original press point and the object being
 * moved. Escape also exits the drill-down. Every window lookup goes through the state manager cast
 * to WindowStateManager.
 */
package com.obnonor.plugin.visualeditor.state.drilldown.window;

import com.obnonor.client.component.NWindow;
import com.obnonor.plugin.visualeditor.misc.HitTestResult;
import com.obnonor.plugin.visualeditor.state.ContainerMovingState;
import com.obnonor.plugin.visualeditor.statemanager.StateManager;
import com.obnonor.plugin.visualeditor.statemanager.WindowStateManager;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

public class WindowContainerMovingState extends ContainerMovingState
{
    public WindowContainerMovingState(StateManager stateManager)
    {
        super(stateManager);
    }

    /**
     * Processes the mouse drag action.
     */
    public boolean mouseDragged(MouseEvent e)
    {
        // Stays false on both handoff paths, so the caller gets the inherited result only for
        // drags inside the content pane.
        boolean bReturn = false;
        Component comp = getWindowStateManager().getContentPane();

        if (comp != null)
        {
            Rectangle viewBounds = getAdjustedBounds(comp);
            // Only this path consumes the event; after a handoff the event is left unconsumed.
            if (viewBounds.contains(e.getPoint()))
            {
                bReturn = super.mouseDragged(e);
                e.consume();
            }
            else
            {
                // The press point and moved object are read before exitDrillDown, so the parent
                // state manager can resume the move from where it began.
                Point pt = getOriginalMousePt();
                HitTestResult htr = getCurrentObject();

                getWindowStateManager().exitDrillDown();
                getWindowStateManager().getParentStateManger().changeSelectionStateToMoving(pt, htr);
            }
        }
        else
        {
            // With no content pane there is no area inside the window to move within, so the drag
            // is handed off just as if the pointer had left the pane.
            Point pt = getOriginalMousePt();
            HitTestResult htr = getCurrentObject();

            getWindowStateManager().exitDrillDown();
            getWindowStateManager().getParentStateManger().changeSelectionStateToMoving(pt, htr);
        }
        return bReturn;
    }

    /**
     * Compares by reference, so this is true only for the window object itself and not for any of
     * its children.
     */
    public boolean componentInDrillDown(Component c)
    {
        NWindow window = getWindow();
        return c == window;
    }

    /**
     * Find out if the state manager is using IDrillDownState.
     * @return boolean value for implementation of IDrillDownState
     */
    public boolean isDrillDownState()
    {
        return true;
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
        // Assumes this state is only built with a WindowStateManager; any other manager makes this
        // cast throw ClassCastException.
        return (WindowStateManager)_stateManager;
    }

    /**
     * Processes the key action.
     * @param e KeyEvent
     */
    public void keyPressed(KeyEvent e)
    {
        int keyCode = e.getKeyCode();
        switch (keyCode)
        {
            case KeyEvent.VK_ESCAPE:
                // Escape exits the drill-down and consumes the event, but the event still reaches
                // the inherited keyPressed below; other keys go straight there.
                _stateManager.exitDrillDown();
                e.consume();
                break;
        }
        super.keyPressed(e);
    }
}
