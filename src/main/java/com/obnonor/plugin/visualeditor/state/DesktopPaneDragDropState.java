/*
 * Tracks a drag over the editor's components and turns the final drop into a placed component.
 * processDragOver runs while the mouse moves, processDrop runs at release, and
 * processCreatedComponents runs afterwards with the created elements. These methods share
 * inherited drag state: _lastPoint, _lastIndex, _currentObject, _movingBounds,
 * _borderLayoutHighlight and _lastBorderPosition, plus _dragDropLayoutType.
 * processCreatedComponents only does anything after processDrop has set _currentObject, and it
 * picks its placement from the layout type that processDrop recorded. calcCenterHighlightRect
 * turns any drop on a desktop-pane border layout into a centre drop.
 */
package com.obnonor.plugin.visualeditor.state;

import com.obnonor.client.tags.AbstractTagImpl;
import com.obnonor.plugin.visualeditor.dnd.VisualEditorDropHandler;
import com.obnonor.plugin.visualeditor.misc.HitTestResult;
import com.obnonor.plugin.visualeditor.misc.IndexSelectionInfo;
import com.obnonor.plugin.visualeditor.misc.LayoutManagerType;
import com.obnonor.plugin.visualeditor.misc.VisualEditorUtils;
import com.obnonor.plugin.visualeditor.statemanager.StateManager;
import com.obnonor.xml.Element;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Vector;

/**
 * Reuses the DragDropState machinery but treats desktop-pane border layouts as accepting only a
 * centre drop.
 */
public class DesktopPaneDragDropState extends DragDropState {
    /**
     * _dragDropLayoutType is used to preserve the layout type of the component
     * being dragged over during the processDrop calls.
     */
    int _dragDropLayoutType = LayoutManagerType.LM_TYPE_UNKNOWN;


    public DesktopPaneDragDropState(StateManager stateManager) {
        super(stateManager);

    }

    /**
     * Re-evaluates the target only when pt differs from _lastPoint, otherwise it returns the
     * previous decision unchanged. The border, drill-down and non-palette branches never update
     * _lastPoint, so those targets are recomputed on every call.
     */
    public boolean processDragOver(Point pt) {
        // only handle a drag if the mouse has moved
        if ((_lastPoint.x != pt.x) || (_lastPoint.y != pt.y)) {

            // Clears the feedback from the previous position. If the hit test finds nothing, these
            // stay null and the method still returns true.
            _movingBounds = null;
            _borderLayoutHighlight = null;
            _lastDragDecision = true;
            _currentObject = null;
            _indexCursorRect = null;

            // perform a hit test
            HitTestResult htr = _stateManager.getComponentAt(pt);


            if (htr != null) {
                // perform a drill-down test
                Component mouseOverComponent = htr.getSelectedComponent();
                // When the component under the cursor supports drill-down and is not already
                // drilled into, control passes to the state manager with the original drag
                // parameters. No target is recorded here.
                if (VisualEditorUtils.componentAllowsDrillDown(getClientPanel(), htr.getSelectedComponent())
                        && !componentInDrillDown(mouseOverComponent)) {
                    _stateManager.enterDrillDownDragDrop(_originalMousePt, _dragDropType, _dropObjectType, _dragSize, htr);

                    _lastDragDecision = true;
                } else {
                    // Only palette drags look at the layout type. Any other drag accepts the
                    // component under the cursor as its target.
                    if (_dragDropType == VisualEditorDropHandler.DRAG_DROP_TYPE_PALETTE) {
                        Component dragOverComponent = getDragOverComponent(htr);
                        int layoutType = htr.getDragDropLayoutManagerType(_dropObjectType);
                        switch (layoutType) {
                            // layouts that place components by horizontal index
                            case LayoutManagerType.LM_TYPE_HORIZONTAL_FLOW:
                            case LayoutManagerType.LM_TYPE_HORIZONTAL_BOX:
                            case LayoutManagerType.LM_TYPE_GRID: {
                                // Casts dragOverComponent to Container, so index-based layouts
                                // require the drag-over component to be a container. If no
                                // selection info comes back, _lastIndex keeps its old value and
                                // _indexCursorRect stays null.
                                IndexSelectionInfo selectInfo = _stateManager.getHorizontalIndexSelectionInfo(_dragSize, (Container) dragOverComponent, pt);
                                if (selectInfo != null) {
                                    _lastIndex = selectInfo.getIndex();
                                    _indexCursorRect = selectInfo.getCursorRect();
                                }
                                _lastPoint = pt;

                            }
                            break;
                            // layouts that place components by vertical index
                            case LayoutManagerType.LM_TYPE_VERTICAL_FLOW:
                            case LayoutManagerType.LM_TYPE_VERTICAL_BOX: {
                                IndexSelectionInfo selectInfo = _stateManager.getVerticalIndexSelectionInfo(_dragSize, (Container) dragOverComponent, pt);
                                if (selectInfo != null) {
                                    _lastIndex = selectInfo.getIndex();
                                    _indexCursorRect = selectInfo.getCursorRect();
                                }
                                _lastPoint = pt;

                            }
                            break;
                            case LayoutManagerType.LM_TYPE_BORDER: {
                                // section off a section of the border layout manager and
                                // calculate if it is inside the area.
                                _lastDragDecision = calcHighlightRect(pt, htr.getSelectedComponent());
                            }
                            break;
                            // This branch always accepts the drop, because calcCenterHighlightRect
                            // always returns true.
                            case LayoutManagerType.LM_TYPE_DESKTOP_PANE_BORDER:
                            {
                                _lastDragDecision = calcCenterHighlightRect(pt, htr.getSelectedComponent());
                            }
                            break;
                            default:
                                // Free, window and unrecognised layouts all take this branch and
                                // follow the pointer through the drag bounds.
                                updateDragBounds(pt, dragOverComponent);
                                _lastPoint = pt;
                        }
                        // A target and its bounds are stored only when the drop is accepted, so a
                        // rejected border position leaves _currentObject null.
                        if (_lastDragDecision == true) {
                            _currentObject = htr;
                            _movingBounds = _stateManager.getAdjustedBounds(dragOverComponent);
                        }

                    } else {
                        _lastDragDecision = true;
                        _currentObject = htr;
                        _movingBounds = _stateManager.getAdjustedBounds(htr.getSelectedComponent());
                    }


                }

            }

        }

        // When the point has not moved, this returns whatever the last call decided.
        return _lastDragDecision;
    }

    /**
     * Unlike processDragOver, this always runs a hit test and always records the layout type.
     * Positions are refreshed only when the point has moved. It starts from a rejected drop, so a
     * miss returns false with no target.
     */
    public boolean processDrop(Point pt) {
        _lastDragDecision = false;
        _currentObject = null;


        HitTestResult htr = _stateManager.getComponentAt(pt);
        if (htr != null) {
            Component dragOverComponent = getDragOverComponent(htr);

            // remember the layout type for the drop
            _dragDropLayoutType = htr.getDragDropLayoutManagerType(_dropObjectType);

            // only update if have moved
            if ((_lastPoint.x != pt.x) || (_lastPoint.y != pt.y)) {
                // _lastPoint is updated here because processCreatedComponents later reuses it for
                // the border checks. No cursor rectangle is computed at drop time.
                _lastPoint = pt;
                switch (_dragDropLayoutType) {
                    case LayoutManagerType.LM_TYPE_FREE:
                    case LayoutManagerType.LM_TYPE_WINDOW_LAYOUT: {
                        updateDragBounds(pt, dragOverComponent);
                    }
                    break;
                    case LayoutManagerType.LM_TYPE_HORIZONTAL_FLOW:
                    case LayoutManagerType.LM_TYPE_HORIZONTAL_BOX:
                    case LayoutManagerType.LM_TYPE_GRID: {
                        IndexSelectionInfo selectInfo = _stateManager.getHorizontalIndexSelectionInfo(_dragSize, (Container) dragOverComponent, pt);
                        if (selectInfo != null) {
                            _lastIndex = selectInfo.getIndex();
                        }
                    }
                    break;
                    case LayoutManagerType.LM_TYPE_VERTICAL_FLOW:
                    case LayoutManagerType.LM_TYPE_VERTICAL_BOX: {
                        IndexSelectionInfo selectInfo = _stateManager.getVerticalIndexSelectionInfo(_dragSize, (Container) dragOverComponent, pt);
                        if (selectInfo != null) {
                            _lastIndex = selectInfo.getIndex();
                        }
                    }
                    break;

                    default:
                        break;
                }
            }


            // Border decisions are recomputed whether or not the point moved, because the border
            // region depends on the current point.
            switch (_dragDropLayoutType) {
                case LayoutManagerType.LM_TYPE_DESKTOP_PANE_BORDER:
                {
                    _lastDragDecision = calcCenterHighlightRect(pt, htr.getSelectedComponent());
                }
                break;
                case LayoutManagerType.LM_TYPE_BORDER:
                    // section off a section of the border layout manager and
                    // calculate if it is inside the area.
                    _lastDragDecision = calcHighlightRect(pt, htr.getSelectedComponent());
                    break;

                default:
                    // Every non-border layout accepts the drop.
                    _lastDragDecision = true;
            }


            if (_lastDragDecision == true) {
                _currentObject = htr;
                _movingBounds = _stateManager.getAdjustedBounds(dragOverComponent);
            }

        }

        return _lastDragDecision;
    }

    /**
     * Returns false when processDrop left no target. Otherwise it returns true, even when no
     * component could be found or a border recheck rejects the drop. Only the first element of
     * components is used, so the vector must be non-empty whenever a target exists.
     */
    public boolean processCreatedComponents(Vector components) {
        boolean bReturn = false;

        if (_currentObject != null) {
            Component component = null;
            Element droppedElement = ((Element) components.elementAt(0));

            // The element's handler may be missing. When it exists, its peer is cast to a
            // Component.
            AbstractTagImpl handler = _stateManager.getBridgeForElement(droppedElement);
            if (handler != null)
                component = (Component) handler.getPeer();

            // must have a component
            if (component == null) {
                // Without a peer there is nothing to place, so the drag state ends and the call
                // still counts as handled.
                exitDragDropState();
                return true;
            }

            // get the current dragover component
            Component dropContainer = getDragOverComponent(_currentObject);


            switch (_dragDropLayoutType) {
                case LayoutManagerType.LM_TYPE_BORDER:
                {
                    // Rechecks the border region at the last drop point against the stored
                    // container. calcHighlightRect also sets _lastBorderPosition, which is then
                    // passed on. If the check fails, nothing is placed.
                    boolean canDrop = calcHighlightRect(_lastPoint, dropContainer);
                    if (canDrop)
                    {
                        _stateManager.changeBorderPaneMovingToSelected(component, dropContainer, _lastBorderPosition);
                    }
                }
                break;
                case LayoutManagerType.LM_TYPE_DESKTOP_PANE_BORDER:
                {
                    boolean canDrop = calcCenterHighlightRect(_lastPoint, dropContainer);
                    if (canDrop)
                    {
                        // A desktop-pane border drop only selects the component; no position or
                        // region is passed.
                        _stateManager.changeStateToSelected(component);
                    }
                }
                break;
                case LayoutManagerType.LM_TYPE_HORIZONTAL_FLOW:
                case LayoutManagerType.LM_TYPE_HORIZONTAL_BOX:
                case LayoutManagerType.LM_TYPE_GRID:
                    // For index layouts, _lastIndex is kept from the drag but is not passed here.
                    _stateManager.changeStateToSelected(component);
                    break;
                case LayoutManagerType.LM_TYPE_VERTICAL_FLOW:
                case LayoutManagerType.LM_TYPE_VERTICAL_BOX:
                    _stateManager.changeStateToSelected(component);
                    break;
                case LayoutManagerType.LM_TYPE_FREE:
                case LayoutManagerType.LM_TYPE_WINDOW_LAYOUT:
                default:
                    // Uses the location of _dragBounds, which updateDragBounds kept during the
                    // drag. An unrecognised or unknown layout type also lands here.
                    _stateManager.changeMovingToSelected(component, dropContainer, _dragBounds.getLocation());
            }
            bReturn = true;
        }
        return bReturn;
    }


    // calculates where the highlight rect should go when a user is over
    // the center of a border layout container
    protected boolean calcCenterHighlightRect(Point pt, Component c) {

        // get the selected component border pane and its location
        Container borderPane = getBorderPaneFromSelectedComponent(c);
        // The highlight is the middle of the border pane, inset by 20% on each side and 60% of its
        // size. For example, bounds (10, 0, 200, 100) give x = 10 + round(40) = 50, y = 0 +
        // round(20) = 20, width = 120 and height = 60.
        Rectangle bounds = _stateManager.getAdjustedBounds(borderPane);

        //scale the x and y relative to the parent
        double percentX = (double) ((pt.x - bounds.x)) / ((bounds.width)) * 100;
        double percentY = (double) (pt.y - bounds.y) / ((bounds.height)) * 100;

        _borderLayoutHighlight = new Rectangle();

        // Math.round returns a long here, so the cast to int is needed for the Rectangle field.
        _borderLayoutHighlight.x = bounds.x + (int) (Math.round((bounds.width) * .20));
        _borderLayoutHighlight.y = bounds.y + (int) Math.round((bounds.height) * .20);
        _borderLayoutHighlight.width = (int) (Math.round((bounds.width) * .60));
        _borderLayoutHighlight.height = (int) Math.round((bounds.height) * .60);
        // The position is always "center" and the result is always true, whatever pt is, so every
        // point over a desktop-pane border layout is a valid centre drop.
        _lastBorderPosition = "center";
        return true;

    }

}
