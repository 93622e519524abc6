package com.obnonor.plugin.visualeditor.dnd;

import com.obnonor.client.applet.ClientPanel;
import com.obnonor.client.component.NDesktopPane;
import com.obnonor.client.tags.AbstractTagImpl;
import com.obnonor.plugin.visualeditor.misc.HitTestResult;
import com.obnonor.plugin.visualeditor.misc.VisualEditorUtils;
import com.obnonor.plugin.visualeditor.state.DragDropState;
import com.obnonor.plugin.visualeditor.statemanager.StateManager;
import com.obnonor.xml.Element;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;

/**
 * Listener that turns AWT drag events on the client panel into state-manager drag/drop states; the
 * drop handler hook decides what is accepted and performs the drop.
 */
public class DefaultVisualEditorDropTarget implements DropTargetListener
{
	// Drag state
	boolean _lastAccept = false;
	/**
	 * Last location seen; dragOver only re-validates when the pointer actually moves from this
	 * point.
	 */
	Point _lastPoint = null;
	
	// Client Panel
	ClientPanel _clientPanel = null;
	
	// State Manager
	StateManager _stateManager = null;
	/**
	 * The state manager given at construction; _stateManager is the one used for the current drag,
	 * possibly a drill-down derived from this one.
	 */
	StateManager _baseStateManager = null;
	
	// Hooks
	VisualEditorDropHandler _dropHandler = null;

	/**
	 * @param  clientPanel the client panel on the visual editor
	 * @param stateManager a reference to the instance of the state manager
	 */
	public DefaultVisualEditorDropTarget(ClientPanel clientPanel, StateManager stateManager)
	{
		_baseStateManager = stateManager;
		_clientPanel = clientPanel;
	}
	
	// Enable and Disable drop targets
	public void enable()
	{
		((Component)_clientPanel).setDropTarget(new DropTarget(_clientPanel,this));
	}
	
	/**
	 * Removing the DropTarget stops all further drag callbacks to this listener.
	 */
	public void disable()
	{
		((Component)_clientPanel).setDropTarget(null);
	}
	
	/**
	 * @param handler
	 */
	public void addVisualEditorDropHander(VisualEditorDropHandler handler)
	{
		_dropHandler = handler;
	}
	
	public void removeVisualEditorDropHander()
	{
		_dropHandler = null;
	}

	// DropTargetListener methods
	public void dragEnter(DropTargetDragEvent dtde)
	{
		// Current location
		_lastPoint = dtde.getLocation();
		// Only dragOver ever sets this true, so dragEnter always rejects the first event and
		// acceptance starts on the first move.
		_lastAccept = false; // Default
		
		// State
		_stateManager = _baseStateManager;
		
		// Without a handler no drag drop state is entered, so dragOver and drop do nothing and
		// drags stay rejected.
		if (_dropHandler != null)
		{
			// Setup the drag drop state
			// in case it's a composite component
			// i.e. could be a drill down
			setupDragDropStateManager();

			// Drop Object Information
			int dropObjectType = _dropHandler.getDropObjectType(dtde);
			int dragDropType = _dropHandler.getDragDropType(dtde);
			Dimension dragSize = _dropHandler.getDragSize();
			Point pt = dtde.getLocation();

			// Enter the drag drop state
			_stateManager.clearDrillDownState(); // Need to do this first
			_stateManager.enterDragDropState(pt,dragDropType,dropObjectType,dragSize);
		}
		
		if (_lastAccept)
			dtde.acceptDrag(dtde.getDropAction());
		else
			dtde.rejectDrag();
	}
	
	public void dragExit(DropTargetEvent dte)
	{
		// Clean up Drag Drop state
		DragDropState dragDropState = _stateManager.getDragDropState();
		// dragExit uses _stateManager before its own null check, so it assumes dragEnter ran
		// first.
		if (dragDropState != null)
			dragDropState.exitDragDropState();
		
		// Clean up drill down
		if (_stateManager != null)
		{
			// Clear drill down
			_stateManager.clearDrillDownState();
			// Cleared so the next dragEnter picks the state manager again.
			_stateManager = null;
		}
	}
	
	public void dragOver(DropTargetDragEvent dtde)
	{
		// Assumes dragEnter set _stateManager; it is null after dragExit until the next enter.
		DragDropState dragDropState = _stateManager.getDragDropState();
		if ((dragDropState != null) && (_dropHandler != null))
		{
			// Current location
			Point pt = dtde.getLocation();
			// Unchanged position keeps the previous accept decision, avoiding repeated hit testing
			// and repaints.
			if ((pt.x != _lastPoint.x) || (pt.y != _lastPoint.y))
			{
				_lastPoint = pt;
				
				// Validate Drag Over Point
				boolean currAccept = dragDropState.validateDragOver(pt);
				// The state's own hit test must pass before the handler is asked; the handler only
				// sees a non-null drop container.
				if (currAccept)
				{
					// Process Drag Over
					boolean forceRepaint = dragDropState.processDragOver(pt);
	
					// Let the drop handler decide on the drop container
					currAccept = false;
					// A null container means the drag is rejected even if the state validated the
					// point.
					Element dragOverComponent = dragDropState.getDropContainer();
					if (dragOverComponent != null)
					{
						currAccept = _dropHandler.validateDragOver(dtde, dragOverComponent);
					}
					
					// Repaint if needed
					if (forceRepaint)
						_stateManager.forceRepaint(false);
				}
				else
				{
					// Clean up any highlight painting
					dragDropState.cleanupHighlights();
					
					// Repaint the panel if we move from a valid state to invalid state
					if (_lastAccept)
						_stateManager.forceRepaint(false);
				}
				
				// Accepted point
				_lastAccept = currAccept;
			}
		}

		// Accept the drag
		if (_lastAccept)
			dtde.acceptDrag(dtde.getDropAction());
		else
		{
			// Clean up any highlight painting
			if (dragDropState != null)
				dragDropState.cleanupHighlights();
			
			// Highlights are also cleared here, covering the no-state and unmoved-but-rejected
			// cases.
			dtde.rejectDrag();
		}
	}
	
	public void dropActionChanged(DropTargetDragEvent dtde)
	{
	}
	
	/**
	 * Drop succeeds only if the state resolves the point, the handler validates, and the handler
	 * processes it; any failure clears the selection.
	 */
	public void drop(DropTargetDropEvent dtde)
	{
		boolean bProcessed = false;
		
		DragDropState dragDropState = _stateManager.getDragDropState();
		if ((dragDropState != null) && (_dropHandler != null))
		{
			// Current location
			Point pt = dtde.getLocation();
			
			if (dragDropState.processDrop(pt))
			{
				// Validate the drop
				Element dropContainer = dragDropState.getDropContainer();
				boolean accept = _dropHandler.validateDrop(dtde,dropContainer);
				if (accept)
				{
					// Complete the drop
					int dropIndex = dragDropState.getDropIndex();
					String constraint = dragDropState.getConstraint();
					// The constraint value is looked up by the constraint name returned just
					// above; either may be null as the state decides.
					String value = dragDropState.getConstraintValue(constraint);
	
					bProcessed = _dropHandler.processDrop(dtde,dropContainer,dropIndex,constraint,value);
				}
			}
		}

		// A rejected or failed drop leaves nothing selected.
		if (!bProcessed)
			_stateManager.clearSelection();
	}
	
	// Drill down setup
	protected void setupDragDropStateManager()
	{
		// Here we need to check if it's a composite component
		Component rootBasePane = _baseStateManager.getRootBasePanel();
		// The design desktop panes are never treated as composite, so the base state manager is
		// used.
		if (isStudioDesktopPane(rootBasePane))
		{
			_stateManager = _baseStateManager;
		}
		else if (!VisualEditorUtils.isDrillDownCompositeComponent(_clientPanel,rootBasePane))
		{
			// Non composite
			_stateManager = _baseStateManager;
		}
		else
		{
			// Setup the composite state
			HitTestResult htr = new HitTestResult(_clientPanel,rootBasePane);
			// Composite drill-down: the drag uses the state manager returned for the hit-tested
			// component.
			_stateManager = _baseStateManager.setupSelectedDrillDown(htr);
		}
	}
	
	/**
	 * @param  dragDropType
	 * @return  the element
	 */
	protected Element getBaseElement(int dragDropType)
	{
		Element returnElement = null;
		
		// Palette drops use the state manager's base panel, others the client root pane
		Component basePanel = null;
		// Palette drops use the state manager's base panel; other drag types use the client root
		// pane.
		if (dragDropType == VisualEditorDropHandler.DRAG_DROP_TYPE_PALETTE)
			basePanel = _stateManager.getBasePanel();
		else
			basePanel = _clientPanel.getRootPane();

		if (basePanel != null)
		{
			AbstractTagImpl handler = _stateManager.getBridgeForComponent(basePanel);
			// A component without a bridge yields a null element.
			if (handler != null)
				returnElement = handler.getElement();
		}

		return returnElement;
	}
	
	/**
	 * @param rootBasePane
	 * @return  if the object is a studio desktop pane
	 */
	protected boolean isStudioDesktopPane(Component rootBasePane)
	{
		boolean bReturn = false;
		
		// Only an NDesktopPane carrying one of the two design names counts; a null name is false.
		if (rootBasePane instanceof NDesktopPane)
		{
			String name = rootBasePane.getName();
			if (name != null)
			{
				// Not a composite component
				if (name.equals("obnonor-visual-editor-design-desktoppane") ||
					name.equals("obnonor-visual-editor-design-nxml-desktoppane"))
				{
					bReturn = true;
				}
			}
		}

		return bReturn;
	}
}
