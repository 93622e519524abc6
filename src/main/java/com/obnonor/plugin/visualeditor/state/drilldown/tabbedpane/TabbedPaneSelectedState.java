package com.obnonor.plugin.visualeditor.state.drilldown.tabbedpane;

import com.obnonor.client.component.NTabbedPane;
import com.obnonor.plugin.visualeditor.misc.HitTestResult;
import com.obnonor.plugin.visualeditor.state.drilldown.DrillDownSelectionState;
import com.obnonor.plugin.visualeditor.statemanager.StateManager;
import com.obnonor.plugin.visualeditor.statemanager.TabbedPaneStateManager;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Vector;

/**
 * This state handles the TabbedPaneSelected drilldown state.  This class
 * handles checks to insure correct tab selection and prevents selection
 * of a hidden view item.
 *
 */
public class TabbedPaneSelectedState extends DrillDownSelectionState
{
    /**
     * Tab found under the last mouse press inside the tab bounds; mouseReleased and
     * getSelectedComponents reuse it, and it stays null when the press was over no tab.
     */
    NTabbedPane.NTab _currentTab = null;

    /**
     * Constructor for allowing access to all the properties and methods through some
     * reference point.
     * @param stateManager StateManager for managing states
     */
    public TabbedPaneSelectedState(StateManager stateManager)
    {
        super(stateManager);
    }

    /**
     * Accepts the new HitTestResult from the user interaction.
     * @param htr HitTestResult
     */
    public void setHitTestResult(HitTestResult htr)
    {
        // I'm calling this method because selection could happen selecting a
        // tab in a tabbed pane.
        getTabbedPaneStateManager().selectTab(htr);
        // The tab is selected before the base state records the hit, so the selection lands on the
        // tab that is now showing.
        super.setHitTestResult(htr);
    }

    /**
     * Checks for right mouse down.
     * If in the tab panel, either select a new tab, 
     * insure the mouse is in the current view,
     * or display popup menu.
     * @param e MouseEvent
     */
    public void mousePressed(MouseEvent e)
    {
        Point pt = e.getPoint();
        // Events outside the tabbed pane's adjusted bounds are left unconsumed and fall through to
        // whoever handles them next.
        Rectangle tabBounds = getAdjustedBounds(getTabbedPane());
        if (tabBounds.contains(pt))
        {
            _currentTab = getTabbedPaneStateManager().getTabFromMouseEvent(e);
            // A popup trigger on a tab selects that tab first, so the context menu acts on the tab
            // the user clicked.
            if (e.isPopupTrigger())
            {
                if (_currentTab != null)
                {
                    getTabbedPaneStateManager().selectTab(_currentTab);
                }
                getTabbedPaneStateManager().processOnContextMenu(pt);
                e.consume();
            }
            else
            {
                // Plain presses reach the base selection logic only inside the visible view;
                // anywhere else in the pane, such as empty tab-strip space, drops the selection.
                if (getTabbedPaneStateManager().mouseInCurrentView(pt))
                {
                    super.mousePressed(e);
                }
                else
                {
                    getTabbedPaneStateManager().changeToNotSelected();
                }
                // Consumed in both branches so a press inside the pane never reaches outer
                // handlers.
                e.consume();
            }
        }
    }

    /**
     * Checks to perform the following actions depending on trigger.
     * If in the tab panel, either select a new tab, 
     * the mouse is in the current view, 
     * or display popup menu.
     * @param e MouseEvent
     */
    public void mouseReleased(MouseEvent e)
    {
        Point pt = e.getPoint();
        Rectangle tabBounds = getAdjustedBounds(getTabbedPane());

        if (tabBounds.contains(pt))
        {
            // Some platforms report the popup trigger on release rather than press, so the menu is
            // handled here as well.
            if (e.isPopupTrigger())
            {
                // Relies on _currentTab from the preceding mousePressed; a release with no press
                // in this state sees a stale or null tab.
                if (_currentTab != null)
                {
                    getTabbedPaneStateManager().selectTab(_currentTab);
                    getTabbedPaneStateManager().processOnContextMenu(_currentTab, pt);
                    e.consume();
                }
                else if (getTabbedPaneStateManager().mouseInCurrentView(pt))
                {
                    super.mouseReleased(e);
                    e.consume();
                }
            }
            else if (_currentTab != null)
            {
                getTabbedPaneStateManager().selectTab(_currentTab);
                e.consume();
            }
            else
            {
                if (getTabbedPaneStateManager().mouseInCurrentView(pt))
                {
                    super.mouseReleased(e);
                }
                else
                {
                    getTabbedPaneStateManager().changeToNotSelected();
                }
                e.consume();
            }
        }
    }

    /**
     * Used to retrieve the selected components.
     * @return Vector of HitTestResult
     */
    public Vector getSelectedComponents(Point pt)
    {
        // Always returns exactly one hit except when delegating over the view: the tab, the view's
        // selection, or the tabbed pane itself.
        Vector components = new Vector();
        if (_currentTab != null)
        {
            components.addElement(new HitTestResult(getClientPanel(), _currentTab));
        }
        else if (getTabbedPaneStateManager().mouseInCurrentView(pt))
        {
            components = getSelectedComponents();
        }
        else
        {
            components.addElement(new HitTestResult(getClientPanel(), getTabbedPane()));
        }
        return components;
    }

    /**
     * Sets a cursor for different selection states.
     * If the mouse is over a tab of the tabbedpane, set cursor to null.
     * If the mouse is not in the current view, set cursor to null.
     * @param e MouseEvent
     * @return boolean 
     */
    public boolean mouseMoved(MouseEvent e)
    {
        Point pt = e.getPoint();
        Rectangle tabBounds = getAdjustedBounds(getTabbedPane());
        if (tabBounds.contains(pt))
        {
            NTabbedPane.NTab tab = getTabbedPaneStateManager().getTabFromMouseEvent(e);
            if (tab != null)
            {
                // A null cursor over tabs and outside the view stops the base state from showing
                // its move or resize cursors there.
                _stateManager.setCursor(null);
                e.consume();
            }
            else
            {
                Component c = getTabbedPaneStateManager().getSelectedView();
                if (c != null)
                {
                    Rectangle viewBounds = getAdjustedBounds(c);
                    if (viewBounds.contains(pt))
                    {
                        super.mouseMoved(e);
                        e.consume();
                    }
                    else
                    {
                        _stateManager.setCursor(null);
                        e.consume();
                    }
                }
	       else
                {
		   _stateManager.setCursor(null);
                   e.consume();
		}
            }
        }
        // Always false, even when the event was handled and consumed.
        return false;
    }

    protected NTabbedPane getTabbedPane()
    {
        return getTabbedPaneStateManager().getTabbedPane();
    }

    /**
     * Function to retrieve the TabbedPaneStateManager
     * @return TabbedPaneStateManager
     */
    protected TabbedPaneStateManager getTabbedPaneStateManager()
    {
        // Valid only when this state is built with a TabbedPaneStateManager; any other manager
        // throws ClassCastException on first use.
        return (TabbedPaneStateManager)_stateManager;
    }

    /**
     * Set the keyPressed action
     * @param e KeyEvent
     */
    public void keyPressed(KeyEvent e)
    {
        int keyCode = e.getKeyCode();
        switch (keyCode)
        {
            case KeyEvent.VK_ESCAPE:
                // Escape leaves drill-down, but the event is still passed to the base handler
                // afterwards.
                _stateManager.exitDrillDown();
                e.consume();
                break;
        }
        super.keyPressed(e);
    }

}
