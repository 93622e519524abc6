/*
 * Drives a drag of the selected component in the visual editor, from mouse-down to drop.
 * setupMovingState records the starting point, the hit-test result, the original parent and, for
 * index layouts, the original index. mouseDragged then sets feedback fields by the layout type of
 * the component under the mouse, paint draws those fields, and mouseReleased hands the drop to the
 * StateManager or returns to the selected state. Escape cancels. setupMovingState must run before
 * any mouse event, because the handlers dereference _lastPoint, _originalMousePt, _currentObject
 * and _snap2gridSettings.
 */
package com.obnonor.plugin.visualeditor.state;

import com.obnonor.client.component.NBorderLayout;
import com.obnonor.client.tags.AbstractTagImpl;
import com.obnonor.plugin.visualeditor.misc.HitTestResult;
import com.obnonor.plugin.visualeditor.misc.IndexSelectionInfo;
import com.obnonor.plugin.visualeditor.misc.LayoutManagerType;
import com.obnonor.plugin.visualeditor.misc.PaintUtils;
import com.obnonor.plugin.visualeditor.misc.SelectionHandles;
import com.obnonor.plugin.visualeditor.misc.SnapToGridSettings;
import com.obnonor.plugin.visualeditor.misc.VisualEditorUtils;
import com.obnonor.plugin.visualeditor.statemanager.StateManager;
import com.obnonor.xml.Element;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.dnd.DragSource;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Hashtable;

public class MovingState extends EditorState
{
	/**
	 * Latched true once the pointer has moved more than 2 pixels from the original point;
	 * setupMovingState resets it.
	 */
	boolean _moveAllowed;
	
	/**
	 * Stays -1 unless the original parent uses an index layout; on release it is compared with the
	 * drop index to spot a drop back onto the same slot.
	 */
	int _originalIndex = -1;
	
	/**
	 * Last mouse point that was acted on; drags and releases at this same point skip
	 * recalculation.
	 */
	Point _lastPoint = null;
	
	Point _originalMousePt = null;
	
	/**
	 * Outline of the dragged component for free-style layouts; on release, null means return to
	 * the selected state without moving anything.
	 */
	Rectangle _movingBounds = null;
	
	Rectangle _dropTargetBounds = null;
	
	/**
	 * Only one of this, _indexCursorRect and _movingBounds is painted, in that priority order.
	 */
	Rectangle _borderLayoutHighlight = null;
	
	Rectangle _indexCursorRect = null;
	
	HitTestResult _currentObject = null;
	
	/**
	 * Region name from the latest calcHighlightRect call; it is passed on when a border drop is
	 * committed.
	 */
	String _lastBorderPosition = null;
	
	SelectionHandles _selectionHandles = null;
	
	/**
	 * Grid origin for snapping: the top-left of the layout panel under the mouse when snapping
	 * starts.
	 */
	Point _snapTopLeft = null;
	
	/**
	 * Distance from the component's top-left corner to the grab point, kept constant so the
	 * component does not jump under the cursor.
	 */
	Point _snapOffset = null;
	
	SnapToGridSettings _snap2gridSettings = null;
	
	Component _originalParent = null;
	
	
	public MovingState(StateManager stateManager)
	{
		super(stateManager);
	}
	
	
	public Point getOriginalMousePt()
	{
		return _originalMousePt;
	}
	
	
	public HitTestResult getCurrentObject()
	{
		return _currentObject;
	}
	
	
	/**
	 * Clears the three drag outlines, but not _dropTargetBounds or the selection handles.
	 */
	public void cleanupHighlights()
	{
		_movingBounds = null;
		_indexCursorRect = null;
		_borderLayoutHighlight = null;
	}
	
	
	/**
	 * Copies lastPt into _originalMousePt, so later reassignments of _lastPoint leave the drag
	 * origin fixed. Handles are built only when none exist, so handles that are already set are
	 * kept.
	 */
	public void setupMovingState(Point lastPt, HitTestResult htr)
	{
		_moveAllowed = false;
		_lastPoint = lastPt;
		_currentObject = htr;
		_originalMousePt = new Point(lastPt.x, lastPt.y);
		
		_originalParent = htr.getParent();
		// The original index is recorded only for index-based layouts; for others it keeps its
		// previous value.
		int layoutType = LayoutManagerType.getLayoutManagerType(getClientPanel(), _originalParent);
		if (LayoutManagerType.isIndexLayout(layoutType))
		{
			_originalIndex = _stateManager.getElementIndex(htr);
		}
		
        if (_selectionHandles == null)
        {
    		Rectangle hitTestBounds = _currentObject.getHitTestBounds();
    		
    		_selectionHandles = SelectionHandles.createResizeHandles(hitTestBounds);
        }
        
        _snap2gridSettings = _stateManager.getSnapToGridSettings();
	}
	
	
	public void mouseReleased(MouseEvent e)
	{
		Point pt = e.getPoint();
		// If the 2-pixel threshold was never crossed, the release is treated as a click and the
		// component simply goes back to the selected state.
		if (isMoveAllowed(pt))
		{
			// Find the mouse over component
			HitTestResult htr = _stateManager.findSelectableComponent(e, _currentObject.getSelectedComponent(), true);
			if (htr != null)
			{
				int layoutType = htr.getLayoutManagerType();
				switch(layoutType)
				{
					case LayoutManagerType.LM_TYPE_FREE:
		            	// If the pointer moved since the last drag event, the outline is brought
		            	// up to the release point so the drop lands where the button was let go.
		            	if (_lastPoint.x != pt.x || _lastPoint.y != pt.y)
		            	{
		            		updateMovingBounds(pt, htr);
		            	}
		            	
		            	if (_movingBounds != null)
		            	{
		                	// Move to the new location
		                	_stateManager.changeMovingToSelected(_currentObject.getSelectedComponent(), htr.getSelectedComponent(), _movingBounds.getLocation());
		            	}
		            	else
		            	{
		            		// Simply return to previous state
							_stateManager.changeMovingToSelected(_currentObject);
		            	}
		            	break;
		            	
					case LayoutManagerType.LM_TYPE_HORIZONTAL_FLOW:
					case LayoutManagerType.LM_TYPE_HORIZONTAL_BOX:
					case LayoutManagerType.LM_TYPE_GRID:
					{
						IndexSelectionInfo selectInfo = _stateManager.getIndexSelectionInfo(_currentObject, htr, e.getPoint(), true);
						int index = selectInfo.getIndex();
						// Dropping into the same parent at the same index changes nothing, so the
						// component is only reselected.
						if (htr.getDragOverComponent() == _originalParent && index == _originalIndex)
						{
							_stateManager.changeMovingToSelected(_currentObject);
						}
						else
						{
		                	_stateManager.changeIndexMoveToSelected(_currentObject, htr, index);
						}
						break;
					}
						
					case LayoutManagerType.LM_TYPE_VERTICAL_FLOW:
					case LayoutManagerType.LM_TYPE_VERTICAL_BOX:
					{
						// Same as the horizontal case, but the index lookup is passed false
						// instead of true.
						IndexSelectionInfo selectInfo = _stateManager.getIndexSelectionInfo(_currentObject, htr, e.getPoint(), false);
						int index = selectInfo.getIndex();
						if (htr.getDragOverComponent() == _originalParent && index == _originalIndex)
						{
							_stateManager.changeMovingToSelected(_currentObject);
						}
						else
						{
		                	_stateManager.changeIndexMoveToSelected(_currentObject, htr, index);
						}
						break;
					}
					
					case LayoutManagerType.LM_TYPE_BORDER:
					{
						// The border region is recomputed at the release point; the drop goes
						// ahead only if no sibling already occupies that region.
						boolean canDrop = calcHighlightRect(pt, htr.getSelectedComponent());
						if (canDrop == true)
						{
							_stateManager.changeBorderPaneMovingToSelected(_currentObject.getSelectedComponent(), htr.getSelectedComponent(), _lastBorderPosition);
						}
						else
						{
							// Clear the drop cursor and return to selected state
							_stateManager.setCursor(null);
							_stateManager.changeMovingToSelected(_currentObject);
						}
						break;
					}

					case LayoutManagerType.LM_TYPE_WINDOW_LAYOUT:
		            	if (_lastPoint.x != pt.x || _lastPoint.y != pt.y)
		            	{
		            		updateMovingBounds(pt, htr);
		            	}
		            	
		            	if (_movingBounds != null)
		            	{
		                	// Move to the new location
		                	_stateManager.changeMovingToSelected(_currentObject.getSelectedComponent(), htr.getSelectedComponent(), _movingBounds.getLocation());
		            	}
		            	else
		            	{
		            		// Simply return to previous state
							_stateManager.changeMovingToSelected(_currentObject);
		            	}
		            	break;

					case LayoutManagerType.LM_TYPE_CARD_LAYOUT:
                    	// Dropping onto a different card-layout parent moves the component with
                    	// index -1; the same parent only reselects it, through
                    	// changeStateToSelected.
                    	if (htr.getDragOverComponent() != _originalParent)
                    	{
		                	_stateManager.changeIndexMoveToSelected(_currentObject, htr, -1);
                    	}
                    	else
                    	{
		            		// Simply return to previous state
                    		_stateManager.changeStateToSelected(_currentObject.getSelectedComponent());
                    	}
                    	break;
                    	
					default:
                    	// Return to previous state
						_stateManager.changeMovingToSelected(_currentObject);
						break;
				}

				// The event is consumed only when a target component was found.
				e.consume();
			}
			else
			{
				_stateManager.changeMovingToSelected(_currentObject);
			}
		}
		else
		{
			_stateManager.changeMovingToSelected(_currentObject);
		}
	}
	
	
	/**
	 * Returns true to ask for a repaint; processMouseEvent in EditorState then calls forceRepaint.
	 * Nothing happens while the point is unchanged or the drag threshold is not yet crossed.
	 */
	public boolean mouseDragged(MouseEvent e)
	{
		boolean bReturn = false;
				
		Point pt = e.getPoint();
    	if ((_lastPoint.x != pt.x) || (_lastPoint.y != pt.y))
    	{
    		if (isMoveAllowed(pt))
    		{
        		Cursor c = null;
            	HitTestResult htr = _stateManager.findSelectableComponent(e, _currentObject.getSelectedComponent(), true);
            	if (htr != null)
            	{              		
            		Component basePanel = _stateManager.getBasePanel();
            		Component mouseOverComponent = htr.getSelectedComponent();

            		// Hovering a container that is not the base panel, is not the dragged
            		// component, allows drill-down, accepts the dragged component and is not
            		// already the drill-down base hands the drag to a drill-down moving state,
            		// passing along the original grab point.
            		if (mouseOverComponent != basePanel && mouseOverComponent != _currentObject.getSelectedComponent() &&
            				VisualEditorUtils.componentAllowsDrillDown(getClientPanel(), mouseOverComponent)  &&
            				VisualEditorUtils.dragIntoAllowed(mouseOverComponent, _currentObject.getSelectedComponent()) &&
            				componentInDrillDown(mouseOverComponent) == false)
            		{
                		_stateManager.enterDrillDownMoving(_originalMousePt, _currentObject, htr);	
                		bReturn = true;
            		}
            		else
            		{
                		bReturn = true;
                		// Border and index highlights are cleared on each drag, so only the
                		// feedback for the current layout gets painted.
                		_borderLayoutHighlight = null;
                		_indexCursorRect = null;

                		int layoutType = htr.getLayoutManagerType();
            			switch(layoutType)
            			{
            				case LayoutManagerType.LM_TYPE_HORIZONTAL_FLOW:
            				case LayoutManagerType.LM_TYPE_HORIZONTAL_BOX:
            				case LayoutManagerType.LM_TYPE_GRID:
            				{
            					// Index layouts show an insertion cursor instead of a moving
            					// outline.
            					_movingBounds = null;
            					IndexSelectionInfo selectInfo = _stateManager.getIndexSelectionInfo(_currentObject, htr, e.getPoint(), true);
            					if (selectInfo != null)
            					{
                					_indexCursorRect = selectInfo.getCursorRect();
            					}

            					_lastPoint = pt;
            					break;
            				}
            					
            				case LayoutManagerType.LM_TYPE_VERTICAL_FLOW:
            				case LayoutManagerType.LM_TYPE_VERTICAL_BOX:
            				{
            					_movingBounds = null;
            					IndexSelectionInfo selectInfo = _stateManager.getIndexSelectionInfo(_currentObject, htr, e.getPoint(), false);
            					if (selectInfo != null)
            					{
                					_indexCursorRect = selectInfo.getCursorRect();
            					}
            					
            					_lastPoint = pt;
            					break;
            				}
            					
            				case LayoutManagerType.LM_TYPE_BORDER:
            				{
            					_movingBounds = null;
            					// The previous region is saved so a drag that stays in the same
            					// region does not repaint. On the first border drag it is null, so
            					// a repaint happens.
            					String curBorderPos = _lastBorderPosition;
            					boolean canDrop = calcHighlightRect(pt, htr.getSelectedComponent());
            					if (canDrop == false)
            					{
            						// An occupied region shows the no-drop cursor; otherwise c
            						// stays null and the cursor is reset.
            						c = DragSource.DefaultMoveNoDrop;
            					}
            					
            					if (curBorderPos != null && curBorderPos.equals(_lastBorderPosition))
            					{
            						bReturn = false;
            					}
            					
            					_lastPoint = pt;
            					break;
            				}
            					
            					default:
            						// Free-style and other layouts move the outline and show the
            						// move cursor.
            						updateMovingBounds(pt, htr);
            						c = Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR);
                					break;
            			}
            			
            			// Adjust drop target rectangle
                		Component dragOverComponent = htr.getSelectedComponent();
                    	// The drop-target outline uses the hovered component itself only when it
                    	// is a drill-down layout pane or a composite component; otherwise its
                    	// parent is used.
                    	if (VisualEditorUtils.isDrillDownLayoutPane(getClientPanel(), dragOverComponent) == false &&
                            	VisualEditorUtils.isCompositeComponent(getClientPanel(), dragOverComponent) == false)
                    	{
                    		dragOverComponent = dragOverComponent.getParent();
                    	}
                		
                		_dropTargetBounds = _stateManager.getAdjustedBounds(dragOverComponent);
            		}
            	}

            	// Runs even when no target was found, which resets the cursor to null.
            	_stateManager.setCursor(c);
    		}
    	}

    	return bReturn;
	}
	

	/**
	 * Example: origin (100,100) and point (102,101) give dX 2 and dY 1, neither above 2, so false.
	 * Point (103,100) gives dX 3, so true, and from then on it stays true.
	 */
	protected boolean isMoveAllowed(Point pt)
	{
		boolean bReturn = false;
		if (_moveAllowed == true)
		{
			bReturn = true;
		}
		else
		{
			int dX = pt.x - _originalMousePt.x;
			int dY = pt.y - _originalMousePt.y;	
			if (Math.abs(dX) > 2 || Math.abs(dY) > 2)
			{
				bReturn = true;
				_moveAllowed = true;
			}
		}
		
		return bReturn;
	}
	

	public void paint(Graphics g)
	{
		if (_borderLayoutHighlight != null)
		{
			g.setColor(PaintUtils.s_dragDropTargetColor);
			g.drawRect(_borderLayoutHighlight.x, _borderLayoutHighlight.y, _borderLayoutHighlight.width, _borderLayoutHighlight.height);
		}
		else if (_indexCursorRect != null)
		{
			g.setColor(PaintUtils.s_indexSelectionColor);
			g.fillRect(_indexCursorRect.x, _indexCursorRect.y, _indexCursorRect.width, _indexCursorRect.height);
		}
		else if (_movingBounds != null)
		{
	        // XOR drawing against white, followed by restoring paint mode, keeps the outline from
	        // overwriting the canvas colors for good.
	        g.setXORMode(Color.white);
	        g.setColor(PaintUtils.s_selectionColor);
	        g.drawRect(_movingBounds.x, _movingBounds.y, _movingBounds.width, _movingBounds.height);
	        g.setPaintMode();
		}

		// Paint the target component highlight
		if (_dropTargetBounds != null)
		{
			g.setColor(PaintUtils.s_dragDropTargetColor);
        	// drawRect covers width+1 by height+1 pixels, so one is subtracted to keep the outline
        	// inside the target bounds.
        	g.drawRect(_dropTargetBounds.x, _dropTargetBounds.y, _dropTargetBounds.width - 1, _dropTargetBounds.height - 1);
		}

		// Paint the selection handles over the target rectangle
		if (_selectionHandles != null)
		{
			// Handles are painted last so they sit above every highlight.
			_selectionHandles.paint(g);
		}
	}
	
	
	/**
	 * Snapping mode uses the same grab offset but rounds the top-left corner to the grid, relative
	 * to _snapTopLeft. Example: spacing 10, origin x 50, offset 5, pt.x 83 gives newX 28, 28/10 =
	 * 2, remainder 8 > 5 so 3, and x = 30 + 50 = 80. A remainder of exactly half rounds down: 25
	 * gives 20. The spacing must be non-zero, or the integer division throws ArithmeticException.
	 */
	protected void updateMovingBounds(Point pt, HitTestResult htr)
	{
		if (_snap2gridSettings.isSnapToGridEnabled() == true)
		{
			if (_movingBounds == null)
			{
				_movingBounds = _currentObject.getHitTestBounds();
				Component dragOverComponent = htr.getSelectedComponent();
				// The grid origin comes from a layout panel; if the hovered component is not one,
				// its parent is used.
				if (_stateManager.isLayoutPanel(dragOverComponent) == false)
				{
					dragOverComponent = dragOverComponent.getParent();
				}
				
				Rectangle rBounds = _stateManager.getAdjustedBounds(dragOverComponent);
				_snapTopLeft = new Point(rBounds.x, rBounds.y);
				_snapOffset = new Point();
				_snapOffset.x = _originalMousePt.x - _movingBounds.x;
				_snapOffset.y = _originalMousePt.y - _movingBounds.y;
			}
			
			// Adjust x
			int newX = pt.x - _snapOffset.x - _snapTopLeft.x;
			int spacing = _snap2gridSettings.getSnapToGridSpacingX();
			int gridPt = newX/spacing;
			if (newX % spacing > spacing/2)
			{
				gridPt++;
			}
			
			_movingBounds.x = gridPt * spacing + _snapTopLeft.x;
			
			// Adjust y
			int newY = pt.y - _snapOffset.y - _snapTopLeft.y;
			spacing = _snap2gridSettings.getSnapToGridSpacingY();
			gridPt = newY/spacing;
			if (newY % spacing > spacing/2)
			{
				gridPt++;
			}
			
			_movingBounds.y = gridPt * spacing + _snapTopLeft.y;
			
			_lastPoint = pt;
		}
		else
		{
			if (_movingBounds == null)
			{
				_movingBounds = _currentObject.getHitTestBounds();
				_snapOffset = new Point();
				_snapOffset.x = _originalMousePt.x - _movingBounds.x;
				_snapOffset.y = _originalMousePt.y - _movingBounds.y;
			}
			
			// Without snapping, the outline follows the pointer exactly, keeping the grab offset.
			_movingBounds.x = pt.x - _snapOffset.x;
			_movingBounds.y = pt.y - _snapOffset.y;
			_lastPoint = pt;
		}
	}
	
	
	/**
	 * Maps the pointer, taken as a percentage of the border pane bounds, to a region. The top 20%
	 * is north, 80% and over is south, then the left 20% is west, 80% and over is east, and the
	 * rest is center. North and south span the full width; west, east and center cover the middle
	 * 60% of the height. Returns true only if no child already claims that region. Example: bounds
	 * (0,0,200,100) and pt (30,50) give percentY 50 and percentX 15, so west, with highlight
	 * (0,20,40,60).
	 */
	protected boolean calcHighlightRect(Point pt, Component c)
	{
		boolean bReturn = false;
		Container borderPane = getBorderPaneFromSelectedComponent(c);
		
		// Build up hashtable of current positions/bounds
		Hashtable htBounds = new Hashtable();
		String borderPos = null;
		Rectangle rBounds = null;
		Component currComp = null;
		Component[] components = borderPane.getComponents();
		for (int i = 0; i < components.length; i++)
		{
			currComp = components[i];
			borderPos = getBorderPosition(currComp);
			// Children with no borderPosition attribute are left out; if two children share a
			// position, the later one overwrites the earlier in the table.
			if (borderPos != null)
			{
				rBounds = _stateManager.getAdjustedBounds(currComp);
				
				htBounds.put(borderPos, rBounds);
			}
		}
		
		Rectangle bounds = _stateManager.getAdjustedBounds(borderPane);
		
		// Calculate percentages
		double percentX = (double)(pt.x - bounds.x)/(double)bounds.width * 100;
		double percentY = (double)(pt.y - bounds.y)/(double)bounds.height * 100;
		
		_borderLayoutHighlight = new Rectangle();
		if (percentY < 20) // North
		{
			_borderLayoutHighlight.x = bounds.x;
			_borderLayoutHighlight.y = bounds.y;
			_borderLayoutHighlight.width = bounds.width;
			_borderLayoutHighlight.height = (int)Math.round((double)bounds.height * .20);
			_lastBorderPosition = "north";
			if (htBounds.get("north") == null)
			{
				bReturn = true;
			}
		}
		else if (percentY >= 80) // South
		{
			_borderLayoutHighlight.x = bounds.x;
			_borderLayoutHighlight.y = bounds.y + (int)Math.round((double)bounds.height * .80);
			_borderLayoutHighlight.width = bounds.width;
			_borderLayoutHighlight.height = (int)Math.round((double)bounds.height * .20);
			_lastBorderPosition = "south";
			if (htBounds.get("south") == null)
			{
				bReturn = true;
			}
		}
		else if (percentX < 20) // West
		{
			_borderLayoutHighlight.x = bounds.x;
			_borderLayoutHighlight.y = bounds.y + (int)Math.round((double)bounds.height * .20);
			_borderLayoutHighlight.width = (int)Math.round((double)bounds.width * .20);
			_borderLayoutHighlight.height = (int)Math.round((double)bounds.height * .60);
			_lastBorderPosition = "west";
			if (htBounds.get("west") == null)
			{
				bReturn = true;
			}
		}
		else if (percentX >= 80) // East
		{
			_borderLayoutHighlight.x = bounds.x + (int)Math.round((double)bounds.width * .80);
			_borderLayoutHighlight.y = bounds.y + (int)Math.round((double)bounds.height * .20);
			_borderLayoutHighlight.width = (int)Math.round((double)bounds.width * .20);
			_borderLayoutHighlight.height = (int)Math.round((double)bounds.height * .60);
			_lastBorderPosition = "east";
			if (htBounds.get("east") == null)
			{
				bReturn = true;
			}
		}
		else
		{
			_borderLayoutHighlight.x = bounds.x + (int)Math.round((double)bounds.width * .20);
			_borderLayoutHighlight.y = bounds.y + (int)Math.round((double)bounds.height * .20);
			_borderLayoutHighlight.width = (int)Math.round((double)bounds.width * .60);
			_borderLayoutHighlight.height = (int)Math.round((double)bounds.height * .60);
			_lastBorderPosition = "center";
			if (htBounds.get("center") == null)
			{
				bReturn = true;
			}
		}
		
		return bReturn;
	}


	/**
	 * Starts from c if it is a Container, otherwise from its parent. If that container does not
	 * use NBorderLayout, it climbs exactly one more level, without checking that level's layout.
	 */
	protected Container getBorderPaneFromSelectedComponent(Component c)
	{
		Container borderPane = null;
		if (c instanceof java.awt.Container)
		{
			borderPane = (java.awt.Container)c;
		}
		else
		{
			borderPane = c.getParent();
		}
		
		LayoutManager lm = borderPane.getLayout();
		if (lm == null || (lm instanceof NBorderLayout == false))
		{
			borderPane = borderPane.getParent();
		}
		
		return borderPane;
	}
	
	
	protected String getBorderPosition(Component c)
	{
		// Reads the borderPosition attribute from the element bound to the component; returns null
		// when there is no bridge or no element.
		AbstractTagImpl handler = _stateManager.getBridgeForComponent(c);
		if (handler != null)
		{
			Element elem = handler.getElement();
			if(elem != null)
			{
				return elem.getAttribute("borderPosition");
			}
		}

		return null;
	}

	
	public void keyPressed(KeyEvent e)
	{
		int keyCode = e.getKeyCode();
		switch(keyCode)
		{
			// Escape cancels the move: the component returns to the selected state, the drop
			// cursor is cleared and the key is consumed.
			case KeyEvent.VK_ESCAPE:				
				_stateManager.changeMovingToSelected(_currentObject);
				_stateManager.setCursor(null);
				e.consume();
				break;
		}
	}
	
	
	/**
	 * Clears the selection handles
	 */
	public void clearSelectionHandles()
	{
		// After clearing, resetSelectionHandles or the next setupMovingState rebuilds the handles
		// from the current hit-test bounds.
		if (_selectionHandles != null)
		{
			_selectionHandles = null;
		}
	}
	

	public void resetSelectionHandles()
    {
        // Handles are rebuilt only after they have been cleared; this requires _currentObject,
        // which is set by setupMovingState.
        if (_selectionHandles == null)
        {
    		Rectangle hitTestBounds = _currentObject.getHitTestBounds();
    		_selectionHandles = SelectionHandles.createResizeHandles(hitTestBounds);
        }
    }
}
