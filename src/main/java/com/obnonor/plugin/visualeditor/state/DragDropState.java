package com.obnonor.plugin.visualeditor.state;

import com.obnonor.client.component.NBorderLayout;
import com.obnonor.client.component.NDesktopPane;
import com.obnonor.client.tags.AbstractTagImpl;
import com.obnonor.plugin.visualeditor.dnd.VisualEditorDropHandler;
import com.obnonor.plugin.visualeditor.misc.HitTestResult;
import com.obnonor.plugin.visualeditor.misc.IndexSelectionInfo;
import com.obnonor.plugin.visualeditor.misc.LayoutManagerType;
import com.obnonor.plugin.visualeditor.misc.PaintUtils;
import com.obnonor.plugin.visualeditor.misc.SnapToGridSettings;
import com.obnonor.plugin.visualeditor.misc.VisualEditorUtils;
import com.obnonor.plugin.visualeditor.statemanager.StateManager;
import com.obnonor.xml.Element;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.util.Hashtable;
import java.util.Vector;

/**
 * State type for Components that are being drag and 
 * dropped onto WindowComponents in the VisualEditor. 
 * 
 */
public class DragDropState extends EditorState 
{
	
	/**
	 * The type of object being dropped onto something contained on the
	 * WindowComponent of the VisualEditor
	 */
	int _dropObjectType;
	
	/**
	 * The type of drag drop operation being performed
	 */
	int _dragDropType;
	
	/**
	 * A flag indicating that the next border layout drag over is the first
	 * one to be painted.
	 */
	boolean _firstPaint = true;
	
	/**
	 * The most recent index updated on the state object as a result of the
	 * dragOver process.
	 */
	int _lastIndex = Integer.MAX_VALUE;
	
	/**
	 * The original index of the component being moved by the state object.
	 */
	int _originalIndex = -1;
	
    /**
     * The last point where a drag was detected
     */
	Point _lastPoint = null;					
	
	/**
	 * The mouse point where the drag operation was initiated
	 */
	Point _originalMousePt = null;				
    
    /**
     * The bounds of the move component (selected bounds without the outline)
     */
    Rectangle _movingBounds = null;				
    
    /**
     * The top left point of the drop container used as the origin of the snap to grid
     */
    Point _snapTopLeft = null;					
    
    /**
     * The offset from the top left corner of the component being moved and the mouse point.
     */
    Point _snapOffset = null;					
    
    /**
     * The snap to grid settings used for orther snap and dragging possibilities.
     */
    SnapToGridSettings _snap2gridSettings = null;
    
    /**
     * The bounds of a component being dropped onto something else included any snap to
     * grid requirements.
     */
    Rectangle _dragBounds = null;				
    
    /**
     * The associated bounds for the drop operation when the drop target has a 
     * BorderLayout manager on it.
     */
    Rectangle _borderLayoutHighlight = null;
    
    /**
     * The selection cursor bounds used by the drop operation when dropping something 
     * onto a index based layout manager.
     */
    Rectangle _indexCursorRect = null;			
    
    /**
     * The current hit test result maintained during dragOver operations in the
     *  DragDropState.
     */
    HitTestResult _currentObject = null;			
    
    /**
     * The position where the drop operation should place a drop object if the
     * component being dropped onto has a BorderLayout.
     */
    String _lastBorderPosition = null;			
    
    /**
     * The size of the component being dragged by an event initiated by the application.
     */
    Dimension _dragSize = null;					
    
    /**
     * The flag set when a drop operation occurs if the drop is allowed by the 
     * DragDropState.
     */
    boolean _lastDragDecision = false;
    
    /**
     * The container where the drop operation will occur should the event succeed.
     */
    Component _dropContainer = null;								
	
	/**
	 * Constructor for DragDropState object
	 * @param stateManager
	 */
	public DragDropState(StateManager stateManager)
	{
		super(stateManager);
	}

	/**
	 * Release any memory used during normal drag drop operation.
	 */
	public void cleanup()
	{
		// _lastDragDecision, _lastIndex, _firstPaint and the two type fields are not reset here;
		// setupDragDropState sets the type fields and _firstPaint again, and the others are kept
		// until the next drag over or drop.
		_lastPoint = null;				
		_originalMousePt = null;		
		_movingBounds = null;				
		_snapTopLeft = null;				
		_snapOffset = null;				
		_snap2gridSettings = null;		
		_dragBounds = null;				
		_borderLayoutHighlight = null;
		_indexCursorRect = null;
		_currentObject = null;		
		_lastBorderPosition = null;	
		_dragSize = null;				
		_dropContainer = null;	
	}
	
	/**
	 * Cleanup all normal component highlights
	 */
	public void cleanupHighlights()
	{
		_movingBounds = null;	
		_dragBounds = null;		
		// Subclasses can override cleanupBorderHighlight to keep the border layout highlight
		// across a cleanup.
		if (cleanupBorderHighlight())
			_borderLayoutHighlight = null;
		// Clearing highlights leaves the state in an allowed-drop decision rather than a rejected
		// one.
		_lastDragDecision = true;			
		_currentObject = null;	
		_indexCursorRect = null;	
		_lastBorderPosition = null;	
	}
	
	/**
	 * Cleanup border layout highlights
	 * 
	 * @return The default return value indicating that the border layout rectangle
	 * can be released.
	 */
	public boolean cleanupBorderHighlight()
	{
		return true;
	}
	
	/**
	 * @return True if the drag drop operation will move a window component
	 * onto the WindowComponent of the VisualEditor
	 */
	public boolean isWindowDragDrop()
	{
		return (_dropObjectType == VisualEditorDropHandler.DROP_OBJECT_TYPE_WINDOW);
	}
	
	/**
	 * The setupDragDropState is an internal method used by the StateManger
	 * to establish the state object attributes for a normal drag drop 
	 * operation.
	 * 
	 * @param lastPt The last point where a drag was detected
	 * @param dragDropType The type of drag drop operation
	 * @param dropObjectType The object type of the object being dropped
	 * @param dragSize The dimensions of the drop object.
	 */
	public void setupDragDropState(Point lastPt,int dragDropType,int dropObjectType,Dimension dragSize)
	{
		_dropObjectType = dropObjectType;
		_dragDropType = dragDropType;
		_firstPaint = true;
		_lastPoint = lastPt;
		// Copies are kept so later changes to the caller's point or dimension objects cannot move
		// the original mouse point or the drag size.
		_originalMousePt = new Point(lastPt.x,lastPt.y);
		_dragSize = new Dimension(dragSize.width,dragSize.height);
		_snapOffset = new Point();
		// The snap offset centres the dragged rectangle on the mouse, rounded half up; a 75 x 40
		// drag size gives an offset of (38, 20).
		_snapOffset.x = (int)(((float)dragSize.width / 2.0f) + 0.5f);
		_snapOffset.y = (int)(((float)dragSize.height / 2.0f) + 0.5f);
		// Snap settings are read once per drag, so changes made during the drag only apply to the
		// next one.
		_snap2gridSettings = _stateManager.getSnapToGridSettings();
	}
	
	/**
	 * Return the dragSize for this DragDropState object.
	 * @return The dragSize for this DragDropState object.
	 */
	public Dimension getDragSize()
	{
		return _dragSize;
	}
	
	/**
	 * Return the original mouse point where the drag operation was initiated.
	 * @return The original mouse point where the drag operation was initiated.
	 */
	public Point getOriginalMousePt()
	{
		return _originalMousePt;
	}
	
	/**
	 * @return The current drag drop operation being performed by this object.
	 */
	public int getDragDropType()
	{
		return _dragDropType;
	}
	
	/**
	 * @return The type of object being moved by a drag drop operation.
	 */
	public int getDropObjectType()
	{
		return _dropObjectType;
	}
	
	/**
	 * exitDragDropState forces a tranistion out of the DragDropState to the
	 * StateManager's NotSelectedState object.
	 */
	public void exitDragDropState()
	{
		_stateManager.changeToNotSelected();	
	}
	
	/**
	 * Validation of a dragOver event is always true during the handling of 
	 * a drag drop operation.
	 * 
	 * @param pt The current point of the mouse
	 * @return The value True always.
	 */
	public boolean validateDragOver(Point pt)
	{
		return true;
	}
	
	/**
	 * Set the firstPaint attribute for this DragDropState object.
	 * @param paint The initial and specifiec first paint value for this drag drop state.
	 */
	public void setFirstPaint(boolean paint)
	{
		_firstPaint = paint;	
	}
	
	/**
	 * Returns the border position computed for the last mouse position when the
	 * drop target has a BorderLayout manager.
	 * @return The border position on the BorderLayout for the last drag over, or null.
	 */
	public String getLastBorderPosition()
	{
		return _lastBorderPosition;
	}
	
	/**
	 * processDragOver compiles the validity of a drop operation and sets up all of the
	 * internal settings for this DragDropState object based on the current
	 * mouse point.
	 * 
	 * @param pt The current point of the mouse
	 * @return False if a repeated border layout drag over does not need a repaint,
	 * otherwise True.
	 */
	public boolean processDragOver(Point pt)
	{
		boolean bRepaint = true;
		// Repeated events at the same point skip all recalculation and keep the previous
		// highlights and decision.
		if ((_lastPoint.x != pt.x) || (_lastPoint.y != pt.y))
		{
			Rectangle prevHighlight = _borderLayoutHighlight;
			boolean prevDecision = _lastDragDecision;
			// Highlights from the previous point are cleared first so that a branch that sets
			// nothing leaves nothing stale to paint.
			_movingBounds = null;	
			_borderLayoutHighlight = null;		
			_lastDragDecision = true;			
			_currentObject = null;		
			_indexCursorRect = null;
			
			HitTestResult htr = _stateManager.getComponentAt(pt,isWindowDragDrop());
			if (htr != null)
			{
				Component basePanel = _stateManager.getBasePanel();
				Component mouseOverComponent = getDragOverComponent(htr);
				// Dragging over a drill down capable component that is not the base panel and is
				// not already drilled into hands the drag to a drill down drag drop, passing the
				// original mouse point so the new state starts from where the drag began.
				if ((mouseOverComponent != basePanel) && 
					(VisualEditorUtils.componentAllowsDrillDown(getClientPanel(),mouseOverComponent)) && !componentInDrillDown(mouseOverComponent))
				{
				    HitTestResult htrNew = new HitTestResult(getClientPanel(),mouseOverComponent);
				    _stateManager.enterDrillDownDragDrop(_originalMousePt,_dragDropType,_dropObjectType,_dragSize,htrNew);
					_lastDragDecision = true;
				}
				else if (_dragDropType == VisualEditorDropHandler.DRAG_DROP_TYPE_PALETTE)
				{
					Component dragOverComponent = getDragOverComponent(htr);
					int layoutType = LayoutManagerType.getLayoutManagerType(getClientPanel(),dragOverComponent);
					switch (layoutType)
					{
						case LayoutManagerType.LM_TYPE_HORIZONTAL_FLOW :
						case LayoutManagerType.LM_TYPE_HORIZONTAL_BOX :
						case LayoutManagerType.LM_TYPE_GRID :
						{
						    // Index based layouts store the insertion index and cursor bar; when
						    // no selection info is returned, the previous _lastIndex is kept.
						    IndexSelectionInfo selectInfo = _stateManager.getHorizontalIndexSelectionInfo(_dragSize,(Container)dragOverComponent,pt);
						    if (selectInfo != null)
						    {
						        _lastIndex = selectInfo.getIndex();
						        _indexCursorRect = selectInfo.getCursorRect();
						    }
						    _lastPoint = pt;
							break;
						}
						case LayoutManagerType.LM_TYPE_VERTICAL_FLOW :
						case LayoutManagerType.LM_TYPE_VERTICAL_BOX :
						{
						    IndexSelectionInfo selectInfo = _stateManager.getVerticalIndexSelectionInfo(_dragSize,(Container)dragOverComponent,pt);
						    if (selectInfo != null)
						    {
						        _lastIndex = selectInfo.getIndex();
						        _indexCursorRect = selectInfo.getCursorRect();
						    }
						    _lastPoint = pt;
							break;
						}
						case LayoutManagerType.LM_TYPE_BORDER :
						{
							// For a border layout the drop is allowed only when the border region
							// under the mouse is empty.
							_lastDragDecision = calcHighlightRect(pt,htr.getSelectedComponent());
							// After the first border layout paint a repaint is reported only when
							// the highlighted region or the drop decision changes.
							if (!_firstPaint && _borderLayoutHighlight.equals(prevHighlight) && (_lastDragDecision == prevDecision))
								bRepaint = false;
							else
								_firstPaint = false;
							_lastPoint = pt;
						    break;
						}
						default :
						{
						    // Layouts without index or border handling show a free position
						    // rectangle, snapped to the grid when enabled.
						    updateDragBounds(pt,dragOverComponent);
						    _lastPoint = pt;
						    break;
						}
					}
				
					// The target outline is shown only when the drop would be allowed.
					if (_lastDragDecision)
					{	
						_currentObject = htr;
						_movingBounds = _stateManager.getAdjustedBounds(dragOverComponent);
					}
				}
				else
				{
					_lastDragDecision = true;
					_currentObject = htr;
					_movingBounds = _stateManager.getAdjustedBounds(htr.getSelectedComponent());
				}
			}
		}
		return bRepaint;
	}
	
	/** 
	 * processDrop reviews the current drop operation and determines the layout type
	 * where the drop activity is occuring.
	 * 
	 * @param pt The current point where the drop operation is occuring
	 * @return True if the current drag drop operation will be allowed.  Drops onto
	 * a BorderLayout are only allowed at an unoccupied border position.
	 * 
	 */
	public boolean processDrop(Point pt)
	{
		// The decision, target and container are reset so a drop with no hit component returns
		// false and leaves no container.
		_lastDragDecision = false;
		_currentObject = null;
		_dropContainer = null;
		HitTestResult htr = _stateManager.getComponentAt(pt,(_dropObjectType == VisualEditorDropHandler.DROP_OBJECT_TYPE_WINDOW));
		if (htr != null)
		{
			Component dropContainer = getDragOverComponent(htr);
			int layoutType = LayoutManagerType.getLayoutManagerType(getClientPanel(),dropContainer);
			// Positions are recalculated only when the drop point differs from the last drag over
			// point; otherwise the values from that drag over are reused.
			if ((_lastPoint.x != pt.x) || (_lastPoint.y != pt.y))
			{
				_lastPoint = pt;
				switch (layoutType)
				{
					case LayoutManagerType.LM_TYPE_FREE :
					case LayoutManagerType.LM_TYPE_WINDOW_LAYOUT :
					{
					    updateDragBounds(pt,dropContainer);				
						break;
					}
					case LayoutManagerType.LM_TYPE_HORIZONTAL_FLOW :
					case LayoutManagerType.LM_TYPE_HORIZONTAL_BOX :
					case LayoutManagerType.LM_TYPE_GRID :
					{
					    IndexSelectionInfo selectInfo = _stateManager.getHorizontalIndexSelectionInfo(_dragSize,(Container)dropContainer,pt);
					    if (selectInfo != null)
						{
							_lastIndex = selectInfo.getIndex();
						}
						break;
					}
					case LayoutManagerType.LM_TYPE_VERTICAL_FLOW :
					case LayoutManagerType.LM_TYPE_VERTICAL_BOX :
					{
					    IndexSelectionInfo selectInfo = _stateManager.getVerticalIndexSelectionInfo(_dragSize,(Container)dropContainer,pt);
					    if (selectInfo != null)
					    {
					        _lastIndex = selectInfo.getIndex();
					    }
					    break;
					}
				}
			}
			// The border layout check runs on every drop, even at an unchanged point, because
			// occupancy decides whether the drop is allowed.
			switch (layoutType)
			{
				case LayoutManagerType.LM_TYPE_BORDER :
				{
					_lastDragDecision = calcHighlightRect(pt,htr.getSelectedComponent());
				    break;
				}
				default :
				{
					_lastDragDecision = true;
					break;
				}
			}

			if (_lastDragDecision)
			{	
				_dropContainer = dropContainer;
				_currentObject = htr;
				_movingBounds = _stateManager.getAdjustedBounds(dropContainer);	
			}	
		}
		
		return _lastDragDecision;	
	}
	
	/**
	 * Selects the component created by a drop operation according to the layout
	 * of the drop container.
	 * 
	 * @param components The vector of Elements being created by a drop operation
	 * @return True if the created components were handled by this state, otherwise False.
	 */
	public boolean processCreatedComponents(Vector components)
	{
		boolean bReturn = false;
		// Created components are handled only when the last drop was accepted; otherwise false
		// lets the caller deal with them.
		if (_currentObject != null)
		{
			Component component = null;
			// Only the first created element is selected; the vector must not be empty.
			Element droppedElement = (Element)components.elementAt(0);
			AbstractTagImpl handler = _stateManager.getBridgeForElement(droppedElement);
			if (handler != null)
				component = (Component)handler.getPeer();
				
			// With no peer component to select, the drag drop state is left and the components
			// count as handled.
			if (component == null)
			{
				exitDragDropState();
				return true;
			}
			
			int layoutType = LayoutManagerType.getLayoutManagerType(getClientPanel(),_dropContainer);
			switch (layoutType)
			{
				case LayoutManagerType.LM_TYPE_FREE :
				{
					// Layout type 1 uses _dragBounds, which updateDragBounds set during the drop,
					// to place the new component.
					_stateManager.changeMovingToSelected(component,_dropContainer, _dragBounds.getLocation());
				    break;
				}
				case LayoutManagerType.LM_TYPE_HORIZONTAL_FLOW :
				case LayoutManagerType.LM_TYPE_HORIZONTAL_BOX :
				case LayoutManagerType.LM_TYPE_GRID :
				{
					_stateManager.changeStateToSelected(component);
					if (layoutType == LayoutManagerType.LM_TYPE_HORIZONTAL_BOX)
					{
						if (VisualEditorUtils.isToolbar(getClientPanel(),_dropContainer))
							refreshStyles(components);
					}
					break;
				}
				case LayoutManagerType.LM_TYPE_VERTICAL_FLOW :
				case LayoutManagerType.LM_TYPE_VERTICAL_BOX :
				{
					_stateManager.changeStateToSelected(component);
					if (layoutType == LayoutManagerType.LM_TYPE_VERTICAL_BOX)
					{
						if (VisualEditorUtils.isToolbar(getClientPanel(),_dropContainer))
							refreshStyles(components);
					}
					break;
				}
				case LayoutManagerType.LM_TYPE_BORDER :
				{
					_stateManager.changeStateToSelected(component);
					break;
				}
				case LayoutManagerType.LM_TYPE_WINDOW_LAYOUT :
				{
				    HitTestResult htrNew = new HitTestResult(getClientPanel(),component);
				    _stateManager.changeMovingToSelected(htrNew);
					break;
				}
				default :
				{
					_stateManager.changeStateToSelected(component);
				}
			}
			bReturn = true;
		}
		return bReturn;
	}
	
	
	/**
	 * DraDropState is overrient the super call for keyPressed to indicate that we
	 * want to cancel the current drag drop operation.
	 * 
	 * @param e The current keyboard event
	 * @see EditorState#keyPressed
	 */
	public void keyPressed(KeyEvent e)
	{
		int keyCode = e.getKeyCode();
		switch (keyCode)
		{
			case KeyEvent.VK_ESCAPE :
			{
				// Escape cancels the drag and resets the cursor; the event is consumed so no other
				// handler acts on it.
				exitDragDropState();
				_stateManager.setCursor(null);
				e.consume();
				break;
			}
		}
	}
	
	/**
	 * DragDropStates implementation of EditorState.paint() is used to 
	 * indicate drag operations to the user and manage other aspects during 
	 * the movement of components being dropped onto the workspace.
	 * 
	 * @param g
	 * @see EditorState#paint(Graphics)
	 */ 
	public void paint(Graphics g)
	{
		// Only one drop indicator is painted, in order of priority: border region, then index
		// cursor, then free drag rectangle.
		if (_borderLayoutHighlight != null)
		{
			g.setColor(PaintUtils.s_dragDropTargetColor);
			g.drawRect(_borderLayoutHighlight.x,_borderLayoutHighlight.y,_borderLayoutHighlight.width,_borderLayoutHighlight.height);
		}
		else if (_indexCursorRect != null)
		{
			g.setColor(PaintUtils.s_indexSelectionColor);
			g.fillRect(_indexCursorRect.x,_indexCursorRect.y,_indexCursorRect.width,_indexCursorRect.height);
		}
		else if (_dragBounds != null)
		{
			// XOR mode lets the drag rectangle be painted a second time to remove it without
			// redrawing what is underneath.
			g.setXORMode(Color.white);
			g.setColor(PaintUtils.s_dragOverColor);
			g.drawRect(_dragBounds.x,_dragBounds.y,_dragBounds.width,_dragBounds.height);
			g.setPaintMode();
		}
		
		if (_movingBounds != null)
		{
			g.setColor(PaintUtils.s_dragDropTargetColor);
			// One pixel is taken from width and height because drawRect covers width + 1 by height
			// + 1 pixels.
			g.drawRect(_movingBounds.x,_movingBounds.y,_movingBounds.width - 1,_movingBounds.height - 1);
		}
	}
	
	/**
	 * updateDragBounds uses the dragOverComponent provided to calculate the drag bounds
	 * the parent component provided by the user.
	 * 
	 * @param pt The last point that triggered the dragOver method for this operation
	 * @param dragOverComponent The current component for the drag over operation
	 */
	protected void updateDragBounds(Point pt,Component dragOverComponent)
	{
		// The size is set only once; later calls change only the location.
		if (_dragBounds == null)
		{
			_dragBounds = new Rectangle();
			_dragBounds.width = _dragSize.width;
			_dragBounds.height = _dragSize.height;
		}
				
		if (_snap2gridSettings.isSnapToGridEnabled())
		{
			// The grid origin is the drop container's top left corner, fixed at the first snapped
			// update and held until cleanup.
			if (_snapTopLeft == null)
			{
				Rectangle rBounds = _stateManager.getAdjustedBounds(dragOverComponent);
				_snapTopLeft = new Point(rBounds.x,rBounds.y);
			}
	        int newX = pt.x - _snapOffset.x - _snapTopLeft.x;
	        int spacing = _snap2gridSettings.getSnapToGridSpacingX();
	        // The position is rounded to the nearest grid line: with spacing 10 and an offset of
	        // 27, 27 / 10 = 2 and 27 % 10 = 7 > 5, giving 30. Spacing must not be zero.
	        int gridPt = newX / spacing;
	        // Java's remainder keeps the sign of the dividend, so positions left of or above the
	        // grid origin do not round up.
	        if ((newX % spacing) > (spacing / 2))
	        gridPt++;
	        _dragBounds.x = (gridPt * spacing) + _snapTopLeft.x;
	        				        
	        int newY = pt.y - _snapOffset.y - _snapTopLeft.y;
	        spacing =  _snap2gridSettings.getSnapToGridSpacingY();
	        gridPt = newY / spacing;
	        if ((newY % spacing) > (spacing / 2))
	        gridPt++;
	        _dragBounds.y = (gridPt * spacing) + _snapTopLeft.y;
		}
		else
		{
			_dragBounds.x = pt.x - _snapOffset.x;
		    _dragBounds.y = pt.y - _snapOffset.y;				
		}
	}
	
	/**
	 * calcHightlightRect computes the border region under the mouse point and
	 * stores its highlight bounds and border position.
	 * 
	 * @param pt The current mouse point
	 * @param c The component under the mouse point
	 * @return True if the border position under the mouse point is not yet occupied
	 */
	protected boolean calcHighlightRect(Point pt,Component c)
	{
		boolean bReturn = false;
		Container borderPane = getBorderPaneFromSelectedComponent(c);
		// Border positions already taken by children are collected so the chosen region can be
		// checked for occupancy.
		Hashtable htBounds = new Hashtable();
		String borderPos = null;
		Rectangle rBounds = null;
		Component currComp = null;
		Component[] components = borderPane.getComponents();
		for (int i = 0;i < components.length;i++)
		{
			currComp = components[i];
			borderPos = getBorderPosition(currComp);
			if (borderPos != null)
			{
				rBounds = _stateManager.getAdjustedBounds(currComp);
				htBounds.put(borderPos,rBounds);
			}
		}
				
		Rectangle bounds = _stateManager.getAdjustedBounds(borderPane);
		// The mouse position is expressed as a percentage of the border pane size; a zero width or
		// height gives an infinite or NaN percentage.
		double percentX = (((double)(pt.x - bounds.x) / bounds.width) * 100);
		double percentY = (((double)(pt.y - bounds.y) / bounds.height) * 100);
		_borderLayoutHighlight = new Rectangle();
		// The top and bottom 20% span the full width and are checked before the sides, so the
		// corners belong to north and south.
		if (percentY < 20)
		{
			_borderLayoutHighlight.x = bounds.x;
			_borderLayoutHighlight.y = bounds.y;
			_borderLayoutHighlight.width = bounds.width;
			// For a 200 pixel high pane the north band is 40 pixels high.
			_borderLayoutHighlight.height = (int)Math.round(bounds.height * 0.2);
			_lastBorderPosition = "north";
			
			if (htBounds.get(_lastBorderPosition) == null)
				bReturn = true;
		}
		else if (percentY >= 80)
		{
			_borderLayoutHighlight.x = bounds.x;
			_borderLayoutHighlight.y = bounds.y + (int)Math.round(bounds.height * 0.8);
			_borderLayoutHighlight.width = bounds.width;
			_borderLayoutHighlight.height = (int)Math.round(bounds.height * 0.2);
			_lastBorderPosition = "south";
			
			if (htBounds.get(_lastBorderPosition) == null)
				bReturn = true;
		}
		else if (percentX < 20)
		{
			_borderLayoutHighlight.x = bounds.x; 
			_borderLayoutHighlight.y = bounds.y + (int)Math.round(bounds.height * 0.2);
			_borderLayoutHighlight.width = (int)Math.round(bounds.width * 0.2 );
			_borderLayoutHighlight.height = (int)Math.round(bounds.height * 0.6);
			_lastBorderPosition = "west";
				
			if (htBounds.get(_lastBorderPosition) == null)
				bReturn = true;
		}
		else if (percentX >= 80)
		{
			_borderLayoutHighlight.x = bounds.x + (int)Math.round(bounds.width * 0.8 );
			_borderLayoutHighlight.y = bounds.y + (int)Math.round(bounds.height * 0.2);
			_borderLayoutHighlight.width = (int)Math.round(bounds.width * 0.2 );
			_borderLayoutHighlight.height = (int)Math.round(bounds.height * 0.6);
			_lastBorderPosition = "east";
			
			if (htBounds.get(_lastBorderPosition) == null)
				bReturn = true;
		}
		else
		{
			_borderLayoutHighlight.x = bounds.x + (int)Math.round(bounds.width * 0.2);
			_borderLayoutHighlight.y = bounds.y + (int)Math.round(bounds.height * 0.2);
			_borderLayoutHighlight.width = (int)Math.round(bounds.width * 0.6);
			_borderLayoutHighlight.height = (int)Math.round(bounds.height * 0.6);
			_lastBorderPosition = "center";
			
			if (htBounds.get(_lastBorderPosition) == null)
				bReturn = true;
		}
		
		return bReturn;
	}
	
	/**
	 * Returns the name of the layout constraint for the drop, if a border
	 * position was computed.
	 *  
	 * @return The constraint name, or null
	 */
	public String getConstraint()
	{
		// The border position constraint is reported only after a border layout region has been
		// calculated.
		if (_lastBorderPosition != null)
			return "borderPosition";
	    return null;
	}
	
	/**
	 * Returns the value of the given layout constraint for the drop.
	 * 
	 * @param constraint The constraint name
	 * @return The last border position for the border position constraint, otherwise null
	 */
	public String getConstraintValue(String constraint)
	{
		if ((constraint != null) && (constraint.equals("borderPosition")))
			return _lastBorderPosition;
		return null;
	}
	/**
	 * 
	 * @return The most recent index computed for an index based layout drop
	 */
	public int getDropIndex()
	{
		return _lastIndex;
	}
	
	/**
	 * 
	 * @return The element of the container the drop will occur on, or null
	 */
	public Element getDropContainer()
	{
		Element returnElement = null;
		if (_currentObject != null)
		{
			Component dragOverComponent = null;
			if (_dragDropType == VisualEditorDropHandler.DRAG_DROP_TYPE_PALETTE)
			{
	    		dragOverComponent = getDragOverComponent(_currentObject);
	    		// For a window drop that is not over a desktop pane, the root pane of the client
	    		// panel becomes the target.
	    		if (isWindowDragDrop() && !(dragOverComponent instanceof NDesktopPane))
		    		dragOverComponent = getClientPanel().getRootPane();
			}
	    	else
				dragOverComponent = getDropObjectTarget();
	
	    	if (dragOverComponent != null)
	    	{
				AbstractTagImpl handler = _stateManager.getBridgeForComponent(dragOverComponent);
				if (handler != null)
		    		returnElement = handler.getElement();
	    	}
		}
		return returnElement;	
	}
	
	/**
	 * Provides the drop target specific to dragDrop events.
	 * @return The component selected by the current hit test result
	 */
	public Component getDropObjectTarget()
	{
		// _currentObject must be non-null; it is null after cleanup or a rejected drop.
		return _currentObject.getSelectedComponent();
	}
	
	/**
	 * getBorderPaneFromSelectedComponent is a helper method used to determine the borderLayout
	 * manager that contains component c.
	 * 
	 * @param c The component contained on the borderPane to be returned.
	 * @return The borderPane that contains component c.
	 */
	protected Container getBorderPaneFromSelectedComponent(Component c)
	{
		Container borderPane = null;
		if (c instanceof Container)
			borderPane = (Container)c;
		else
			borderPane = c.getParent();
					
		LayoutManager lm = borderPane.getLayout();
		// When neither c nor its parent container uses NBorderLayout, the next parent up is taken
		// without checking its layout.
		if ((lm == null) || (!(lm instanceof NBorderLayout)))
			borderPane = borderPane.getParent();
		return borderPane;
	}
	
	/**
	 * getBorderPosition
	 * 
	 * @param c The component to look up
	 * @return The borderPosition attribute of the component's element, or null
	 */
	protected String getBorderPosition(Component c)
	{
		AbstractTagImpl handler = _stateManager.getBridgeForComponent(c);
		if (handler != null)
		{
			Element elem = handler.getElement();
			if (elem != null)
				return elem.getAttribute("borderPosition");
		}
		return null;
	}
	
	/**
	 * Returns the component a drag is over: the hit component itself for drill
	 * down layout panes and composite components, otherwise its parent.
	 */
	public Component getDragOverComponent(HitTestResult htr)
	{
		Component dragOverComponent = htr.getSelectedComponent();
		// Drill down layout panes and composite components receive drops themselves; any other
		// component passes the drop to its parent.
		if (!VisualEditorUtils.isDrillDownLayoutPane(getClientPanel(),dragOverComponent))
		{
			if (!VisualEditorUtils.isCompositeComponent(getClientPanel(),dragOverComponent))
				dragOverComponent = dragOverComponent.getParent();
		}
		return dragOverComponent;
	}
	
	/**
	 * 
	 * @param elements The elements created by the drop
	 */
	protected void refreshStyles(Vector elements)
	{
		Element elem = null;
		for (int i = 0;i < elements.size();i++)
		{
			elem = (Element)elements.elementAt(i);
		}
	}
}
