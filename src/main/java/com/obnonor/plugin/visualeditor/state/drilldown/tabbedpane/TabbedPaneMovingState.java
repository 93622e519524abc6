package com.obnonor.plugin.visualeditor.state.drilldown.tabbedpane;

import com.obnonor.client.component.NTabbedPane;
import com.obnonor.plugin.visualeditor.misc.HitTestResult;
import com.obnonor.plugin.visualeditor.state.MovingState;
import com.obnonor.plugin.visualeditor.statemanager.StateManager;
import com.obnonor.plugin.visualeditor.statemanager.TabbedPaneStateManager;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.dnd.DragSource;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

//for moving state when inside of tabbed pane
public class TabbedPaneMovingState extends MovingState {
    NTabbedPane.NTab _initialTab = null;
    NTabbedPane.NTab _currentTab = null;

    /**
     * Creates an instance of TabbedPaneMovingState with the specified state
     * manager
     *
     * @param stateManager
     */
    public TabbedPaneMovingState(StateManager stateManager) {
        // Moving state for one component inside a tabbed pane; the tab selected at construction is
        // kept so its handles can be restored.
        super(stateManager);
        _initialTab = getTabbedPane().getSelectedTab();
    }

    /**
     * process mouse dragged event
     *
     * @param e mouse event
     * @return true processed false not processed
     */
    public boolean mouseDragged(MouseEvent e) {
        boolean bReturn = true;

        NTabbedPane.NTab tab = getTabbedPaneStateManager().getTabFromMouseEvent(e);
        if (tab != null) {
            // Entering a different tab hides the move's selection handles, since the moved
            // component belongs to the original tab; coming back restores them.
            cleanupHighlights();
            if (tab != _currentTab) {
                if (tab != _initialTab) {
                    clearSelectionHandles();
                } else {
                    resetSelectionHandles();
                }

                _currentTab = tab;
                getTabbedPaneStateManager().selectTab(_currentTab);
            }

            //force cursor change because when no menu is present,
            //the container code for setting cursor isn't
            //always hit, this code, it will still propagate up the tree
            //as needed to change the cursor to notmoving when no menu is present
            _stateManager.setCursor(DragSource.DefaultMoveNoDrop);

            //we don't want choosing tabs mixed with moving
            e.consume();
        } else {
            Rectangle rBounds = getAdjustedBounds(getTabbedPane());
            // Within the pane only the selected view accepts the move; the rest of the pane shows
            // no-drop and consumes the event.
            if (rBounds.contains(e.getPoint())) {
                Component c = getTabbedPaneStateManager().getSelectedView();
                Rectangle viewBounds = (c != null) ? getAdjustedBounds(c) : new Rectangle();
                if (viewBounds.contains(e.getPoint())) {
                    bReturn = super.mouseDragged(e);
                    //if we inside of our selected view, we can allow it.
                    e.consume();
                } else {
                    cleanupHighlights();
                    //force cursor change because when no menu is present,
                    //the container code for setting cursor isn't
                    //always hit, this code, it will still propagate up the tree
                    //as needed to change the cursor to notmoving when no menu is present
                    _stateManager.setCursor(DragSource.DefaultMoveNoDrop);
                    e.consume();
                }
            } else {
                //not over our view anymore, leave state
                Point pt = getOriginalMousePt();
                HitTestResult htr = getCurrentObject();
                getTabbedPaneStateManager().exitDrillDown();
                getTabbedPaneStateManager().getParentStateManger().changeSelectionStateToMoving(pt, htr);
            }
        }
        return bReturn;
    }

    /**
     * process mouse released event
     *
     * @param e mouse event
     */
    public void mouseReleased(MouseEvent e) {
        // A release inside the view completes the move; a release elsewhere in the pane cancels it
        // and reselects the dragged component.
        Rectangle rBounds = getAdjustedBounds(getTabbedPane());
        if (rBounds.contains(e.getPoint())) {
            Component c = getTabbedPaneStateManager().getSelectedView();
            Rectangle viewBounds = (c != null) ? getAdjustedBounds(c) : new Rectangle();
            if (viewBounds.contains(e.getPoint())) {
                super.mouseReleased(e);
            } else {
                getTabbedPaneStateManager().changeStateToSelected(getCurrentObject().getSelectedComponent());
                getTabbedPaneStateManager().setCursor(null);
            }
            e.consume();
        } else {
            // Outside the pane the selection is restored in the parent manager, so the hit result
            // must be taken before exitDrillDown.
            HitTestResult htr = getCurrentObject();
            getTabbedPaneStateManager().exitDrillDown();
            getTabbedPaneStateManager().getParentStateManger().changeStateToSelected(htr.getSelectedComponent());
            e.consume();
        }
    }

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
