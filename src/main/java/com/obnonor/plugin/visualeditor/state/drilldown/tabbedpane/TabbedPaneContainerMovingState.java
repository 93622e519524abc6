package com.obnonor.plugin.visualeditor.state.drilldown.tabbedpane;

import com.obnonor.client.component.NTabbedPane;
import com.obnonor.plugin.visualeditor.misc.HitTestResult;
import com.obnonor.plugin.visualeditor.state.ContainerMovingState;
import com.obnonor.plugin.visualeditor.statemanager.StateManager;
import com.obnonor.plugin.visualeditor.statemanager.TabbedPaneStateManager;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

//for moving when something inside of tabbed pane is selected
public class TabbedPaneContainerMovingState extends ContainerMovingState {
    NTabbedPane.NTab _currentTab = null;

    /**
     * Drill-down state for moving a single container selection inside a tabbed pane; the manager
     * passed in must be a TabbedPaneStateManager or every getter here fails its cast.
     */
    public TabbedPaneContainerMovingState(StateManager stateManager) {
        super(stateManager);
    }

    /**
     * process mouse dragged event
     *
     * @param e mouse event
     * @return true processed false not processed
     */
    public boolean mouseDragged(MouseEvent e) {
        boolean bReturn = false;

        // A drag over a tab header is swallowed without moving, so tab switching never doubles as
        // a drop.
        NTabbedPane.NTab tab = getTabbedPaneStateManager().getTabFromMouseEvent(e);
        if (tab != null) {
            //mouse is over a tab, don't let drop during tab selection
            e.consume();
        } else {
            Component c = getTabbedPaneStateManager().getSelectedView();
            Rectangle viewBounds = (c != null) ? getAdjustedBounds(c) : new Rectangle();
            // Only the selected tab's view accepts the move, and the event is consumed so the
            // parent manager does not handle it as well.
            if (viewBounds.contains(e.getPoint())) {
                bReturn = super.mouseDragged(e);
                //if we inside of our selected view, we can allow it.
                e.consume();
            } else {
                //not over our view anymore, leave state
                Point pt = getOriginalMousePt();
                // The start point and hit result are read before exitDrillDown, because leaving
                // replaces this state and the parent restarts the move from them.
                HitTestResult htr = getCurrentObject();
                getTabbedPaneStateManager().exitDrillDown();
                getTabbedPaneStateManager().getParentStateManger().changeSelectionStateToMoving(pt, htr);
            }
        }

        return bReturn;
    }

    /**
     * A component counts as part of this drill-down only when it is the tabbed pane itself, not
     * one of its children.
     */
    public boolean componentInDrillDown(Component c) {
        NTabbedPane tabPane = getTabbedPane();
        return (c == tabPane);
    }

    public boolean isDrillDownState() {
        return true;
    }

    protected NTabbedPane getTabbedPane() {
        return getTabbedPaneStateManager().getTabbedPane();
    }

    protected TabbedPaneStateManager getTabbedPaneStateManager() {
        return (TabbedPaneStateManager) _stateManager;
    }

    /**
     * process key pressed ESC - exit drill down ( go to parent state )
     *
     * @param e key pressed
     */
    public void keyPressed(KeyEvent e) {
        int keyCode = e.getKeyCode();
        switch (keyCode) {
            case KeyEvent.VK_ESCAPE:
                // Escape leaves the drill-down but still falls through to the base handler; other
                // keys are left unconsumed so modifiers keep working.
                _stateManager.exitDrillDown();
                e.consume();
                break;
            //don't exhaust shift, alt, ctrl stuff
            default:
                break;
        }
        super.keyPressed(e);
    }
}
