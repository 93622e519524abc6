/*
 * A moving state that drags an already selected component and decides which container and position
 * it should land in. mouseDragged resolves a drop container under the mouse on each move. It then
 * either hands over to drill-down moving or updates feedback fields inherited from MovingState:
 * the index cursor, the border highlight, the moving bounds and the drop-target bounds.
 * mouseReleased repeats the same drop-target resolution and asks the StateManager to commit the
 * move by index, by border position or by location, or to fall back to the selected state. Escape
 * cancels the move at any time.
 */
package com.obnonor.plugin.visualeditor.state;

import com.obnonor.client.component.NWindow;
import com.obnonor.plugin.visualeditor.misc.HitTestResult;
import com.obnonor.plugin.visualeditor.misc.IndexSelectionInfo;
import com.obnonor.plugin.visualeditor.misc.LayoutManagerType;
import com.obnonor.plugin.visualeditor.misc.SelectionHandles;
import com.obnonor.plugin.visualeditor.misc.VisualEditorUtils;
import com.obnonor.plugin.visualeditor.statemanager.StateManager;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.dnd.DragSource;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

public class ContainerMovingState extends MovingState
{
	public ContainerMovingState(StateManager stateManager)
	{
		super(stateManager);
	}

	/**
	 * Returns false for non-containers; mouseDragged uses it to keep drill-down out of the dragged
	 * component's own descendants.
	 */
	protected boolean checkForAncestor(Component parent, Component child)
	{
		if (parent instanceof Container)
		{
			return ((Container) parent).isAncestorOf(child);
		}
		return false;
	}

	/**
	 * Does nothing unless the point differs from _lastPoint; it returns true when the drag was
	 * handled, including when it switched to drill-down moving.
	 */
	public boolean mouseDragged(MouseEvent e)
	{
		boolean bReturn = false;
		Point pt = e.getPoint();
		if (_lastPoint.x != pt.x || _lastPoint.y != pt.y)
		{
			if (isMoveAllowed(pt) == false)
				return false;

			// Resize handles are created lazily on the first effective drag, from the selection's
			// hit-test bounds.
			if (_selectionHandles == null)
			{
				Rectangle hitTestBounds = _currentObject.getHitTestBounds();
				_selectionHandles = SelectionHandles.createResizeHandles(hitTestBounds);
			}

			// The cursor stays null unless a branch picks the no-drop or move cursor, and it is
			// passed to setCursor either way.
			Cursor c = null;
			Container parent = _currentObject.getSelectedComponent().getParent();
			Component currComp = _currentObject.getSelectedComponent();
			HitTestResult htr = _stateManager.findSelectableComponent(e, true);
			if (htr != null)
			{
				//
				// determine if the mouse is over another selectable object
				// if this is the case, let this new selectable object be a target
				// for possible drill down so we can add the moved component inside
				// of this new target
				//
				Component mouseOverComponent = htr.getSelectedComponent();
				boolean isAncestor = checkForAncestor(_currentObject.getSelectedComponent(),mouseOverComponent);
				// Drill-down is entered only for a different component that is not a descendant of
				// the moved one, accepts drill-down, and is not already part of the current
				// drill-down.
				if ( mouseOverComponent != _currentObject.getSelectedComponent() && !isAncestor &&
						VisualEditorUtils.componentAllowsDrillDown(getClientPanel(), htr.getSelectedComponent()) &&
						!componentInDrillDown(mouseOverComponent))
				{
					_stateManager.enterDrillDownMoving(_originalMousePt, _currentObject, htr);
					bReturn = true;
				}
				else
				{
					// The previous container's index cursor and border highlight are cleared so
					// that they do not linger over the new target.
					_borderLayoutHighlight = null;
					_indexCursorRect = null;
					Component dropComponent = htr.getSelectedComponent();
					// A plain component under the mouse is replaced by its parent, so the drop
					// always targets a container.
					if (VisualEditorUtils.isDrillDownLayoutPane(getClientPanel(), dropComponent) == false &&
							VisualEditorUtils.isCompositeComponent(getClientPanel(), dropComponent) == false)
					{
						dropComponent = dropComponent.getParent();
					}

					if (currComp instanceof Container && ((Container)currComp).isAncestorOf(dropComponent))
					{
						// Don't allow dropping into one of our own children
						dropComponent = _currentObject.getSelectedComponent().getParent();
					}
					if (dropComponent == _currentObject.getSelectedComponent())
					{
						// Never drop a component onto itself
						dropComponent = _currentObject.getSelectedComponent().getParent();
					}

					//
					// Determine what the user wants to do with the moved object based on
					// the kind of container they are over
					//
					int layoutType = LayoutManagerType.getLayoutManagerType(getClientPanel(), dropComponent);
					IndexSelectionInfo selectInfo;
					switch (layoutType)
					{
					case LayoutManagerType.LM_TYPE_HORIZONTAL_FLOW:
					case LayoutManagerType.LM_TYPE_HORIZONTAL_BOX:
					// Grid targets are indexed the same way as horizontal layouts.
					case LayoutManagerType.LM_TYPE_GRID:
						selectInfo = _stateManager.getHorizontalIndexSelectionInfo(
								_currentObject.getSelectedComponent().getSize(), (Container)dropComponent, e.getPoint());
						if (selectInfo != null)
						{
							_indexCursorRect = selectInfo.getCursorRect();
						}
						_lastPoint = pt;
						break;
					case LayoutManagerType.LM_TYPE_VERTICAL_FLOW:
					case LayoutManagerType.LM_TYPE_VERTICAL_BOX:
						selectInfo = _stateManager.getVerticalIndexSelectionInfo(
								_currentObject.getSelectedComponent().getSize(), (Container)dropComponent, e.getPoint());
						if (selectInfo != null)
						{
							_indexCursorRect = selectInfo.getCursorRect();
						}
						_lastPoint = pt;
						break;
					case LayoutManagerType.LM_TYPE_BORDER:
						_movingBounds = null;
						boolean canDrop = calcHighlightRect(pt,dropComponent);
						if (!canDrop)
						{
							c = DragSource.DefaultMoveNoDrop;
						}
						_lastPoint = pt;
						break;
					default:
						updateMovingBounds(pt, htr);
						c = Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR);
						break;
					}

					// Drop-target bounds are refreshed only when the target differs from the
					// current parent; otherwise the previous value is kept.
					if (dropComponent != null && dropComponent != parent)
					{
						_dropTargetBounds = _stateManager.getAdjustedBounds(dropComponent);
					}
				}
			}
			_stateManager.setCursor(c);

			bReturn = true;
		}
		return bReturn;
	}

	/**
	 * Every path ends in a StateManager transition, either committing the move or returning the
	 * component to the selected state.
	 */
	public void mouseReleased(MouseEvent e)
	{
		Point pt = e.getPoint();
		if (isMoveAllowed(pt) == false)
		{
			_stateManager.changeMovingToSelected(_currentObject);
			return;
		}

		HitTestResult htr = _stateManager.findSelectableComponent(e, true);
		if (htr == null)
		{
			// Nothing selectable under the mouse: cancel the move
			_stateManager.changeMovingToSelected(_currentObject);
			return;
		}

		Component currComp = _currentObject.getSelectedComponent();
		Container parent = _currentObject.getSelectedComponent().getParent();
		Component dropComponent = htr.getSelectedComponent();
		
		// Same target resolution as in mouseDragged, except that an NWindow under the mouse is
		// kept as the target rather than replaced by its parent.
		if (VisualEditorUtils.isDrillDownLayoutPane(getClientPanel(), dropComponent) == false &&
				VisualEditorUtils.isCompositeComponent(getClientPanel(), dropComponent) == false &&
				!(dropComponent instanceof NWindow))
		{
			dropComponent = dropComponent.getParent();
		}

		if (currComp instanceof Container && ((Container)currComp).isAncestorOf(dropComponent))
		{
			// Don't allow dropping into one of our own children
			dropComponent = _currentObject.getSelectedComponent().getParent();
		}
		if (dropComponent == _currentObject.getSelectedComponent())
		{
			// Never drop a component onto itself
			dropComponent = _currentObject.getSelectedComponent().getParent();
		}

		int layoutType = LayoutManagerType.getLayoutManagerType(getClientPanel(), dropComponent);

		IndexSelectionInfo selectInfo = null;
		int index;
		boolean canDrop;
		switch (layoutType)
		{
		case LayoutManagerType.LM_TYPE_HORIZONTAL_FLOW:
		case LayoutManagerType.LM_TYPE_VERTICAL_FLOW:
		case LayoutManagerType.LM_TYPE_HORIZONTAL_BOX:
		case LayoutManagerType.LM_TYPE_VERTICAL_BOX:
		case LayoutManagerType.LM_TYPE_GRID:
			// Horizontal flow, horizontal box and grid layouts compute the index horizontally, and
			// the two vertical layouts vertically.
			if (layoutType == LayoutManagerType.LM_TYPE_HORIZONTAL_FLOW ||
					layoutType == LayoutManagerType.LM_TYPE_HORIZONTAL_BOX ||
					layoutType == LayoutManagerType.LM_TYPE_GRID)
			{
				selectInfo = _stateManager.getHorizontalIndexSelectionInfo(currComp.getSize(), (Container)dropComponent, e.getPoint());
			}
			else
			{
				selectInfo = _stateManager.getVerticalIndexSelectionInfo(currComp.getSize(), (Container)dropComponent, e.getPoint());
			}
			index = selectInfo.getIndex();

			// Dropping back into the original parent at the original index changes nothing, so the
			// component is simply reselected.
			if (dropComponent == _originalParent
					&& index == _originalIndex)
			{
				_stateManager.changeMovingToSelected(_currentObject);
			}
			else
			{
				_stateManager.changeIndexMoveToSelected(_currentObject.getSelectedComponent(), dropComponent, selectInfo.getIndex());
			}
			break;
		case LayoutManagerType.LM_TYPE_BORDER:
			// The highlight is computed again at the release point; if dropping there is allowed,
			// _lastBorderPosition is passed as the target region.
			canDrop = calcHighlightRect(pt,dropComponent);
			if (canDrop)
			{
				_stateManager.changeBorderPaneMovingToSelected(_currentObject.getSelectedComponent(), dropComponent, _lastBorderPosition);
			} 
			else
			{
				// reset the no-drop cursor
				_stateManager.setCursor(null);
				_stateManager.changeMovingToSelected(_currentObject);
			}
			break;
		case LayoutManagerType.LM_TYPE_FREE:
		case LayoutManagerType.LM_TYPE_WINDOW_LAYOUT:
			// Moving bounds are recomputed only if the mouse moved since the last drag event.
			if (_lastPoint.x != pt.x ||
				_lastPoint.y != pt.y)
			{
				updateMovingBounds(pt, htr);
			}
			if (_movingBounds != null)
			{
				Point newLocation = _movingBounds.getLocation();
				// In the same parent only the location changes; otherwise the hit-test result is
				// passed so the manager can move the component into the new target.
				if (parent == dropComponent)
				{
					_stateManager.changeMovingToSelected(_currentObject, newLocation);
				}
				else
				{
					_stateManager.changeMovingToSelected(_currentObject, htr, newLocation);
				}
			}
			else
			{
				// No new bounds: leave the component where it was
				_stateManager.changeMovingToSelected(_currentObject);
			}
			break;
		// Any other layout type cancels the move.
		default:
			_stateManager.changeMovingToSelected(_currentObject);
			break;
		}
	}

	/**
	 * Escape cancels the move, clears any no-drop cursor and consumes the event; all other keys
	 * are ignored.
	 */
	public void keyPressed(KeyEvent e)
	{
		int keyCode = e.getKeyCode();
		switch (keyCode)
		{
		case KeyEvent.VK_ESCAPE:
			_stateManager.changeMovingToSelected(_currentObject);
			_stateManager.setCursor(null);
			e.consume();
			break;
		default:
			break;
		}
	}
}
