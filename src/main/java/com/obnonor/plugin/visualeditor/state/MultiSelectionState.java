package com.obnonor.plugin.visualeditor.state;

import com.obnonor.client.applet.ClientPanel;
import com.obnonor.client.tags.AbstractTagImpl;
import com.obnonor.plugin.visualeditor.misc.HitTestResult;
import com.obnonor.plugin.visualeditor.misc.LayoutManagerType;
import com.obnonor.plugin.visualeditor.misc.SelectionHandles;
import com.obnonor.plugin.visualeditor.misc.VisualEditorUtils;
import com.obnonor.plugin.visualeditor.statemanager.StateManager;
import com.obnonor.xml.Element;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Vector;

/**
 * This class represents the state (mode) of Behavior of Multiple Selection
 */
public class MultiSelectionState extends EditorState {

    /** Index of the the current object (within _objects) **/
    int _selectedIndex = -1;

    /** Collection of Objects that are currently selected **/
    Vector _objects = null;

    /** Collection of SelectionHandles for each Selected Object **/
    SelectionHandles[] _selectionHandles = null;

    /**
     * Constructor of the class
     * 
     * @param stateManager
     */
    public MultiSelectionState(StateManager stateManager) {
        super(stateManager);
    }

    /**
     * For a given Selected Object and Vector of Objects, Setup Multiple
     * Selection State
     * 
     * @param selected - Object that is currently selected
     * @param v - Collection of Selected Objects
     */
    public void setupSelectedObjects(HitTestResult selected, Vector v) {
        // The vector is kept by reference, not copied, so later add and remove calls here change
        // the caller's collection too.
        _objects = v;
        if (selected != null) {
            // If the selected result is not in the vector, indexOf gives -1 and later
            // elementAt(_selectedIndex) calls will throw.
            _selectedIndex = _objects.indexOf(selected);
        }
        else {
            // With no explicit selection the first object becomes the reference; an empty vector
            // still leaves index 0, which is out of range.
            _selectedIndex = 0;
        }
        // Handles are rebuilt from the new list so that paint() draws one set per selected object.
        recaclcHitTest();
    }

    /**
     * Get the Element representing the Reference Element
     * 
     * @return Reference Element for the operations
     */
    public Element getReferenceComponent() {
        Element returnElement = null;
        // Assumes _objects is set and _selectedIndex is in range; neither is checked here.
        HitTestResult htr = (HitTestResult) _objects.elementAt(_selectedIndex);
        AbstractTagImpl handler = _stateManager.getBridgeForComponent(htr.getSelectedComponent());
        if (handler != null) {
            returnElement = handler.getElement();
        }
        return returnElement;
    }

    /**
     * Setup the HitTest and Selection Handles
     * 
     * @return <code>false</code> if handles were created, <code>true</code>
     *         if there are no objects
     */
    public boolean recaclcHitTest() {
        // The return value is inverted: true means nothing was selected and no handles exist.
        boolean bReturn = true;
        if (_objects != null && _objects.size() > 0) {
            int size = _objects.size();
            // The handle array runs parallel to _objects, so index i in paint() matches object i
            // and _selectedIndex.
            _selectionHandles = new SelectionHandles[size];

            HitTestResult htr = null;
            Rectangle hitTestBounds = null;
            for (int i = 0; i < size; i++) {
                htr = (HitTestResult) _objects.elementAt(i);
                hitTestBounds = htr.getHitTestBounds();
                _selectionHandles[i] = SelectionHandles.createResizeHandles(hitTestBounds);
            }
            bReturn = false;
        }
        else {
            // Clearing the handles makes paint() draw nothing for an empty or missing selection.
            _selectionHandles = null;
        }
        return bReturn;
    }

    /**
     * Mouse Has Moved over some Component
     * 
     * @param e - Mouse Event
     * @return <code>true</code> if Mouse Moved Handled
     */
    public boolean mouseMoved(MouseEvent e) {
        Point pt = e.getPoint();
        Cursor c = null;
        HitTestResult htr = checkSelection(pt);
        if (htr != null) {
            c = Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR);
        }
        else {
            // Get the selectable Component under the Mouse
            htr = _stateManager.findSelectableComponent(e);
            // The found component only shows the move cursor if the point is inside its hit test
            // bounds, not merely anywhere inside the component.
            if (htr != null && htr.getHitTestBounds().contains(pt)) {
                c = Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR);
            }
        }
        // A null cursor is passed when nothing is under the mouse, which the state manager takes
        // as the default cursor.
        _stateManager.setCursor(c);
        // Always reports the move as unhandled, even when the cursor was changed.
        return false;
    }

    /**
     * Mouse Has Been Pressed over some Component
     * 
     * @param e - Mouse Event
     */
    public void mousePressed(MouseEvent e) {
        if (e.isPopupTrigger()) {
            processContextMenu(e);
        }
        else if (isLeftMouseButton(e)) {
            Point pt = e.getPoint();
            // We already have a selection so check if it is from within the
            // Handles of the Selection
            HitTestResult htr = checkSelection(pt);
            // If we found a selection, check to see if we were just preparing
            // for cycle through
            // or we were trying to move a component
            if (htr != null) {
                // A child drawn on top of a selected component takes priority, so clicks can reach
                // nested components inside a selection.
                HitTestResult htrOnTop = _stateManager.getComponentOntop(e,
                        htr.getSelectedComponent());
                // If we found a Component Ontop then check if we want to drill in to that
                // Component or keep the selection around the original component
                if (htrOnTop != null && htrOnTop.getSelectedComponent() != htr.getSelectedComponent()) {
                    // If Control is being held then that indicated use wants to add
                    // the next component to the current set of multi-selections
                    if (e.isControlDown()) {
                        // Ctrl adds the top component while the reference index stays on the
                        // component that was already selected.
                        _objects.addElement(htrOnTop);
                        _selectedIndex = _objects.indexOf(htr);
                        _stateManager.processSelectionChange(_objects);
                        _stateManager.forceRepaint(true);
                        e.consume();
                    }
                    else {
                        // If Shift is down then check to see if the Selected Components share
                        // the same parent
                        if (e.isShiftDown()) {
                            // Shift range-extend only works for siblings under the same parent as
                            // the reference object.
                            if (hasSameParentAsSelections(htr)) {
                                // Next Test if they are of the Right Layout Types
                                int layoutType = LayoutManagerType.getLayoutManagerType(
                                        getClientPanel(), htr.getParent());
                                switch (layoutType) {
                                    // Only layout types 1, 7 and 10 allow the on-top component to
                                    // be added. Unlike the Ctrl branch, no selection change is
                                    // reported here.
                                    case LayoutManagerType.LM_TYPE_FREE:
                                    case LayoutManagerType.LM_TYPE_BORDER:
                                    case LayoutManagerType.LM_TYPE_WINDOW_LAYOUT: {
                                        _objects.addElement(htrOnTop);
                                        _selectedIndex = _objects.indexOf(htrOnTop);
                                        // Force a Repaint of HitTest Rectangles
                                        _stateManager.forceRepaint(true);
                                        e.consume();
                                    }
                                        break;
                                    default: {
                                        // Not Supported Yet...
                                    }
                                        break;
                                }
                            }
                        }
                        else {
                            // Drill-In and Change the State Manger to Move
                            _stateManager.changeSelectionStateToMoving(pt, htrOnTop);
                            e.consume();
                        }
                    }
                }
                else {
                    // If the Control Key is Down then we want to remove the
                    // current selection
                    // from the Multi-Selections
                    if (e.isControlDown()) {
                        // Ctrl on an already selected object removes it from the selection.
                        _objects.removeElement(htr);
                        // With two or more objects left the state stays multi-select. Otherwise
                        // the one remaining object goes back to single selection.
                        if (_objects.size() > 1) {
                            // Select Previous Element...
                            _selectedIndex--;
                            // The index moves back one and is clamped at 0; it is not recomputed
                            // from where the removed object sat.
                            if (_selectedIndex < 0) {
                                _selectedIndex = 0;
                            }
                            _stateManager.processSelectionChange(_objects);
                            _stateManager.forceRepaint(true);
                            e.consume();
                        }
                        else {
                            // The else branch is reached when at most one object remains; this
                            // assumes one does, since removing from a one-item list would leave it
                            // empty.
                            HitTestResult htrSelect = (HitTestResult) _objects.elementAt(0);
                            _stateManager.changeMovingToSelected(htrSelect);
                            e.consume();
                        }
                    }
                    else {
                        // If Shift is Down then we want to toggle the Selection
                        // next to the
                        // Current Element
                        if (e.isShiftDown()) {
                            // Select for This Element...
                            _selectedIndex = _objects.indexOf(htr);
                            // Force a Repaint of HitTest Rectangles
                            _stateManager.forceRepaint(true);
                            e.consume();
                        }
                        else {
                            // We Found the HitTestResult so move all the
                            // Selected Components
                            _stateManager.changeSelectionStateToMultiMoving(pt, htr, _objects);
                            e.consume();
                        }
                    }
                }
            }
            else {
                // Get Component that is DragOver now that is not already
                // selected
                htr = _stateManager.findSelectableComponent(e);
                if (htr != null) {
                    // If Control is being held then that indicated use wants to add
                    // the next component to the current set of multi-selections
                    if (e.isControlDown()) {
                        // Ctrl on an unselected component adds it and makes it the new reference.
                        _objects.addElement(htr);
                        _selectedIndex = _objects.indexOf(htr);
                        _stateManager.processSelectionChange(_objects);
                        // Force a Repaint of HitTest Rectangles
                        _stateManager.forceRepaint(true);
                        e.consume();
                    }
                    else {
                        // If Shift is down then check to see if the Selected Components share
                        // the same parent
                        if (e.isShiftDown()) {
                            if (hasSameParentAsSelections(htr)) {
                                // Next Test if they are of the Right Layout Types
                                int layoutType = LayoutManagerType.getLayoutManagerType(
                                        getClientPanel(), htr.getParent());
                                // Types 1, 7 and 10 add just the clicked component. Types 2 to 6
                                // select the whole run of siblings between the reference and the
                                // clicked component.
                                switch (layoutType) {
                                    case LayoutManagerType.LM_TYPE_FREE:
                                    case LayoutManagerType.LM_TYPE_BORDER:
                                    case LayoutManagerType.LM_TYPE_WINDOW_LAYOUT: {
                                        _objects.addElement(htr);
                                        _selectedIndex = _objects.indexOf(htr);
                                        _stateManager.processSelectionChange(_objects);
                                        _stateManager.forceRepaint(true);
                                        e.consume();
                                    }
                                        break;
                                    case LayoutManagerType.LM_TYPE_HORIZONTAL_FLOW:
                                    case LayoutManagerType.LM_TYPE_VERTICAL_FLOW:
                                    case LayoutManagerType.LM_TYPE_HORIZONTAL_BOX:
                                    case LayoutManagerType.LM_TYPE_VERTICAL_BOX:
                                    case LayoutManagerType.LM_TYPE_GRID: {
                                        enterMultiMoveState(pt, htr);
                                        e.consume();
                                    }
                                        break;
                                    default: {
                                        // Not Supported Yet...
                                    }
                                        break;

                                }
                            }
                        }
                        else {
                            // A plain press on an unselected component drops the multi-selection
                            // and starts moving that one component.
                            _stateManager.changeSelectionStateToMoving(pt, htr);
                            e.consume();
                        }
                    }
                }
                else {
                    Component basePanel = _stateManager.getBasePanel();
                    // A press on empty space leaves multi-select. A drill-down layout base panel
                    // starts a rubber band; any other panel goes to no-selection.
                    if (VisualEditorUtils.isDrillDownLayoutPane(getClientPanel(), basePanel)) {
                        _stateManager.changeNotSelectedToRubberbanding(e.getPoint(),
                                new HitTestResult(getClientPanel(), basePanel));
                    }
                    else {
                        _stateManager.changeToNotSelected();
                    }
                    // The selection is reported after the state change, as either the base panel
                    // or an empty selection.
                    if (basePanel != null && basePanel.contains(pt)) {
                        _stateManager.processSelectionChange(basePanel);
                    }
                    else {
                        _stateManager.processClearSelection();
                    }
                    e.consume();
                }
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

    public void mouseClicked(MouseEvent e) {
        // A double click hands the reference object to single-select state and then forwards it as
        // a double click.
        if (isLeftMouseButton(e) && e.getClickCount() == 2 && _objects != null) {
            HitTestResult htr = (HitTestResult) _objects.elementAt(_selectedIndex);
            if (htr != null) {
                _stateManager.changeStateToSelected(htr);
                _stateManager.processDoubleClick(htr);
                e.consume();
            }
        }
    }

    /**
     * A Key has been pressed when the Selection State is Active
     * 
     * @param e - KeyEvent
     */
    public void keyPressed(KeyEvent e) {
        int keyCode = e.getKeyCode();
        switch (keyCode) {
            case KeyEvent.VK_LEFT:
            case KeyEvent.VK_UP:
            case KeyEvent.VK_RIGHT:
            case KeyEvent.VK_DOWN: {
                boolean shift = e.isShiftDown();
                if (!shift) {
                    // Arrow keys nudge only the reference object. Shift+arrow does nothing in this
                    // state.
                    HitTestResult htrSelected = (HitTestResult) _objects.elementAt(_selectedIndex);
                    int layoutType = LayoutManagerType.getLayoutManagerType(getClientPanel(),
                            htrSelected.getParent());
                    switch (layoutType) {
                        // Nudging is allowed only for layout types 1 and 10.
                        case LayoutManagerType.LM_TYPE_FREE:
                        case LayoutManagerType.LM_TYPE_WINDOW_LAYOUT: {
                            nudgeMoveObject(keyCode, htrSelected);
                            e.consume();
                        }
                            break;
                        default: {
                            // Currently Not supported for other layouts
                        }
                    }
                }
            }
            break;
            default: {
            }
            break;
        }
    }

    /**
     * Paint this State to the Graphics Context
     * 
     * @param g - Uses g as a paint buffer of the current State
     */
    public void paint(Graphics g) {
        if (_selectionHandles != null) {
            for (int i = 0; i < _selectionHandles.length; i++) {
                // The reference object is drawn with hollow handles and all the others with solid
                // ones.
                if (i == _selectedIndex) {
                    _selectionHandles[i].paintHollow(g);
                }
                else {
                    _selectionHandles[i].paintSolid(g);
                }
            }
        }
    }

    // Helper Functions

    /**
     * Helper Function to Check the Hit Test Results of a selected Set of
     * Components
     * 
     * @param pt - Point to check Hit Test...
     * @return HitTestResult that Contains the Point
     */
    protected HitTestResult checkSelection(Point pt) {
        HitTestResult htrReturn = null;
        if (_objects != null && _objects.size() > 0) {
            HitTestResult htr = null;
            // The loop does not stop at the first hit, so when objects overlap the last match in
            // list order wins.
            for (int i = 0; i < _objects.size(); i++) {
                htr = (HitTestResult) _objects.elementAt(i);
                if (htr.getHitTestBounds().contains(pt)) {
                    htrReturn = htr;
                }
            }
        }
        return htrReturn;
    }

    /**
     * Get the Selected Elements that are drawn on the Screen
     * 
     * @return Vector of Selected Elements
     */
    public Vector getSelectedElements() {
        Vector elements = new Vector();
        HitTestResult htr = null;
        AbstractTagImpl handler = null;
        for (int i = 0; i < _objects.size(); i++) {
            htr = (HitTestResult) _objects.elementAt(i);
            if (htr != null) {
                handler = _stateManager.getBridgeForComponent(htr.getSelectedComponent());
                if (handler != null) {
                    elements.add(handler.getElement());
                }
            }
        }
        return elements;
    }

    public Vector getSelectedComponents() {
        Vector components = new Vector();
        for (int i = 0; i < _objects.size(); i++) {
            components.addElement(_objects.elementAt(i));
        }
        return components;
    }

    protected void processContextMenu(MouseEvent e) {
        Point pt = e.getPoint();
        boolean processContextMenu = true;

        // We already have a selection so check if it is from within the
        // Handles of the Selection
        HitTestResult htr = checkSelection(pt);
        if (htr != null) {
            HitTestResult htrOnTop = _stateManager.getComponentOntop(e, htr
                    .getSelectedComponent());
            // If we found a Component Ontop then check if we want to
            // drill in to that
            // Component or keep the selection around the original component
            if (htrOnTop != null
                    && htrOnTop.getSelectedComponent() != htr.getSelectedComponent()) {
                _stateManager.changeStateToSelected(htrOnTop.getSelectedComponent());
            }
            else {
                // Right-clicking inside a selected object with nothing on top of it makes that
                // object the reference without changing the set.
                _selectedIndex = _objects.indexOf(htr);
                // Force a Repaint of HitTest Rectangles
                _stateManager.forceRepaint(true);
            }
        }
        else {
            // If no Component found at mouse position then check for selectables
            // at the position again
            htr = _stateManager.findSelectableComponent(e);
            if (htr != null) {
                _stateManager.changeStateToSelected(htr.getSelectedComponent());
            }
            else {
                _stateManager.changeToNotSelected();
                Component basePanel = _stateManager.getBasePanel();
                if (componentContainsPoint(basePanel, pt)) {
                    _stateManager.selectBasePane(basePanel);
                    _stateManager.processSelectionChange(basePanel);
                }
                else {
                    // Clicking outside everything, the base panel included, clears the selection
                    // and shows no menu.
                    processContextMenu = false;
                    _stateManager.processClearSelection();
                }
            }
        }

        if (processContextMenu) {
            _stateManager.processOnContextMenu(e.getPoint());
        }

    }

    /**
     * Check to see if the two components share the same parent
     * 
     * @param htr to compare against the Selected Elements
     */
    protected boolean hasSameParentAsSelections(HitTestResult htr) {
        // Assumes _selectedIndex is valid; a -1 left by setupSelectedObjects would throw here.
        HitTestResult htrSelect = (HitTestResult) _objects.elementAt(_selectedIndex);
        return htrSelect.hasSameParent(htr);
    }

    /**
     * Starting from the Currently Selected Component, add all the components
     * until the new Component to the Multi-Selection
     * 
     * @param pt - Point Where Mouse Pressed
     * @param htr - HitTestResult to enter the Multi-Move Drag Mode
     */
    protected void enterMultiMoveState(Point pt, HitTestResult htr) {
        // This is the child index inside the shared parent, compared here with the child index of
        // the reference object.
        int index = htr.getComponentIndex();
        HitTestResult htrSelect = (HitTestResult) _objects.elementAt(_selectedIndex);
        int selIndex = htrSelect.getComponentIndex();
        // Now find the Components between them...
        int startIndex = 0;
        int endIndex = 0;
        // First Copy the original points over to the new Vector...
        Vector v = new Vector();
        // Determine Start and End Indexes
        if (selIndex < index) {
            startIndex = selIndex + 1;
            endIndex = index;
            v.addElement(htrSelect);
        }
        else {
            startIndex = index + 1;
            endIndex = selIndex;
            v.addElement(htr);
        }
        // Start Creating Hit Test Results...
        Component child = null;
        HitTestResult htrNew = null;
        ClientPanel clientPanel = htrSelect.getClientPanel();
        Container parent = htrSelect.getParent();
        // Fills in the siblings strictly between the two endpoints. For indexes 2 and 5 it adds
        // children 3 and 4.
        for (int i = startIndex; i < endIndex; i++) {
            child = parent.getComponent(i);
            htrNew = new HitTestResult(clientPanel, child);
            v.addElement(htrNew);
        }
        // Add Final Element...
        if (selIndex < index) {
            v.addElement(htr);
        }
        else {
            v.addElement(htrSelect);
        }
        // Now process the new SelectionChange with new Vector created
        _stateManager.processSelectionChange(v);
        // Force StateManager to Repaint...
        _stateManager.forceRepaint(true);
    }

    /**
     * Move the Object slightly on the Screen..
     * 
     * @param keyCode - Key Code of VK_RIGHT or VK_LEFT or VK_UP or VK_DOWN
     * @param htrSelected - HitTestResult
     */
    protected void nudgeMoveObject(int keyCode, HitTestResult htrSelected) {
        int dx = 0;
        int dy = 0;
        Rectangle bounds = null;
        Component dragOverComponent = htrSelected.getSelectedComponent();
        // Snapping is measured against the enclosing layout panel; for an ordinary component that
        // is its parent.
        if (!_stateManager.isLayoutPanel(dragOverComponent)) {
            dragOverComponent = dragOverComponent.getParent();
        }
        // What is the State of Snaping Right Now?
        boolean snapEnabled = _stateManager.getSnapToGridSettings().isSnapToGridEnabled();
        int snapX = _stateManager.getSnapToGridSettings().getSnapToGridSpacingX();
        int snapY = _stateManager.getSnapToGridSettings().getSnapToGridSpacingY();
        switch (keyCode) {
            case KeyEvent.VK_LEFT: {
                if (snapEnabled) {
                    // With snap on a step is one grid spacing, with snap off one pixel.
                    dx = -snapX;
                }
                else {
                    dx = -1;
                }
            }
            break;
            case KeyEvent.VK_UP: {
                if (snapEnabled) {
                    dy = -snapY;
                }
                else {
                    dy = -1;
                }
            }
            break;
            case KeyEvent.VK_RIGHT: {
                if (snapEnabled) {
                    dx = snapX;
                }
                else {
                    dx = 1;
                }
            }
            break;
            case KeyEvent.VK_DOWN: {
                if (snapEnabled) {
                    dy = snapY;
                }
                else {
                    dy = 1;
                }
            }
            break;
            default: {
            }
            break;
        }
        // This changes the rectangle that getHitTestBounds returns, and that rectangle may be
        // shared with the hit test result.
        bounds = htrSelected.getHitTestBounds();
        if (dx != 0) {
            bounds.x += dx;
            if (snapEnabled) {
                // After stepping, the position is rounded to the grid measured from the panel's
                // top-left corner.
                bounds.x = snapToXRelative(htrSelected, bounds.x);
            }
        }
        if (dy != 0) {
            bounds.y += dy;
            if (snapEnabled) {
                bounds.y = snapToYRelative(htrSelected, bounds.y);
            }
        }
        // Note we also want to pass the original points of selection...
        _stateManager.changeMovingToMultiSelected(htrSelected, _objects, htrSelected, bounds
                .getLocation());
    }

    protected int snapToXRelative(HitTestResult htrSelected, int x) {
        int retX = 0;
        int settingSnapX = _stateManager.getSnapToGridSettings().getSnapToGridSpacingX();
        Point snapTopLeft = getSnapTopLeft(htrSelected);
        retX = x - snapTopLeft.x;
        // Rounds to the nearest grid line, and an exact half rounds down. Example: spacing 10,
        // offset 15 gives 10, offset 16 gives 20. A spacing of 0 throws ArithmeticException.
        int gridPt = retX / settingSnapX;
        // Integer division truncates toward zero, so a negative offset rounds toward the origin
        // rather than to the nearest line.
        if (retX % settingSnapX > (settingSnapX / 2)) {
            gridPt++;
        }
        retX = gridPt * settingSnapX + snapTopLeft.x;
        return retX;
    }

    protected int snapToYRelative(HitTestResult htrSelected, int y) {
        int retY = 0;
        int settingSnapY = _stateManager.getSnapToGridSettings().getSnapToGridSpacingY();
        Point snapTopLeft = getSnapTopLeft(htrSelected);
        retY = y - snapTopLeft.y;
        // The same rounding as snapToXRelative, applied on the vertical axis.
        int gridPt = retY / settingSnapY;
        if (retY % settingSnapY > (settingSnapY / 2)) {
            gridPt++;
        }
        retY = gridPt * settingSnapY + snapTopLeft.y;
        return retY;
    }

    protected Point getSnapTopLeft(HitTestResult htrSelected) {
        Component c = htrSelected.getSelectedComponent();
        if (!_stateManager.isLayoutPanel(c)) {
            c = c.getParent();
        }
        Rectangle bounds = _stateManager.getAdjustedBounds(c);
        return new Point(bounds.x, bounds.y);
    }
}
