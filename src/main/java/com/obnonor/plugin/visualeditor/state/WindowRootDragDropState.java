/*
 * Drives drag-and-drop onto the top-level window while no drill-down is active. processDragOver
 * runs for each pointer position. It asks the state manager what lies under the point and hands
 * off to a drill-down drag state when that target allows it. Otherwise it computes feedback for
 * the target's layout: drag bounds, an insertion index and cursor, or a border highlight.
 * processDrop repeats that decision at the release point and records the layout type, and
 * processCreatedComponents then uses that type and the stored hit result to place and select the
 * new component. The three calls share _currentObject, _lastPoint, _lastIndex and the highlight
 * fields inherited from DragDropState.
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

public class WindowRootDragDropState extends DragDropState {

	/**
	 * Layout type of the drop target, set by processDrop and read by processCreatedComponents; it
	 * stays unknown until a drop has been processed.
	 */
	int _dragDropLayoutType = LayoutManagerType.LM_TYPE_UNKNOWN;
	
    /**
    * @param stateManager StateManager
    */
   public WindowRootDragDropState(StateManager stateManager) {

  	  super(stateManager);

   }   
   /**
    * Only the base panel itself counts as already drilled into, so hovering over it does not start
    * a nested drill-down.
    */
   public boolean componentInDrillDown(Component c) {

        Component basePanel = _stateManager.getBasePanel();
        
   		if (c == basePanel) return true;

        return false;
   }	
   public boolean processDragOver(Point pt) {

		// When the point equals _lastPoint the work is skipped and the previous decision is
		// returned. The border cases do not update _lastPoint, so their highlight is recomputed on
		// every call.
		if (_lastPoint.x != pt.x || _lastPoint.y != pt.y) {
	        
	        // Feedback from the previous point is cleared so that a stale rectangle or hit result
	        // is not kept when the new point yields none.
	        _movingBounds = null;
		    _borderLayoutHighlight = null;
		    _lastDragDecision = true;
	        _currentObject = null;
	        _indexCursorRect = null;	
		
	        HitTestResult htr = _stateManager.getComponentAt(pt);
	        
	        if (htr != null) {
				
				Component mouseOverComponent = htr.getSelectedComponent();
				
				// A target that permits drill-down and is not the base panel moves control to the
				// drill-down drag state. The original mouse point, drag types, size and hit result
				// are passed along so the drag continues there.
				if (VisualEditorUtils.componentAllowsDrillDown(this.getClientPanel(), htr.getSelectedComponent())  &&
				    !componentInDrillDown(mouseOverComponent)) {
				
					_stateManager.enterDrillDownDragDrop(_originalMousePt, _dragDropType, _dropObjectType, _dragSize, htr);
					_lastDragDecision = true;
				}
				else 
				{
					// Only palette drags get layout-specific feedback; other drag types just
					// highlight the component under the point.
					if ( _dragDropType == VisualEditorDropHandler.DRAG_DROP_TYPE_PALETTE)
					{	
		                Component dragOverComponent = getDragOverComponent(htr);
					   		
		                // The layout type depends on both the hit container and the kind of object
		                // being dropped.
		                int layoutType = htr.getDragDropLayoutManagerType(_dropObjectType);
		                
						switch (layoutType) {
							
							default:
								updateDragBounds(pt, dragOverComponent);					
							    _lastPoint = pt;
								break;
							case LayoutManagerType.LM_TYPE_HORIZONTAL_FLOW:
							case LayoutManagerType.LM_TYPE_HORIZONTAL_BOX:
							case LayoutManagerType.LM_TYPE_GRID:
							
				                // Horizontal flow, horizontal box and grid layouts share the
				                // horizontal insertion logic. A null result keeps the previous
				                // index and leaves the cursor rectangle cleared.
				                IndexSelectionInfo selectInfo = _stateManager.getHorizontalIndexSelectionInfo(_dragSize, (Container) dragOverComponent, pt);
								if (selectInfo != null) {
									_lastIndex = selectInfo.getIndex();
									_indexCursorRect = selectInfo.getCursorRect();
								}
								
							    _lastPoint = pt;
								break;
							case LayoutManagerType.LM_TYPE_VERTICAL_FLOW:
							case LayoutManagerType.LM_TYPE_VERTICAL_BOX:
				                selectInfo = _stateManager.getVerticalIndexSelectionInfo(_dragSize, (Container)dragOverComponent, pt);
								if (selectInfo != null) {
									_lastIndex = selectInfo.getIndex();
									_indexCursorRect = selectInfo.getCursorRect();
								}
								
							    _lastPoint = pt;
								break;
							case LayoutManagerType.LM_TYPE_BORDER:
								// For a border layout the decision comes from calcHighlightRect,
								// which also sets the highlighted region. A false result leaves
								// the hit result and moving bounds null.
								_lastDragDecision = calcHighlightRect(pt, htr.getSelectedComponent());
								break;		
		                    case LayoutManagerType.LM_TYPE_DESKTOP_PANE_BORDER:
		                        // Desktop-pane border layouts offer only the center region, and
		                        // calcCenterHighlightRect returns true.
		                        _lastDragDecision = calcCenterHighlightRect(pt, htr.getSelectedComponent()); 					
						}
						
						if (_lastDragDecision) {
			                _currentObject = htr;
												
							// The moving bounds outline the container that will receive the drop,
							// which is not necessarily the component under the pointer.
							_movingBounds =  _stateManager.getAdjustedBounds(dragOverComponent);				    		
						}
					}
					else {
					    _lastDragDecision = true;
		                _currentObject = htr;
										
						_movingBounds = _stateManager.getAdjustedBounds(htr.getSelectedComponent());				    		
					}			
				}							
			}
		}			
			
		return(_lastDragDecision);
   }
   public boolean processDrop(Point pt) {

		_lastDragDecision = false;
		
        _currentObject = null;
					
        // The decision is rebuilt from scratch at the release point rather than taken from the
        // last drag-over result.
        HitTestResult htr = _stateManager.getComponentAt(pt);
        
        if (htr != null) {
				
			Component dragOverComponent = getDragOverComponent(htr);
				   		
            // Stored in the field so that processCreatedComponents places the new component
            // according to this same layout type.
            _dragDropLayoutType = htr.getDragDropLayoutManagerType(_dropObjectType);		                    
				
			// If the pointer has not moved since the last drag-over, the bounds and index computed
			// then are kept.
			if ((_lastPoint.x != pt.x || _lastPoint.y != pt.y)) {	
					
				_lastPoint = pt;
			    
				switch (_dragDropLayoutType) {			    
											    	
				    case LayoutManagerType.LM_TYPE_FREE:
					case LayoutManagerType.LM_TYPE_WINDOW_LAYOUT:
						updateDragBounds(pt, dragOverComponent);					
						break;
					case LayoutManagerType.LM_TYPE_HORIZONTAL_FLOW:
					case LayoutManagerType.LM_TYPE_HORIZONTAL_BOX:
					case LayoutManagerType.LM_TYPE_GRID:
					
						IndexSelectionInfo selectInfo = _stateManager.getHorizontalIndexSelectionInfo(_dragSize, (Container) dragOverComponent, pt);
						if (selectInfo != null) {
							_lastIndex = selectInfo.getIndex();
						}
						
						break;
					case LayoutManagerType.LM_TYPE_VERTICAL_FLOW:
					case LayoutManagerType.LM_TYPE_VERTICAL_BOX:
						selectInfo = _stateManager.getVerticalIndexSelectionInfo(_dragSize, (Container)dragOverComponent, pt);
						if (selectInfo != null) {
							_lastIndex = selectInfo.getIndex();
						}
						
						break;
					default:
						break;
				}
			}
			
			// The border checks run whether or not the point moved, so _lastBorderPosition and the
			// highlight reflect the release point. Every other layout accepts the drop.
			switch (_dragDropLayoutType) {			    
				case LayoutManagerType.LM_TYPE_BORDER:
					_lastDragDecision = calcHighlightRect(pt, htr.getSelectedComponent());
					break;		
                case LayoutManagerType.LM_TYPE_DESKTOP_PANE_BORDER:
                    _lastDragDecision = calcCenterHighlightRect(pt, htr.getSelectedComponent()); 					
					break;  
				default:
				    _lastDragDecision = true;
				    break;
			}
			
			if (_lastDragDecision) {

                _currentObject = htr;

				_movingBounds =  _stateManager.getAdjustedBounds(dragOverComponent);				    		
			}								
		}
			
		return(_lastDragDecision);
   }
 
    /**
     * Returns false when processDrop found no target. Otherwise it returns true, including when
     * the dropped element has no component, in which case the drag-drop state is exited instead.
     */
    public boolean processCreatedComponents(Vector components) {
    
        boolean bReturn = false;
    
		if (_currentObject != null) {
		    
		    Component component = null;
		    // Only the first element of the vector is placed. The vector must hold at least one
		    // Element, or elementAt throws.
		    Element droppedElement = (Element) components.elementAt(0);
		    
		    AbstractTagImpl handler = _stateManager.getBridgeForElement(droppedElement);
		    if (handler != null) {
		        component = (Component) handler.getPeer();
		    } 
		    
		    if (component == null) {
		        exitDragDropState();
		        return true;
		    }
		    
            // The drop container is recomputed from the hit result kept by processDrop.
            Component dropContainer = getDragOverComponent(_currentObject);		    
		    switch (_dragDropLayoutType) { 
			                
			    case LayoutManagerType.LM_TYPE_FREE:
				case LayoutManagerType.LM_TYPE_WINDOW_LAYOUT:
					// Free and window layouts position the component at the top-left corner of the
					// last drag bounds.
					_stateManager.changeMovingToSelected(component, dropContainer, _dragBounds.getLocation());
					break;
					
				case LayoutManagerType.LM_TYPE_HORIZONTAL_FLOW:
				case LayoutManagerType.LM_TYPE_HORIZONTAL_BOX:
				case LayoutManagerType.LM_TYPE_GRID:
					// Index-based layouts only select the component here; this method does not set
					// its position.
					_stateManager.changeStateToSelected(component);
					break;
					
				case LayoutManagerType.LM_TYPE_VERTICAL_FLOW:
				case LayoutManagerType.LM_TYPE_VERTICAL_BOX:
					_stateManager.changeStateToSelected(component);
					break;
		    
			    case LayoutManagerType.LM_TYPE_BORDER: { 

				    // Re-running the hit test at _lastPoint refreshes _lastBorderPosition, which
				    // names the border region the component is placed into.
				    boolean canDrop = calcHighlightRect(_lastPoint, dropContainer);
				    if (canDrop) {
			            _stateManager.changeBorderPaneMovingToSelected(component, dropContainer, _lastBorderPosition);
				    }
				    break;
				}
				
		        case LayoutManagerType.LM_TYPE_DESKTOP_PANE_BORDER: { 

				    boolean canDrop = calcCenterHighlightRect(_lastPoint, dropContainer);
				    if (canDrop) {
		                _stateManager.changeStateToSelected(component);
				    }

					break;
				}
					
	
			    default:
			        // Other layout types fall back to positioning by the drag bounds, as the free
			        // layout does.
			        _stateManager.changeMovingToSelected(component, dropContainer, _dragBounds.getLocation());
					break;
		    }
		    
		    bReturn = true;
		}
		
		return bReturn;		
    }
   /**
    * Marks the middle 60% of the target's border pane as the drop highlight, fixes the position to
    * center and always accepts. For bounds at (10, 20) sized 100 by 50, the highlight starts at
    * (30, 30) and is 60 by 30.
    */
   protected boolean calcCenterHighlightRect(Point pt, Component c) {
        Component borderPane = this.getBorderPaneFromSelectedComponent(c);
        Rectangle bounds = _stateManager.getAdjustedBounds(borderPane);
        
        double percentX = (double)(pt.x - bounds.x) / (double) bounds.width * 100.0;
        double percentY = (double)(pt.y - bounds.y) / (double) bounds.height * 100.0;

		// highlight the middle 60% of the pane as the center drop area
		_borderLayoutHighlight =  new Rectangle();
		_borderLayoutHighlight.x = bounds.x + (int) Math.round(bounds.width * .2);
		_borderLayoutHighlight.y = bounds.y + (int) Math.round(bounds.height * .2);
		_borderLayoutHighlight.width = (int) Math.round(bounds.width * .6);
		_borderLayoutHighlight.height = (int) Math.round(bounds.height * .6);

		// The position is center wherever in the pane the point lies.
		_lastBorderPosition = "center";		   

	    return true;
	}}
