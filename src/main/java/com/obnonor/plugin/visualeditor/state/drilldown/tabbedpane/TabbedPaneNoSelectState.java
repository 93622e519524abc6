package com.obnonor.plugin.visualeditor.state.drilldown.tabbedpane;

import com.obnonor.client.component.NTabbedPane;
import com.obnonor.plugin.visualeditor.misc.HitTestResult;
import com.obnonor.plugin.visualeditor.state.drilldown.DrillDownNoSelectState;
import com.obnonor.plugin.visualeditor.statemanager.StateManager;
import com.obnonor.plugin.visualeditor.statemanager.TabbedPaneStateManager;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Vector;

//for no selection inside of tabbed pane
public class TabbedPaneNoSelectState extends DrillDownNoSelectState {
    NTabbedPane.NTab _currentTab = null;

    /**
     * No-selection state inside a tabbed pane; presses outside the pane bounds are ignored here
     * and not consumed.
     */
    public TabbedPaneNoSelectState(StateManager stateManager) {
        super(stateManager);
    }

    /**
     * Lets a caller preset the clicked tab, which mouseReleased and getSelectedComponents read.
     */
    public void setCurrentTab(NTabbedPane.NTab tab) {
        _currentTab = tab;
    }

    public void mousePressed(MouseEvent e) {
        Point pt = e.getPoint();
        Rectangle tabBounds = getAdjustedBounds(getTabbedPane());
        if (tabBounds.contains(pt)) {
            // Records the tab under the press, or null off the headers, for the release and for
            // getSelectedComponents.
            _currentTab = getTabbedPaneStateManager().getTabFromMouseEvent(e);
            if (e.isPopupTrigger()) {
                getTabbedPaneStateManager().processOnContextMenu(pt);
                e.consume();
            } else {
                if (getTabbedPaneStateManager().mouseInCurrentView(pt)) {
                    //we don't want to get hit twice, close menu if we were hit.
                    super.mousePressed(e);
                } else {
                    //hitting some part other than the view..treat this just like
                    //we had hit some base container without doing anything else.
                    getTabbedPaneStateManager().processSelectionChange(getTabbedPane());
                    // Clicking the pane outside its view selects the tabbed pane itself; a repaint
                    // follows only when the base pane actually changed.
                    if (selectBasePane(null)) {
                        getTabbedPaneStateManager().forceRepaint(false);
                    }
                }
                e.consume();
            }
        }
    }

    public void mouseReleased(MouseEvent e) {
        Point pt = e.getPoint();
        Rectangle tabBounds = getAdjustedBounds(getTabbedPane());
        if (tabBounds.contains(pt)) {
            // A right-click on a header selects that tab before its menu opens; a right-click in
            // the view is passed on as a press so nested selection enters the drill-down.
            if (e.isPopupTrigger()) {
                //only select a tab if user clicked on a tab.
                //user may have right clicked something else inside of
                //tab
                if (_currentTab != null) {
                    getTabbedPaneStateManager().selectTab(_currentTab);
                    getTabbedPaneStateManager().processOnContextMenu(_currentTab, pt);
                    e.consume();
                } else if (getTabbedPaneStateManager().mouseInCurrentView(pt)) {
                    //need this here to make sure that nested select moves to drilled down switch.
                    super.mousePressed(e);
                    e.consume();
                }
            } else {
                //only select a tab if user clicked on a tab.
                if (_currentTab != null) {
                    // A tab is only switched on release, from the tab stored at press time.
                    getTabbedPaneStateManager().selectTab(_currentTab);
                    e.consume();
                } else {
                    if (getTabbedPaneStateManager().mouseInCurrentView(pt)) {
                        //we don't want to get hit twice, close menu if we were hit.
                        super.mouseReleased(e);
                    } else {
                        //hitting some part other than the view..treat this just like
                        //we had hit some base container without doing anything else.
                        getTabbedPaneStateManager().processSelectionChange(getTabbedPane());
                        if (selectBasePane(null)) {
                            getTabbedPaneStateManager().forceRepaint(false);
                        }
                    }
                    e.consume();
                }
            }
        }
    }

    /**
     * Always returns at most one hit: the pressed tab, the selected view, or the tabbed pane
     * itself; it stays empty only when the pointer is in the view and no view exists.
     */
    public Vector getSelectedComponents(Point pt) {
        Vector components = new Vector();
        if (_currentTab != null) {
            getTabbedPaneStateManager().processSelectionChange(_currentTab);
            components.addElement(new HitTestResult(getClientPanel(), _currentTab));
        } else if (getTabbedPaneStateManager().mouseInCurrentView(pt)) {
            //need this here to make sure that nested select moves to drilled down switch.
            Component panel = getTabbedPaneStateManager().getSelectedView();
            if (panel != null) {
                components.addElement(new HitTestResult(getClientPanel(), panel));
            }
        } else {
            //hitting some part other than the view..treat this just like
            //we had hit some base container without doing anything else.
            //we know the base container is the tabbedpane because
            //nothing else that is in the loop is on top of it.
            components.addElement(new HitTestResult(getClientPanel(), getTabbedPane()));
        }
        return components;
    }

    public boolean mouseMoved(MouseEvent e) {
        Point pt = e.getPoint();
        Rectangle tabBounds = getAdjustedBounds(getTabbedPane());
        // Over the pane the event is always consumed and the cursor reset, except inside the view,
        // where the base class sets it; the method still always returns false.
        if (tabBounds.contains(pt)) {
            NTabbedPane.NTab tab = getTabbedPaneStateManager().getTabFromMouseEvent(e);
            if (tab != null) {
                //force cursor change because for some of our menus
                //the container code for setting cursor isn't
                //always hit, this code, it will still propagate up the tree
                //as needed
                _stateManager.setCursor(null);
                e.consume();
            } else {
                Component c = getTabbedPaneStateManager().getSelectedView();
                if (c != null) {
                    Rectangle viewBounds = getAdjustedBounds(c);
                    if (viewBounds.contains(pt)) {
                        super.mouseMoved(e);
                        e.consume();
                    } else {
                        //force cursor change because for some of our menus
                        //the container code for setting cursor isn't
                        //always hit, this code, it will still propagate up the tree
                        //as needed
                        _stateManager.setCursor(null);
                        e.consume();
                    }
                } else {
                    //not over anything but the tabbedpane.
                    _stateManager.setCursor(null);
                    e.consume();
                }
            }
        }

        return false;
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
