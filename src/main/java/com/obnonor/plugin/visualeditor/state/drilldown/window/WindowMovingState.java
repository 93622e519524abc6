/*
 * Moves a single selected object while the editor is drilled down into a window. Drags and
 * releases inside the content pane reach the inherited moving behaviour only when isNxmlWindow is
 * true or the content pane already holds a component. Otherwise a drag shows the no-drop cursor
 * and a release clears the cursor. A drag that leaves the pane, or happens when there is no
 * content pane, exits the drill-down. The move then continues in the parent state manager from the
 * original press point, with the same object.
 */
package com.obnonor.plugin.visualeditor.state.drilldown.window;

import com.obnonor.client.component.NPanel;
import com.obnonor.client.component.NWindow;
import com.obnonor.plugin.visualeditor.misc.HitTestResult;
import com.obnonor.plugin.visualeditor.state.MovingState;
import com.obnonor.plugin.visualeditor.statemanager.StateManager;
import com.obnonor.plugin.visualeditor.statemanager.WindowStateManager;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.dnd.DragSource;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

public class WindowMovingState extends MovingState
{
    /**
     * Creates a new instance of the Moving State Object
     */
    public WindowMovingState(StateManager stateManager)
    {
        super(stateManager);
    }

    /**
     * Processes the mouse drag action.
     */
    public boolean mouseDragged(MouseEvent e)
    {
        // Stays false unless the inherited mouseDragged runs, so handoffs and refused drops report
        // false.
        boolean bReturn = false;
        NPanel comp =  getWindowStateManager().getContentPane();
        if (comp != null)
        {
            Rectangle viewBounds = getAdjustedBounds(comp);
            if (viewBounds.contains(e.getPoint()))
            {
                // Example: in a window where isNxmlWindow is false, a content pane with 0 children
                // takes the else branch below and the drag is not passed on. With 1 or more
                // children, the inherited drag runs.
                boolean isNxml = getWindowStateManager().isNxmlWindow();
                // a non-NXML window with an empty content pane is not a drop target
                if (isNxml || ((Container)comp).getComponentCount()>0)
                {
                    bReturn = super.mouseDragged(e);
                    e.consume();
                }
                else
                {
                    // DragSource.DefaultMoveNoDrop is the standard AWT cursor for a move that
                    // cannot be dropped here; the event is consumed so nothing else acts on it.
                    getWindowStateManager().setCursor(DragSource.DefaultMoveNoDrop);
                    e.consume();
                }
            }
            else
            {
                // The press point and moved object are read before exitDrillDown, so the parent
                // state manager can resume the same move.
                Point pt = getOriginalMousePt();
                HitTestResult htr = getCurrentObject();

                getWindowStateManager().exitDrillDown();
                getWindowStateManager().getParentStateManger().changeSelectionStateToMoving(pt, htr);
            }
        }
        else
        {
            // With no content pane, the drag is handed to the parent state manager in the same way
            // as when the pointer leaves the pane.
            Point pt = getOriginalMousePt();
            HitTestResult htr = getCurrentObject();

            getWindowStateManager().exitDrillDown();
            getWindowStateManager().getParentStateManger().changeSelectionStateToMoving(pt, htr);
        }
        return bReturn;
    }


    /**
     * Processes the mouse released action.
     */
    public void mouseReleased(MouseEvent e)
    {
        // A release outside the content pane, or with no content pane, is neither handled nor
        // consumed here, so no move is completed by this state.
        NPanel comp =  getWindowStateManager().getContentPane();

        if (comp != null)
        {
            Rectangle viewBounds = getAdjustedBounds(comp);
            if (viewBounds.contains(e.getPoint()))
            {
                boolean isNxml = getWindowStateManager().isNxmlWindow();
                // Uses the same condition as mouseDragged, so a release completes a move only
                // where a drag would have been accepted.
                if (isNxml || ((Container)comp).getComponentCount()>0)
                {
                    super.mouseReleased(e);
                    e.consume();
                }
                else
                {
                    // Instead of finishing the move, the cursor is reset, undoing the no-drop
                    // cursor set during the drag.
                    getWindowStateManager().setCursor(null);
                    e.consume();
                }
            }
        }
    }

    public boolean componentInDrillDown(Component c)
    {
        // Reference comparison: true only for the window itself, not for components inside it.
        NWindow window = getWindow();
        return c == window;
    }

    /**
     * Returns this drill down state.
     * @return boolean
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
                // Escape exits the drill-down and consumes the event, which still reaches the
                // inherited keyPressed below.
                _stateManager.exitDrillDown();
                e.consume();
                break;
        }
        super.keyPressed(e);
    }
}
