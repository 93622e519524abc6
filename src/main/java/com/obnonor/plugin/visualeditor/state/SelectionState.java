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
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Vector;

//==========================================================================
// SelectionState
//==========================================================================
/**
 * This state is when the mouse is hovering over a selected component on the
 * design surface.
 */
public class SelectionState extends EditorState implements ComponentListener {

    //        Variables               
    //--------------------------------------------------------------------------------
    HitTestResult _currentObject = null;
    SelectionHandles _selectionHandles = null;

    //        Constructor             
    //--------------------------------------------------------------------------------

    /**
     * Constructs a new SelectionState object.
     *
     * @param stateMgr the state manager
     */
    public SelectionState(StateManager stateMgr) {
        super(stateMgr);
    }


    //        Accessors               
    //--------------------------------------------------------------------------------
    /**
     * gets the hit test result of the selected component
     */
    public HitTestResult getCurrentObject() {
        return _currentObject;
    }

    /**
     * gets the selected component element
     */
    public Element getReferenceComponent() {
        Element returnElement = null;
        // get the tag impl for the object
        AbstractTagImpl handler = _stateManager.getBridgeForComponent(_currentObject.getSelectedComponent());
        if (handler != null) {
            returnElement = handler.getElement();
        }
        return returnElement;
    }

    /**
     * recalculate the hit test rectangles
     */
    public boolean recaclcHitTest() {
        boolean bReturn = true;
        // The handles are always rebuilt from the current hit-test bounds. The returned value is
        // always false.
        _selectionHandles = null;
        bReturn = false;
        Rectangle hitTestBounds = _currentObject.getHitTestBounds();
        _selectionHandles = SelectionHandles.createResizeHandles(hitTestBounds);
        return bReturn;
    }

    //           Functions            
    //--------------------------------------------------------------------------------
    /**
     * set the selected elements and initialize the edit state.
     */
    public void setHitTestResult(HitTestResult htr) {
        // A listener is added on every call. If this is called again without cleanup, the earlier
        // component stays registered and can receive duplicate listeners.
        _currentObject = htr;
        // register for component moves and resizes
        _currentObject.getSelectedComponent().addComponentListener(this);
        // recalc hit test rectangle
        recaclcHitTest();
    }

    /**
     * cleanup anything that is needed
     */
    public void cleanup() {
        // unregister from component moves and resizes
        _currentObject.getSelectedComponent().removeComponentListener(this);
    }

    /**
     * on a mouse move, we set the cursor depending on where we are on the selection handles
     */
    public boolean mouseMoved(MouseEvent e) {
        Cursor c = null;
        // The cursor is set even when it is null, which resets it when the pointer is not over a
        // handle.
        if (_selectionHandles != null) {
            // get adjusted mouse point and see what handle we are over
            Point pt = getAdjustedMousePoint(e);
            c = _selectionHandles.getCursor(pt);
            if (c != null) {
                e.consume();
            }
        }
        _stateManager.setCursor(c);
        // This always returns false, even when the event was consumed.
        return false;
    }

    public void mousePressed(MouseEvent e) {
        if (e.isPopupTrigger()) {
            processContextMenu(e);
            e.consume();
        } else if (isLeftMouseButton(e)) {
            // get mouse point
            Point pt = e.getPoint();
            // see if we hit a resize handle
            if (_selectionHandles != null) {
                // Handles take priority over everything else, so a press on a handle starts a
                // resize even if it lies over a child component.
                int index = _selectionHandles.getHandleIndex(pt);
                if (index != -1) {
                    _stateManager.changeSelectedToResize(pt, _currentObject, index);
                    e.consume();
                    return;
                }
            }
            HitTestResult htr;
            // did we hit the selected component
            Rectangle bounds = _currentObject.getHitTestBounds();
            // A press inside the selection first looks for a child under the pointer. This lets a
            // click drill into nested components.
            if (bounds.contains(pt)) {
                // see if there are any children to select
                htr = _stateManager.getComponentOntop(e, _currentObject.getSelectedComponent());
                if (htr != null) {
                    // Ctrl adds the clicked component to a two-item multi-selection. Shift selects
                    // a range, but only among siblings.
                    if (e.isControlDown()) {
                        enterMultiMoveState(pt, htr);
                        // consume event so UI does not see it
                        e.consume();
                    } else if (e.isShiftDown()) {
                        // make sure same parent
                        if (_currentObject.hasSameParent(htr)) {
                            int layoutType = LayoutManagerType.getLayoutManagerType(getClientPanel(), htr.getParent());
                            // Layout types 2 to 6 select the whole index range between the two
                            // components. Types 1, 7 and 10 select just the two. Other types do
                            // nothing and leave the event unconsumed.
                            switch (layoutType) {
                                case LayoutManagerType.LM_TYPE_HORIZONTAL_FLOW:
                                case LayoutManagerType.LM_TYPE_HORIZONTAL_BOX:
                                case LayoutManagerType.LM_TYPE_GRID:
                                    // have to check the indexes
                                    int index = htr.getComponentIndex();
                                    int currIndex = _currentObject.getComponentIndex();
                                    enterMultiMoveState(pt, htr, currIndex, index);
                                    e.consume();
                                    break;
                                case LayoutManagerType.LM_TYPE_VERTICAL_FLOW:
                                case LayoutManagerType.LM_TYPE_VERTICAL_BOX:
                                    // have to check the indexes
                                    index = htr.getComponentIndex();
                                    currIndex = _currentObject.getComponentIndex();
                                    enterMultiMoveState(pt, htr, currIndex, index);
                                    e.consume();
                                    break;
                                case LayoutManagerType.LM_TYPE_FREE:
                                case LayoutManagerType.LM_TYPE_BORDER:
                                case LayoutManagerType.LM_TYPE_WINDOW_LAYOUT:
                                    enterMultiMoveState(pt, htr);
                                    e.consume();
                                    break;
                            }
                        }
                    } else {
                        // may be a drill down layoutpane
                        Component selectedComponent = htr.getSelectedComponent();
                        if (VisualEditorUtils.isDrillDownLayoutPane(getClientPanel(), selectedComponent)) {
                            // setup state manager for drill down of layout panel
                            StateManager stateManager = _stateManager.setupSelectedDrillDown(htr);
                            // and set it immediately not selected
                            stateManager.changeNotSelectedToRubberbanding(pt, htr);
                            // default the base panel as the selected component.
                            Component basePanel = stateManager.getBasePanel();
                            if (basePanel != null) {
                                stateManager.selectBasePane(basePanel);
                                stateManager.processSelectionChange(basePanel);
                            }
                        } else {
                            Component basePanel;
                            Container parent;
                            parent = htr.getParent();

                            basePanel = _stateManager.getBasePanel();
                            StateManager stateManager = _stateManager;

                            // check to see if parent should be drilled down
                            if (parent != basePanel && !isCompositeComponentState() &&
                                    VisualEditorUtils.isDrillDownLayoutPane(getClientPanel(), parent)) {
                                // setup state manager for drill down of layout panel
                                HitTestResult htrParent = new HitTestResult(getClientPanel(), parent);
                                stateManager = stateManager.setupSelectedDrillDown(htrParent);
                            }
                            // may be a drill down composite component
                            if (VisualEditorUtils.isDrillDownCompositeComponent(getClientPanel(), selectedComponent)) {
                                // do not want to skip through composite components like a layout panel.
                                stateManager.changeStateToSelected(selectedComponent);
                            } else {
                                // start moving the component
                                stateManager.changeSelectionStateToMoving(pt, htr);
                            }
                        }
                        e.consume();
                    }
                } else if (e.isControlDown()) {
                    _stateManager.clearSelection();
                    e.consume();
                } else {
                    // A plain press on the selected component with no child under it starts moving
                    // that component.
                    _stateManager.changeSelectionStateToMoving(pt, _currentObject);
                    e.consume();
                }
            } else {
                // did we not hit the current selected but another component
                // get object on top
                htr = _stateManager.findSelectableComponent(e);
                if (htr != null) {
                    if (e.isControlDown()) {
                        enterMultiMoveState(pt, htr);
                        // consume event so UI does not see it
                        e.consume();
                    } else if (e.isShiftDown()) {
                        // make sure same parent
                        if (_currentObject.hasSameParent(htr)) {
                            int layoutType = LayoutManagerType.getLayoutManagerType(getClientPanel(), htr.getParent());
                            switch (layoutType) {
                                case LayoutManagerType.LM_TYPE_HORIZONTAL_FLOW:
                                case LayoutManagerType.LM_TYPE_HORIZONTAL_BOX:
                                case LayoutManagerType.LM_TYPE_GRID:
                                    // have to check the indexes
                                    int index = htr.getComponentIndex();
                                    int currIndex = _currentObject.getComponentIndex();
                                    enterMultiMoveState(pt, htr, currIndex, index);
                                    e.consume();
                                    break;
                                case LayoutManagerType.LM_TYPE_VERTICAL_FLOW:
                                case LayoutManagerType.LM_TYPE_VERTICAL_BOX:
                                    // have to check the indexes
                                    index = htr.getComponentIndex();
                                    currIndex = _currentObject.getComponentIndex();
                                    enterMultiMoveState(pt, htr, currIndex, index);
                                    e.consume();
                                    break;
                                case LayoutManagerType.LM_TYPE_FREE:
                                case LayoutManagerType.LM_TYPE_BORDER:
                                case LayoutManagerType.LM_TYPE_WINDOW_LAYOUT:
                                    enterMultiMoveState(pt, htr);
                                    e.consume();
                                    break;
                            }
                        }
                    } else {
                        // may be a drill down layoutpane
                        Component selectedComponent = htr.getSelectedComponent();
                        if (VisualEditorUtils.isDrillDownLayoutPane(getClientPanel(), selectedComponent)) {
                            // setup state manager for drill down of layout panel
                            StateManager stateManager = _stateManager.setupSelectedDrillDown(htr);
                            // and set it immediately not selected
                            stateManager.changeNotSelectedToRubberbanding(pt, htr);
                            // default the base panel as the selected component.
                            Component basePanel = stateManager.getBasePanel();
                            if (basePanel != null) {
                                stateManager.selectBasePane(basePanel);
                                stateManager.processSelectionChange(basePanel);
                            }
                        } else {
                            Component basePanel;
                            Container parent;
                            parent = htr.getParent();

                            basePanel = _stateManager.getBasePanel();
                            StateManager stateManager = _stateManager;

                            // check to see if parent should be drilled down
                            if (parent != basePanel && !isCompositeComponentState() &&
                                    VisualEditorUtils.isDrillDownLayoutPane(getClientPanel(), parent)) {
                                // setup state manager for drill down of layout panel
                                HitTestResult htrParent = new HitTestResult(getClientPanel(), parent);
                                stateManager = stateManager.setupSelectedDrillDown(htrParent);
                            }
                            // may be a drill down composite component
                            if (VisualEditorUtils.isDrillDownCompositeComponent(getClientPanel(), selectedComponent)) {
                                // do not want to skip through composite components like a layout panel.
                                stateManager.changeStateToSelected(selectedComponent);
                            } else {
                                // start moving the component
                                stateManager.changeSelectionStateToMoving(pt, htr);
                            }
                        }
                        e.consume();
                    }
                } else {
                    // clicked on base panel
                    Component basePanel = _stateManager.getBasePanel();
                    // may be a drill down layoutpane
                    if (VisualEditorUtils.isDrillDownLayoutPane(getClientPanel(), basePanel)) {
                        // do not change to selected since base panel is
                        // a drill down layout panel
                        _stateManager.changeNotSelectedToRubberbanding(e.getPoint(), new HitTestResult(getClientPanel(), basePanel));
                    } else {
                        // empty selection
                        _stateManager.changeToNotSelected();
                    }
                    // Whether the event is consumed depends on the press being inside the base
                    // panel. A press outside it sends a clear-selection event and leaves the event
                    // unconsumed.
                    if (componentContainsPoint(basePanel, pt)) {
                        // default the base panel as the selected component.
                        _stateManager.selectBasePane(basePanel);
                        _stateManager.processSelectionChange(basePanel);
                        e.consume();
                    } else {
                        // clicked in an Empty area send out an event
                        _stateManager.processClearSelection();
                    }
                }
            }
        }
    }

    public void mouseReleased(MouseEvent e) {
        // Popup triggers are checked on both press and release, because which one fires the popup
        // differs by platform.
        if (e.isPopupTrigger()) {
            processContextMenu(e);
            e.consume();
        }
    }

    public void mouseClicked(MouseEvent e) {
        // on a double click, let the state manager handle it
        if (isLeftMouseButton(e) && e.getClickCount() == 2 && _currentObject != null) {
            _stateManager.processDoubleClick(_currentObject);
            e.consume();
        }
    }

    public void keyPressed(KeyEvent e) {
        // handle the various key press events
        int keyCode = e.getKeyCode();
        switch (keyCode) {
            case KeyEvent.VK_UP:
            case KeyEvent.VK_DOWN:
            case KeyEvent.VK_LEFT:
            case KeyEvent.VK_RIGHT:
                // check if we are in inplace edit and do nothing if we are
                // since the user may be trying to edit the text of the component
                if (_stateManager.isInplaceEditState()) {
                    return;
                }
                boolean shift = e.isShiftDown();
                // Shift with an arrow key resizes the component. A plain arrow key moves it or
                // re-orders it, depending on the parent's layout.
                if (shift) {
                    // all nudge size
                    nudgeSizeObject(keyCode);
                    e.consume();
                    break;
                } else {
                    // depends on the layout type
                    int layoutType = LayoutManagerType.getLayoutManagerType(getClientPanel(), _currentObject.getParent());
                    // Layout types 1 and 10 move the component by its bounds. Types 2 to 6 change
                    // its child index. For other layouts the key is ignored and not consumed.
                    switch (layoutType) {
                        case LayoutManagerType.LM_TYPE_FREE:
                        case LayoutManagerType.LM_TYPE_WINDOW_LAYOUT:
                            // new bounds
                            nudgeMoveObject(keyCode);
                            e.consume();
                            break;
                        case LayoutManagerType.LM_TYPE_HORIZONTAL_FLOW:
                        case LayoutManagerType.LM_TYPE_VERTICAL_FLOW:
                        case LayoutManagerType.LM_TYPE_HORIZONTAL_BOX:
                        case LayoutManagerType.LM_TYPE_VERTICAL_BOX:
                        case LayoutManagerType.LM_TYPE_GRID:
                            // need to re-index object
                            reIndexObject(keyCode);
                            e.consume();
                            break;
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * paint the selection handles
     */
    public void paint(Graphics g) {
        if (_selectionHandles != null) {
            _selectionHandles.paint(g);
        }
    }

    protected void enterMultiMoveState(Point pt, HitTestResult htr) {
        // setup vector for components
        Vector v = new Vector();
        v.addElement(_currentObject);
        v.addElement(htr);
        // change state
        _stateManager.changeMovingToMultiSelected(htr, v);
    }

    protected void enterMultiMoveState(Point pt, HitTestResult htr, int currIndex, int selectedIndex) {
        int startIndex = 0;
        int endIndex = 0;
        Vector v = new Vector();
        // Either way, the vector is ordered by container index from the lower component to the
        // higher one, with the components strictly between them added in the middle. For example,
        // current at 2 and clicked at 5 gives [current, child 3, child 4, clicked].
        if (currIndex < selectedIndex) {
            startIndex = currIndex + 1;
            endIndex = selectedIndex;
            v.addElement(_currentObject);
        } else {
            startIndex = selectedIndex + 1;
            endIndex = currIndex;
            v.addElement(htr);
        }
        // have to add all the components here between the indexes
        Component child = null;
        HitTestResult htrNew = null;
        ClientPanel clientPanel = _currentObject.getClientPanel();
        Container parent = _currentObject.getParent();
        // The children are read from the current object's parent. The shift-click path only
        // reaches here after hasSameParent, so both indexes refer to the same container.
        for (int i = startIndex; i < endIndex; i++) {
            child = parent.getComponent(i);
            htrNew = new HitTestResult(clientPanel, child);
            v.addElement(htrNew);
        }
        // add appropriate component last 
        if (currIndex < selectedIndex) {
            v.addElement(htr);
        } else {
            v.addElement(_currentObject);
        }
        // change state
        _stateManager.changeMovingToMultiSelected(htr, v);
    }

    /**
     * get the selected element
     */
    public Vector getSelectedElements() {
        Vector elements = new Vector();
        // get the selected element
        AbstractTagImpl handler = _stateManager.getBridgeForComponent(_currentObject.getSelectedComponent());
        if (handler != null) {
            elements.add(handler.getElement());
        }
        return elements;
    }

    /**
     * get the selected component
     */
    public Vector getSelectedComponents() {
        // return the selected component
        Vector components = new Vector();
        components.addElement(_currentObject);
        return components;
    }

    protected void processContextMenu(MouseEvent e) {
        // get the mouse point
        Point pt = e.getPoint();
        HitTestResult htr;
        // did we hit the selected component
        Rectangle bounds = _currentObject.getHitTestBounds();
        // A right-click on a child of the selection selects that child first, so the context menu
        // applies to it.
        if (bounds.contains(pt)) {
            // see if there are any children to select
            htr = _stateManager.getComponentOntop(e, _currentObject.getSelectedComponent());
            if (htr != null) {
                // change state to selected
                _stateManager.changeStateToSelected(htr.getSelectedComponent());
            } else {
                // send out selection change for the current component
                _stateManager.processSelectionChange(_currentObject.getSelectedComponent());
            }
            // Inside the selection, the menu is opened here. Outside it, the event goes to the
            // default handler below.
            _stateManager.processOnContextMenu(e.getPoint());
        } else {
            // did we not hit the current selected but another component
            // get object on top
            htr = _stateManager.findSelectableComponent(e);
            if (htr != null) {
                // change state to selected
                _stateManager.changeStateToSelected(htr, e);
            } else {
                // empty selection
                _stateManager.changeToNotSelected();
            }
            // pass along to default handler to bring up context menu
            _stateManager.processMouseEvent(e);
        }
    }

    protected void reIndexObject(int keyCode) {
        int index;
        // The index and count are taken from the element tree rather than the AWT container.
        Element currElement = _stateManager.getElementForComponent(_currentObject.getSelectedComponent());
        Element parentElement = _stateManager.getElementForComponent(_currentObject.getParent());
        // If the component's element is not found among the parent's children, the index math
        // below works from whatever indexOfChild returns. A null parentElement throws here.
        index = parentElement.indexOfChild(currElement);
        int containerCount = parentElement.getChildCount();
        // determine new index
        switch (keyCode) {
            case KeyEvent.VK_LEFT:
            case KeyEvent.VK_UP:
                index--;
                break;
            case KeyEvent.VK_RIGHT:
            case KeyEvent.VK_DOWN:
                // Moving right or down adds 2 rather than 1. The target index is taken as an
                // insertion point counted before the current element is removed, so it has to land
                // past the next sibling. For example, an element at 1 among 4 children goes to 3
                // and ends up after the element that was at 2.
                index += 2;
                break;
        }
        // wrap the index
        // - a panel with layout never wraps to index 0
        if (_stateManager.isNXMLPanelWithLayout(parentElement)) {
            if (index == 0) {
                index = containerCount;
            }
            if (index > containerCount) {
                index = 1;
            }
        } else {
            // must re-index object
            if (index < 0) {
                index = containerCount;
            }
            if (index > containerCount) {
                index = 0;
            }
        }
        // invalid index, no oper
        if (index < 0 || index > containerCount) {
            return;
        }
        // make move to same selected state
        Container parentContainer = _currentObject.getSelectedComponent().getParent();
        _stateManager.changeIndexMoveToSelected(_currentObject.getSelectedComponent(), parentContainer, index);
    }

    protected void nudgeSizeObject(int keyCode) {
        int width = 0;
        int height = 0;
        boolean widthNudged = false;
        boolean heightNudged = false;

        // add one to width and height
        Rectangle bounds = _currentObject.getHitTestBounds();
        // This widens the hit-test bounds by one pixel before the nudge is computed. The computed
        // size is then applied to the component's own bounds, which are fetched further down.
        bounds.width += 1;
        bounds.height += 1;
        //
        // check to see if we are doing snap to grid
        //       
        boolean snapEnabled = _stateManager.getSnapToGridSettings().isSnapToGridEnabled();
        int snapX = _stateManager.getSnapToGridSettings().getSnapToGridSpacingX();
        int snapY = _stateManager.getSnapToGridSettings().getSnapToGridSpacingY();
        switch (keyCode) {
            case KeyEvent.VK_LEFT:
                widthNudged = true;
                if (snapEnabled) {
                    width = bounds.width - snapX;
                } else {
                    width = bounds.width - 1;
                }
                break;
            case KeyEvent.VK_UP:
                heightNudged = true;
                if (snapEnabled) {
                    height = bounds.height - snapY;
                } else {
                    height = bounds.height - 1;
                }
                break;
            case KeyEvent.VK_RIGHT:
                widthNudged = true;
                if (snapEnabled) {
                    width = bounds.width + snapX;
                } else {
                    width = bounds.width + 1;
                }
                break;
            case KeyEvent.VK_DOWN:
                heightNudged = true;
                if (snapEnabled) {
                    height = bounds.height + snapY;
                } else {
                    height = bounds.height + 1;
                }
                break;
        }
        // get current bounds
        bounds = _currentObject.getSelectedComponent().getBounds();
        // new bounds
        if (widthNudged && width > 0) {
            if (snapEnabled) {
                width = snapToXAbsolute(width);
            }
            bounds.width = width;
        } else {
            widthNudged = false;
        }
        if (heightNudged && height > 0) {
            if (snapEnabled) {
                height = snapToYAbsolute(height);
            }
            bounds.height = height;
        } else {
            heightNudged = false;
        }
        // The resize is reported only when at least one axis changed, so a key press that would
        // shrink the component to nothing does nothing.
        if (widthNudged || heightNudged) {
            // force re-paint and property change
            _stateManager.changeResizingToSelected(_currentObject, bounds);
        }
    }

    protected void nudgeMoveObject(int keyCode) {
        int dx = 0;
        int dy = 0;
        // the parent of the component is used as the drag over component
        Component dragOverComponent = _currentObject.getSelectedComponent().getParent();
        //
        // check to see if we are doing snap to grid
        //       
        boolean snapEnabled = _stateManager.getSnapToGridSettings().isSnapToGridEnabled();
        int snapX = _stateManager.getSnapToGridSettings().getSnapToGridSpacingX();
        int snapY = _stateManager.getSnapToGridSettings().getSnapToGridSpacingY();
        switch (keyCode) {
            case KeyEvent.VK_LEFT:
                if (snapEnabled) {
                    dx = -snapX;
                } else {
                    dx = -1;
                }
                break;
            case KeyEvent.VK_UP:
                if (snapEnabled) {
                    dy = -snapY;
                } else {
                    dy = -1;
                }
                break;
            case KeyEvent.VK_RIGHT:
                if (snapEnabled) {
                    dx = snapX;
                } else {
                    dx = 1;
                }
                break;
            case KeyEvent.VK_DOWN:
                if (snapEnabled) {
                    dy = snapY;
                } else {
                    dy = 1;
                }
                break;
        }
        Rectangle bounds = _currentObject.getHitTestBounds();
        // new bounds
        if (dx != 0) {
            bounds.x += dx;
            if (snapEnabled) {
                bounds.x = snapToXRelative(bounds.x);
            }
        }
        if (dy != 0) {
            bounds.y += dy;
            if (snapEnabled) {
                bounds.y = snapToYRelative(bounds.y);
            }
        }

        // force re-paint and property change
        _stateManager.changeMovingToSelected(_currentObject.getSelectedComponent(), dragOverComponent, bounds.getLocation());
    }

    protected int snapToXAbsolute(int value) {
        int xSpacing = _stateManager.getSnapToGridSettings().getSnapToGridSpacingX();
        // Rounds to the nearest multiple of the X spacing, with an exact half rounding down:
        // spacing 10, value 16 gives 20, value 15 gives 10. A spacing of zero throws an
        // ArithmeticException, and negative values round toward zero because of Java's truncating
        // division.
        int gridPt = value / xSpacing;
        if ((value % xSpacing) > (xSpacing / 2)) {
            gridPt++;
        }
        return gridPt * xSpacing;
    }

    protected int snapToYAbsolute(int value) {
        int ySpacing = _stateManager.getSnapToGridSettings().getSnapToGridSpacingY();
        // Same rounding as the X version: spacing 8, value 13 gives 16, value 12 gives 8. A zero
        // spacing throws an ArithmeticException.
        int gridPt = value / ySpacing;
        if ((value % ySpacing) > (ySpacing / 2)) {
            gridPt++;
        }
        return gridPt * ySpacing;
    }

    // snap to relative coordinates of the container
    protected int snapToXRelative(int value) {
        int xSpacing = _stateManager.getSnapToGridSettings().getSnapToGridSpacingX();
        Point snapTopLeft = getSnapTopLeft();
        // Snaps against the grid anchored at the container's top-left corner rather than at zero.
        // For example, an origin of 5 with spacing 10 turns 17 into 15 and 21 into 25.
        int retX = value - snapTopLeft.x;
        int gridPt = retX / xSpacing;
        if ((retX % xSpacing) > (xSpacing / 2)) {
            gridPt++;
        }
        retX = (gridPt * xSpacing) + snapTopLeft.x;
        return retX;
    }

    // snap to relative coordinates of the container
    protected int snapToYRelative(int value) {
        int ySpacing = _stateManager.getSnapToGridSettings().getSnapToGridSpacingY();
        Point snapTopLeft = getSnapTopLeft();
        // Same anchored rounding as snapToXRelative: an origin y of 3 with spacing 10 turns 19
        // into 23.
        int retY = value - snapTopLeft.y;
        int gridPt = retY / ySpacing;
        if ((retY % ySpacing) > (ySpacing / 2)) {
            gridPt++;
        }
        retY = (gridPt * ySpacing) + snapTopLeft.y;
        return retY;
    }

    protected Point getSnapTopLeft() {
        // get the parent if the component is not the layout
        Component c = _currentObject.getSelectedComponent();
        // A layout panel is used as its own snapping origin. Any other component snaps relative to
        // its parent's adjusted bounds.
        if (!_stateManager.isLayoutPanel(c)) {
            c = c.getParent();
        }
        Rectangle bounds = _stateManager.getAdjustedBounds(c);
        return new Point(bounds.x, bounds.y);
    }

    public void componentResized(ComponentEvent e) {
        // recalc selection handles
        recaclcHitTest();
        // must force re-paint
        _stateManager.forceRepaint(false);
    }

    public void componentMoved(ComponentEvent e) {
        // recalc selection handles
        recaclcHitTest();
        // must force re-paint
        _stateManager.forceRepaint(false);
    }

    public void componentShown(ComponentEvent e) {
    }

    public void componentHidden(ComponentEvent e) {
    }
}
