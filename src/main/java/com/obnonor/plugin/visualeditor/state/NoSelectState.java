package com.obnonor.plugin.visualeditor.state;

import com.obnonor.client.tags.AbstractTagImpl;
import com.obnonor.plugin.visualeditor.misc.HitTestResult;
import com.obnonor.plugin.visualeditor.misc.VisualEditorUtils;
import com.obnonor.plugin.visualeditor.statemanager.StateManager;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Vector;

/**
 * This class represents the State (mode) of Behavior of Basepanel or
 * DrilledDown Panel not being selected
 */
public class NoSelectState extends EditorState {

    /**
     * Current Object That we see Right Now. Cylce-Through through the Object
     * List
     **/
    HitTestResult _currentObject = null;

    /**
     * Constructor of the class
     * 
     * @param stateManager
     */
    public NoSelectState(StateManager stateManager) {
        super(stateManager);
        // Nothing is shown as current until a cycle-through begins.
        _currentObject = null;
    }

    /**
     * Mouse Has Been Pressed over some Component
     * 
     * @param e - Mouse Event
     */
    public void mousePressed(MouseEvent e) {
        Point pt = e.getPoint();
        if (e.isPopupTrigger()) {
            processContextMenu(e);
            e.consume();
        }
        else if (isLeftMouseButton(e)) {
            // Get Component on which the Mouse is Pressed
            HitTestResult htr = _stateManager.findSelectableComponent(e);
            if (htr != null) {
                // Currently State Manager (For Normal Selection Case Only)
                // We need to determine if we need
                // to create a new DrillDown StateManager
                StateManager stateManager = _stateManager;
                // Outside a composite component, an existing drill-down is left first, so the new
                // target is resolved against the parent state manager.
                if (isDrillDownState() && !isCompositeComponentState()) {
                    stateManager.exitDrillDown();
                    stateManager = _stateManager.getParentStateManger();
                }
                // Check to see if the Component We Want to Drill Into is a
                // DrilledDown Component
                Component selectedComponent = htr.getSelectedComponent();
                // We are currently on a Component NOT the base Panel or a Drill Panel
                // Check to see if the Component is a LayoutManager Panel of Some Motif
                if (VisualEditorUtils.isDrillDownLayoutPane(getClientPanel(), selectedComponent)) {
                    // We currently are over a DrillDown Panel
                    // so we can immediately enter Rubber Banding State again
                    stateManager = stateManager.setupSelectedDrillDown(htr);
                    stateManager.changeNotSelectedToRubberbanding(pt, htr);
                    // Now since we added a Drill Down State Manager we need to
                    // select the
                    // BasePanel of the new DrillDown State Manager
                    Component basePanel = stateManager.getBasePanel();
                    if (basePanel != null) {
                        stateManager.selectBasePane(basePanel);
                        stateManager.processSelectionChange(basePanel);
                    }
                }
                else {
                    // We currently are over a Regular SELECTABLE Component.
                    // Like in the Drill Down Component Panel Case when we go to
                    // hit test
                    // component belonging to a layout, we could potentially
                    // drilling deeper
                    // Into the layout components
                    Component basePanel = stateManager.getBasePanel();
                    Container parent = htr.getParent();
                    // A component inside a drill-down layout that is not the base panel first
                    // creates a drill-down for its parent, so it is selected inside that layout.
                    if (parent != basePanel && !isCompositeComponentState()
                            && VisualEditorUtils.isDrillDownLayoutPane(getClientPanel(), parent)) {
                        HitTestResult htrParent = new HitTestResult(getClientPanel(), parent);
                        stateManager = stateManager.setupSelectedDrillDown(htrParent);
                    }
                    // Next Check if the Component of Interest is a DrillDown
                    if (VisualEditorUtils.isDrillDownCompositeComponent(getClientPanel(),
                            selectedComponent)) {
                        // We currently are over a DrillDown Element so
                        // immediately enter the Selected State again
                        stateManager.changeStateToSelected(selectedComponent);
                    }
                    else {
                        // We are on a Regular SELECTABLE Component so we can
                        // immediately enter
                        // The Move Selection State
                        stateManager.changeSelectionStateToMoving(pt, htr);
                    }
                }
                e.consume();
            }
            else {
                // Check to see that the Base Panel was Hit or not
                Component basePanel = _stateManager.getBasePanel();
                if (basePanel != null) {
                    // First check to see if the basePanel contains the mouse point
                    Point pt2 = getAdjustedMousePoint(e);
                    Rectangle bounds = getAdjustedBounds(basePanel);
                    if (bounds.contains(pt2)) {
                        // Check to see if the BasePanel is of a DrillDown Layout
                        if (VisualEditorUtils.isDrillDownLayoutPane(getClientPanel(), basePanel)) {
                            _stateManager.changeNotSelectedToRubberbanding(e.getPoint(),
                                    new HitTestResult(getClientPanel(), basePanel));
                        }
                        else if (VisualEditorUtils.isCompositeComponent(getClientPanel(), basePanel)) {
                            // Base Panel was Selected Set the State Manager appropriately
                            _stateManager.selectBasePane(basePanel);
                            _stateManager.processSelectionChange(basePanel);
                        }
                        e.consume();
                    }
                }
            }
        }
    }

    /**
     * Mouse Has Moved over some Component
     * 
     * @param e - Mouse Event
     * @return <code>true</code> if Mouse Moved Handled
     */
    public boolean mouseMoved(MouseEvent e) {
        // Set Cursor Back to Default...
        _stateManager.setCursor(null);
        // Always reports the move as unhandled.
        return false;
    }

    public void mouseClicked(MouseEvent e) {
        if (isLeftMouseButton(e) && e.getClickCount() == 2) {
            Component basePanel = _stateManager.getBasePanel();
            if (basePanel != null) {
                // A double click on empty space is reported against the base panel.
                _stateManager.processDoubleClick(new HitTestResult(getClientPanel(), basePanel));
                e.consume();
            }
        }
    }

    /**
     * Mouse Has Been Released over some Component
     * 
     * @param e - Mouse Event
     */
    public void mouseReleased(MouseEvent e) {
        if (e.isPopupTrigger()) {
            processContextMenu(e);
            e.consume();
        }
    }

    /**
     * Get the Selected Elements that are drawn on the Screen
     * 
     * @return Vector of Selected Elements
     */
    public Vector getSelectedElements() {
        Vector elements = new Vector();
        Component panel = _stateManager.getBasePanel();
        if (panel != null) {
            AbstractTagImpl handler = _stateManager.getBridgeForComponent(panel);
            if (handler != null) {
                elements.add(handler.getElement());
            }
        }
        return elements;
    }

    public Vector getSelectedComponents() {
        Vector components = new Vector();
        Component panel = _stateManager.getBasePanel();
        if (panel != null) {
            components.addElement(new HitTestResult(getClientPanel(), panel));
        }
        return components;
    }

    protected void processContextMenu(MouseEvent e) {
        // Get Component on which the Mouse is Pressed
        HitTestResult htr = _stateManager.findSelectableComponent(e);
        if (htr != null) {
            // Select the Component and, if a drill down state now exists,
            // let it process the event
            _stateManager.changeStateToSelected(htr, e);
            if (_stateManager.hasDrillDownStateManager()) {
                _stateManager.processMouseEvent(e);
                return;
            }
        }
        boolean processContextMenu = true;
        Vector v = _stateManager.getSelectedComponents();
        // The context menu is for whatever the state manager now has selected, which may come from
        // the selection just made.
        if (v != null && v.size() > 0) {
            _stateManager.processSelectionChange(v);
            _stateManager.processOnContextMenu(e.getPoint());
        }
        else {
            // Nothing selected, so show the context menu for the base panel
            // if it contains the point
            Point pt = e.getPoint();
            Component basePanel = _stateManager.getBasePanel();
            // With no selection the menu is shown only when the point is inside the base panel;
            // otherwise nothing happens.
            if (componentContainsPoint(basePanel, pt)) {
                _stateManager.selectBasePane(basePanel);
                _stateManager.processSelectionChange(basePanel);
                _stateManager.processOnContextMenu(basePanel, e.getPoint());
            }
        }
    }
}
