/*
 * Moves several selected objects at once while the editor is drilled down into a window. Drags and
 * releases inside the content pane are passed to the inherited multi-moving behaviour only when
 * that pane already holds at least one component, with no exception for any window type. Otherwise
 * a drag shows the no-drop cursor and a release clears the cursor. When a drag leaves the pane, or
 * there is no content pane, the drill-down is exited. The multi-move then restarts in the parent
 * state manager with the original point, the selected object and the list of moved objects.
 */
package com.obnonor.plugin.visualeditor.state.drilldown.window;

import com.obnonor.client.component.NPanel;
import com.obnonor.client.component.NWindow;
import com.obnonor.plugin.visualeditor.misc.HitTestResult;
import com.obnonor.plugin.visualeditor.state.MultiMovingState;
import com.obnonor.plugin.visualeditor.statemanager.StateManager;
import com.obnonor.plugin.visualeditor.statemanager.WindowStateManager;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.dnd.DragSource;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Vector;

public class WindowMultiMovingState extends MultiMovingState
{
    public WindowMultiMovingState(StateManager stateManager)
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
                // Example: a content pane with 0 children refuses the drag and shows the no-drop
                // cursor; with 1 or more children the inherited drag runs.
                if (((Container)comp).getComponentCount()>0)
                {
                    bReturn = super.mouseDragged(e);
                    e.consume();
                }
                else
                {
                    // DragSource.DefaultMoveNoDrop is the standard AWT no-drop move cursor; the
                    // event is consumed so the refused drag goes no further.
                    getWindowStateManager().setCursor(DragSource.DefaultMoveNoDrop);
                    e.consume();
                }
            }
            else
            {
                // The point, selected object and object list are all read before exitDrillDown, so
                // the parent state manager can restart the same multi-move. The list is passed on
                // as returned by getObjects.
                Point pt = getOriginalMousePt();
                HitTestResult htr = getSelectedObject();
                Vector objects = getObjects();

                getWindowStateManager().exitDrillDown();
                getWindowStateManager().getParentStateManger().changeSelectionStateToMultiMoving(pt, htr, objects);
            }
        }
        else
        {
            // With no content pane, the whole selection is handed off in the same way as when the
            // pointer leaves the pane.
            Point pt = getOriginalMousePt();
            HitTestResult htr = getSelectedObject();
            Vector objects = getObjects();

            getWindowStateManager().exitDrillDown();
            getWindowStateManager().getParentStateManger().changeSelectionStateToMultiMoving(pt, htr, objects);
        }
        return bReturn;
    }


    /**
     * Processes the mouse released action.
     */
    public void mouseReleased(MouseEvent e)
    {
        // A release outside the content pane, or with no content pane, is neither handled nor
        // consumed here.
        NPanel comp =  getWindowStateManager().getContentPane();
        if (comp != null)
        {
            Rectangle viewBounds = getAdjustedBounds(comp);
            if (viewBounds.contains(e.getPoint()))
            {
                // Uses the same non-empty test as mouseDragged, so a release completes the move
                // only where the drag was accepted.
                if (((Container)comp).getComponentCount()>0)
                {
                    super.mouseReleased(e);
                    e.consume();
                }
                else
                {
                    // Clears the no-drop cursor instead of completing the move into an empty
                    // content pane.
                    getWindowStateManager().setCursor(null);
                    e.consume();
                }
            }
        }
    }

    public boolean componentInDrillDown(Component c)
    {
        // Reference comparison: true only for the window itself, not for its children.
        NWindow window = getWindow();
        return c == window;
    }

    /**
     * Returns the state for drill down.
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

    public void keyPressed(KeyEvent e)
    {
        int keyCode = e.getKeyCode();
        switch (keyCode)
        {
            case KeyEvent.VK_ESCAPE:
                // Escape exits the drill-down and consumes the event; the event is still passed to
                // the inherited keyPressed afterwards.
                _stateManager.exitDrillDown();
                e.consume();
                break;
        }
        super.keyPressed(e);
    }
}
