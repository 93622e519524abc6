/*
 * Runs the editor while a multi-component selection is being dragged. setupMovingState records the
 * press point, the grabbed item and the list of selected HitTestResults. Each drag resolves the
 * component under the pointer to a drop target, then updates either outline rectangles or an
 * insertion bar, chosen by that target's layout type, and paint draws them. mouseReleased and
 * Escape hand control back to the state manager with a new location, a new index or the unchanged
 * selection. A move starts only once the pointer has moved more than two pixels from the press
 * point.
 */
package com.obnonor.plugin.visualeditor.state;

import com.obnonor.plugin.visualeditor.misc.HitTestResult;
import com.obnonor.plugin.visualeditor.misc.IndexSelectionInfo;
import com.obnonor.plugin.visualeditor.misc.LayoutManagerType;
import com.obnonor.plugin.visualeditor.misc.PaintUtils;
import com.obnonor.plugin.visualeditor.misc.SelectionHandles;
import com.obnonor.plugin.visualeditor.misc.VisualEditorUtils;
import com.obnonor.plugin.visualeditor.statemanager.StateManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.dnd.DragSource;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Vector;

public class MultiMovingState extends EditorState {
    /**
     * Latched to true by isMoveAllowed once the drag passes the threshold; only setupMovingState
     * resets it to false.
     */
    boolean                _moveAllowed;
    /**
     * Position of the grabbed item in _objects; it chooses which outline gives the drop location
     * and which handles paint hollow.
     */
    int                    _selectedIndex       = -1;
    /**
     * Element index of the grabbed item from the state manager; index-based drops at this same
     * index are treated as no move.
     */
    int                    _originalIndex       = -1;
    /**
     * Most recent pointer position handled; unsnapped outline deltas are measured from it.
     */
    Point                  _lastPoint           = null;
    Point                  _originalMousePt     = null;
    Rectangle              _dropTargetBounds    = null;
    /**
     * One outline per selected object, in the same order as _objects; it stays null until the
     * first real move, which mouseReleased uses to tell whether anything moved.
     */
    Rectangle[]            _movingBounds        = null;
    /**
     * Insertion bar for flow, box and grid layouts; when set, paint draws it instead of the
     * outlines.
     */
    Rectangle              _indexCursorRect     = null;
    HitTestResult          _selectedObject      = null;
    Vector                 _objects             = null;
    SelectionHandles[]     _selectionHandles    = null;
    /**
     * Top-left of the drop target's adjusted bounds, fixed at the first snapped update; grid
     * positions are counted from here.
     */
    Point                  _snapTopLeft         = null;
    /**
     * Distance from the press point to the top-left of the selection's bounding box, which keeps
     * the grabbed spot under the pointer.
     */
    Point                  _snapOffset          = null;
    /**
     * Current top-left of the combined outlines.
     */
    Point                  _movingTopLeft       = null;

    public MultiMovingState(StateManager stateManager) {

        super(stateManager);
    }
    public Point getOriginalMousePt() {
        return _originalMousePt;
    }
    public HitTestResult getSelectedObject() {
        return _selectedObject;
    }
    public Vector getObjects() {
        return _objects;
    }


    // Clients should call this method of the EditorState to setup the
    // state before transitioning to another state.
    public void setupMovingState(Point lastPt, HitTestResult htr, Vector objects) {
        _moveAllowed = false;
        _lastPoint = lastPt;
        _selectedObject = htr;
        _objects = objects;
        
        // The press point is copied into a new Point, so it stays fixed while _lastPoint is
        // replaced on later drags.
        _originalMousePt = new Point(lastPt.x, lastPt.y);
        _originalIndex = _stateManager.getElementIndex(htr);
        // With no grabbed item, the first selected object acts as the grabbed one for index
        // lookups and handle painting.
        if (htr != null) {
            _selectedIndex = _objects.indexOf(htr);
        } else {
            _selectedIndex = 0;
        }
        // Handles are built only when none exist, so clearSelectionHandles has to run first for a
        // new list to get fresh handles.
        setupSelectionHandles();
    }

    /**
     * Drops the outlines and the insertion bar; _dropTargetBounds is left as it is.
     */
    public void cleanupHighlights() {
        if (_movingBounds != null) {
            for (int i = 0; i < _movingBounds.length; i++) _movingBounds[i] = null;
            _movingBounds = null;
        }
        _indexCursorRect = null;
    }

    public void clearSelectionHandles() {
        if (_selectionHandles != null) {
            for (int i = 0; i < _selectionHandles.length; i++) _selectionHandles[i] = null;
            _selectionHandles = null;
        }
    }

    /**
     * Builds one resize-handle set per selected object, index-aligned with _objects, so paint can
     * tell the grabbed item apart by _selectedIndex.
     */
    public void setupSelectionHandles() {
        if (_selectionHandles == null) {
            if (_objects != null && _objects.size() > 0) {
                int size = _objects.size();
                _selectionHandles = new SelectionHandles[size];
                HitTestResult htr = null;
                Rectangle hitTestBounds = null;
                for (int i = 0; i < size; i++) {
                    htr = (HitTestResult) _objects.elementAt(i);
                    hitTestBounds = htr.getHitTestBounds();
                    _selectionHandles[i] = SelectionHandles.createResizeHandles(hitTestBounds);
                }
            } else {
                _selectionHandles = null;
            }
        }
    }

    /**
     * The htr parameter is reused as the loop variable, so the hit component survives only in
     * dropComponent. If that component is selected, or lies inside a selected container, the
     * selected component becomes the drop target. Example: dragging a selected layout panel over
     * one of its own buttons yields the panel, and then the panel's parent.
     */
    public HitTestResult getDropObject(HitTestResult htr) {
        Component   c = null;
        boolean     bWasSelected = false;
        Component   dropComponent = htr.getSelectedComponent();

        for (int i = 0; i < _objects.size(); i++) {
            htr = (HitTestResult) _objects.elementAt(i);
            
            c = htr.getSelectedComponent();
            if (c == dropComponent) {
                bWasSelected = true;
                dropComponent = c;
                break;
            } else if (c instanceof Container) {
                Container cont = (Container) c;
                if (cont.isAncestorOf(dropComponent)) {
                    bWasSelected = true;
                    dropComponent = c;
                    break;
                }
            }
        }

        // If some part of the drop object was selected, we don't want
        // to allow the user to drop back into the same layout panel.
        // Therefore, we return the selected object's parent.
        if (bWasSelected &&
            VisualEditorUtils.isLayoutPanel(getClientPanel(), dropComponent)) {
            dropComponent = dropComponent.getParent();
        }

        return new HitTestResult(getClientPanel(), dropComponent);
    }

    /**
     * Below the movement threshold, the release simply returns to the multi-selected state. In
     * index layouts, a drop at the original index is also reported as no move.
     */
    public void mouseReleased(MouseEvent e) {
        Point pt = e.getPoint();
        if (isMoveAllowed(pt)) {
            HitTestResult htr = _stateManager.findSelectableComponent(e, true);
            if (htr != null) {
                htr = getDropObject(htr);
                int layoutType = htr.getLayoutManagerType();
                switch (layoutType) {
                    case LayoutManagerType.LM_TYPE_FREE:
                    case LayoutManagerType.LM_TYPE_WINDOW_LAYOUT:
                        // Catches the outlines up to the release point if it differs from the last
                        // drag point, so the committed location matches where the button was let
                        // go.
                        if (_lastPoint.x != pt.x || _lastPoint.y != pt.y) {
                            updateMovingBounds(pt, htr); // adjust first...
                        }
                        if (_movingBounds != null) {
                            int index = _selectedIndex;
                            // The new location is the grabbed item's own outline corner, not the
                            // bounding box corner.
                            Point newLocation = _movingBounds[index].getLocation();
                            _stateManager.changeMovingToMultiSelected(_selectedObject, _objects, htr, newLocation);
                        } else {
                            _stateManager.changeMovingToMultiSelected(_selectedObject, _objects);
                        }
                        break;
                    case LayoutManagerType.LM_TYPE_HORIZONTAL_FLOW:
                    case LayoutManagerType.LM_TYPE_HORIZONTAL_BOX:
                    case LayoutManagerType.LM_TYPE_GRID:
                        {
                            // The final argument true asks for a horizontal index calculation; the
                            // vertical case below passes false.
                            IndexSelectionInfo selectInfo = _stateManager.getIndexSelectionInfo((HitTestResult) _objects.elementAt(_selectedIndex), htr, e.getPoint(), true);
                            int index = selectInfo.getIndex();
                            if (index != _originalIndex) {
                                _stateManager.changeIndexMoveToMultiSelected(_selectedObject, _objects, htr, index);
                            }
                            else _stateManager.changeMovingToMultiSelected(_selectedObject, _objects);
                        }
                        break;
                    case LayoutManagerType.LM_TYPE_VERTICAL_FLOW:
                    case LayoutManagerType.LM_TYPE_VERTICAL_BOX:
                        {
                            IndexSelectionInfo selectInfo = _stateManager.getIndexSelectionInfo((HitTestResult) _objects.elementAt(_selectedIndex), htr, e.getPoint(), false);
                            int index = selectInfo.getIndex();
                            if (index != _originalIndex) {
                                _stateManager.changeIndexMoveToMultiSelected(_selectedObject, _objects, htr, index);
                            }
                            else _stateManager.changeMovingToMultiSelected(_selectedObject, _objects);
                        }
                        break;
                    default:
                        _stateManager.changeMovingToMultiSelected(_selectedObject, _objects);
                        break;
                }
            }
        } else {
            _stateManager.changeMovingToMultiSelected(_selectedObject, _objects);
        }
    }

    /**
      * Handles a mouse drag while moving the selection.
      * Returns whether or not the event was consumed.
      */
    public boolean mouseDragged(MouseEvent e) {
        boolean bReturn = false;

        Point pt = e.getPoint();
        // Repeated events at the same point, or drags still within the threshold, return false and
        // leave the state untouched.
        if ((_lastPoint.x != pt.x || _lastPoint.y != pt.y) && isMoveAllowed(pt)) {
            // Cleared on each drag so that moving from a flow layout into a free one shows
            // outlines instead of a stale insertion bar.
            _indexCursorRect = null;
            // Stays null for index layouts and when no component is found, so setCursor receives
            // null in those cases.
            Cursor c = null;

            HitTestResult htr = _stateManager.findSelectableComponent(e, true);
            if (htr != null) {
                htr = getDropObject(htr);

                // Check to see if we're over a component that is eligible to be
                // selected in drilldown mode.
                if (shouldEnterDrillDown(htr)) {
                    // Hands off to the drill-down moving state with the original press point;
                    // _dropTargetBounds is not updated on this branch.
                    _stateManager.enterDrillDownMultiMoving(_originalMousePt, _selectedObject, _objects, htr);
                    bReturn = true;
                } else {
                    int layoutType = htr.getLayoutManagerType();
                    switch (layoutType) {
                        case LayoutManagerType.LM_TYPE_HORIZONTAL_FLOW:
                        case LayoutManagerType.LM_TYPE_HORIZONTAL_BOX:
                        case LayoutManagerType.LM_TYPE_GRID:
                            {
                                IndexSelectionInfo selectInfo = _stateManager.getIndexSelectionInfo((HitTestResult) _objects.elementAt(_selectedIndex), htr, e.getPoint(), true);
                                if (selectInfo != null) _indexCursorRect = selectInfo.getCursorRect();
                                _lastPoint = pt;
                            }
                            break;
                        case LayoutManagerType.LM_TYPE_VERTICAL_FLOW:
                        case LayoutManagerType.LM_TYPE_VERTICAL_BOX:
                            {
                                IndexSelectionInfo selectInfo = _stateManager.getIndexSelectionInfo((HitTestResult) _objects.elementAt(_selectedIndex), htr, e.getPoint(), false);
                                if (selectInfo != null) _indexCursorRect = selectInfo.getCursorRect();
                                _lastPoint = pt;
                            }
                            break;
                        case LayoutManagerType.LM_TYPE_BORDER:
                        case LayoutManagerType.LM_TYPE_CARD_LAYOUT:
                            {
                                updateMovingBounds(pt, htr);
                                // Border and card layouts get the no-drop cursor while the
                                // outlines still follow the pointer.
                                c = DragSource.DefaultMoveNoDrop;
                                _lastPoint = pt;
                            }
                            break;
                        default:
                            // Free and other layouts move the outlines; here updateMovingBounds
                            // alone advances _lastPoint.
                            updateMovingBounds(pt, htr);
                            c = Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR);
                            break;
                    }

                    // Locate the panel that we are over and draw a rectangle around it.
                    Component dragOverComponent = htr.getSelectedComponent();
                    // A component that is not a layout panel is highlighted through its parent, so
                    // the frame always surrounds a panel.
                    if (!_stateManager.isLayoutPanel(dragOverComponent)) {
                        dragOverComponent = dragOverComponent.getParent();
                    }
                    _dropTargetBounds = _stateManager.getAdjustedBounds(dragOverComponent);
                }
            }

            _stateManager.setCursor(c);
            bReturn = true;
        }
        return bReturn;
    }

    /**
     * The insertion bar takes precedence over the outlines. Outlines use XOR against white so they
     * stay visible over any background, and setPaintMode restores normal drawing for the later
     * calls. The drop target is drawn one pixel smaller so its right and bottom edges fall inside
     * the bounds.
     */
    public void paint(Graphics g) {
        if (_indexCursorRect != null) {
            g.setColor(PaintUtils.s_indexSelectionColor);
            g.fillRect(_indexCursorRect.x, _indexCursorRect.y, _indexCursorRect.width, _indexCursorRect.height);
        } else if (_movingBounds != null) {
            g.setXORMode(Color.white);
            g.setColor(PaintUtils.s_selectionColor);
            Rectangle r = null;
            for (int i = 0; i < _movingBounds.length; i++) {
                r = _movingBounds[i];
                g.drawRect(r.x, r.y, r.width, r.height);
            }
            g.setPaintMode();
        }

        if (_dropTargetBounds != null) {
            g.setColor(PaintUtils.s_dragDropTargetColor);
            g.drawRect(_dropTargetBounds.x, _dropTargetBounds.y, _dropTargetBounds.width - 1, _dropTargetBounds.height - 1);
        }

        if (_selectionHandles != null) {
            for (int i = 0; i < _selectionHandles.length; i++) {
                // The grabbed item's handles are hollow and all others solid.
                if (i == _selectedIndex) {
                    _selectionHandles[i].paintHollow(g);
                } else {
                    _selectionHandles[i].paintSolid(g);
                }
            }
        }
    }

    /**
     * Drill-down requires all four conditions: the pointer is not over the base panel, the
     * component is not itself selected, the client panel allows multi-move drill-down into it, and
     * drill-down is not already active for it.
     */
    protected boolean shouldEnterDrillDown(HitTestResult htr) {
        Component basePanel = _stateManager.getBasePanel();
        Component mouseOverComponent = htr.getSelectedComponent();
        if (mouseOverComponent != basePanel &&
            !isPartOfMultiSelect(mouseOverComponent) &&
            VisualEditorUtils.componentAllowsMultiMoveDrillDown(getClientPanel(), mouseOverComponent) &&
            !componentInDrillDown(mouseOverComponent)) {
            return true;
        }
        return false;
    }

    /**
     * Compares by identity only, so children of a selected container do not count as selected.
     */
    protected boolean isPartOfMultiSelect(Component mouseOverComponent) {
        Component c = null;
        HitTestResult htr = null;

        for (int i = 0; i < _objects.size(); i++) {
            htr = (HitTestResult) _objects.elementAt(i);

            c = htr.getSelectedComponent();
            if (c == mouseOverComponent) return true;
        }
        return false;
    }

    /**
     * In snap mode, each axis is rounded to the nearest grid line relative to _snapTopLeft.
     * Example with spacing 10, _snapTopLeft.x 100, _snapOffset.x 5: pt.x 128 gives 23, remainder 3
     * is not above 5, so x becomes 120; pt.x 132 gives 27, which rounds up to 130. A remainder of
     * exactly half rounds down, and a spacing of zero would throw ArithmeticException.
     */
    protected void updateMovingBounds(Point pt, HitTestResult htr) {
        if (_stateManager.getSnapToGridSettings().isSnapToGridEnabled()) {
            if (_movingBounds == null) {
                // Outlines start at the items' current bounds; the snap origin is taken from the
                // target under the pointer at this first update and then kept.
                _movingTopLeft = setupSnapMovingBounds();

                Component dragOverComponent = htr.getSelectedComponent();
                if (!_stateManager.isLayoutPanel(dragOverComponent)) {
                    dragOverComponent = dragOverComponent.getParent();
                }
                Rectangle rBounds = _stateManager.getAdjustedBounds(dragOverComponent);
                _snapTopLeft = new Point(rBounds.x, rBounds.y);

                _snapOffset = new Point();
                _snapOffset.x = _originalMousePt.x - _movingTopLeft.x;
                _snapOffset.y = _originalMousePt.y - _movingTopLeft.y;
            }

            // Round the new position to the nearest grid point, relative to the drop target.
            int newX = pt.x - _snapOffset.x - _snapTopLeft.x;
            int spacing = _stateManager.getSnapToGridSettings().getSnapToGridSpacingX();
            int gridPt = newX / spacing;            
            // Java truncates toward zero, so for newX of -7 the quotient is 0 and the remainder
            // -7, which places the outlines on the target's left edge.
            if ((newX % spacing) > (spacing / 2)) ++gridPt;
            newX = (gridPt * spacing) + _snapTopLeft.x;

            // Only the change in top-left is applied to every outline, which preserves the items'
            // relative positions.
            int dX = newX - _movingTopLeft.x;
            _movingTopLeft.x = newX;

            int newY = pt.y - _snapOffset.y - _snapTopLeft.y;
            spacing = _stateManager.getSnapToGridSettings().getSnapToGridSpacingY();
            gridPt = newY / spacing;
            if ((newY % spacing) > (spacing / 2)) ++gridPt;
            newY = (gridPt * spacing) + _snapTopLeft.y;

            int dY = newY - _movingTopLeft.y;
            _movingTopLeft.y = newY;

            offsetMovingBounds(dX, dY);
            _lastPoint = pt;
        } else {
            if (_movingBounds == null) {
                int dX = pt.x - _lastPoint.x;
                int dY = pt.y - _lastPoint.y;
                // The two-pixel test here compares against the previous event rather than the
                // press point, because _lastPoint advances even when no outlines are made.
                if (Math.abs(dX) > 2 || Math.abs(dY) > 2) {
                    // setupSnapMovingBounds supplies the top-left and the offset;
                    // setupMovingBounds then replaces its outlines with bounds shifted by the
                    // delta.
                    _movingTopLeft = setupSnapMovingBounds();
                    _snapOffset = new Point();
                    _snapOffset.x = _originalMousePt.x - _movingTopLeft.x;
                    _snapOffset.y = _originalMousePt.y - _movingTopLeft.y;

                    setupMovingBounds(dX, dY);
                }
            } else {
                int newX = pt.x - _snapOffset.x;
                _movingTopLeft.x = newX;

                int newY = pt.y - _snapOffset.y;
                _movingTopLeft.y = newY;

                int dX = pt.x - _lastPoint.x;
                int dY = pt.y - _lastPoint.y;
                offsetMovingBounds(dX, dY);
            }
            _lastPoint = pt;
        }
    }

    /**
     * Requires _movingBounds to be non-null.
     */
    protected void offsetMovingBounds(int dX, int dY) {
        for (int i = 0; i < _movingBounds.length; i++) {
            _movingBounds[i].x += dX;
            _movingBounds[i].y += dY;
        }
    }

    /**
     * A null or empty list leaves any previous _movingBounds in place.
     */
    protected void setupMovingBounds(int dX, int dY) {
        if (_objects != null) {
            HitTestResult htr = null;
            int size = _objects.size();
            if (size > 0) {
                _movingBounds = new Rectangle[size];
                for (int i = 0; i < size; i++) {
                    htr = (HitTestResult) _objects.elementAt(i);
                    _movingBounds[i] = htr.getHitTestBounds();
                    _movingBounds[i].x += dX;
                    _movingBounds[i].y += dY;
                }
            }
        }
    }

    /**
     * Returns the smallest x and smallest y over all selected bounds, the bounding box corner, or
     * null for a null or empty list. Example: bounds at (40,60) and (25,90) give (25,60). It also
     * stores those bounds as the outlines.
     */
    protected Point setupSnapMovingBounds() {
        Point ptReturn = null;
        if (_objects != null) {
            HitTestResult htr = null;
            int size = _objects.size();
            if (size > 0) {
                int topX = Integer.MAX_VALUE;
                int topY = Integer.MAX_VALUE;

                _movingBounds = new Rectangle[size];
                for (int i = 0; i < size; i++) {
                    htr = (HitTestResult) _objects.elementAt(i);

                    _movingBounds[i] = htr.getHitTestBounds();
                    topX = Math.min(_movingBounds[i].x, topX);
                    topY = Math.min(_movingBounds[i].y, topY);
                }
                ptReturn = new Point(topX, topY);
            }
        }
        return ptReturn;
    }

    /**
     * The move starts when either axis differs from the press point by more than two pixels, so a
     * 3-pixel shift qualifies and a 2-pixel one does not; once passed, the check stays true.
     */
    protected boolean isMoveAllowed(Point pt) {
        boolean bReturn = false;
        if (_moveAllowed) bReturn = true;
        else {
            int dX = pt.x - _originalMousePt.x;
            int dY = pt.y - _originalMousePt.y;
            if (Math.abs(dX) > 2 || Math.abs(dY) > 2) {
                bReturn = true;
                _moveAllowed = true;
            }
        }
        return bReturn;
    }

    /**
     * Escape cancels the move, passes null to setCursor and consumes the event so no other handler
     * sees it; all other keys are ignored and left unconsumed.
     */
    public void keyPressed(KeyEvent e) {
        int keyCode = e.getKeyCode();
        switch (keyCode) {
            case KeyEvent.VK_ESCAPE:
                _stateManager.changeMovingToMultiSelected(_selectedObject, _objects);
                _stateManager.setCursor(null);
                e.consume();
                break;
            default:
                break;
        }
    }
}
