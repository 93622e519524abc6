package com.obnonor.plugin.visualeditor.state.drilldown.desktoppane;

import com.obnonor.client.component.NDesktopPane;
import com.obnonor.client.component.NPanel;
import com.obnonor.plugin.visualeditor.misc.HitTestResult;
import com.obnonor.plugin.visualeditor.misc.VisualEditorUtils;
import com.obnonor.plugin.visualeditor.state.DragDropState;
import com.obnonor.plugin.visualeditor.statemanager.DesktopPaneStateManager;
import com.obnonor.plugin.visualeditor.statemanager.StateManager;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;

/**
 * DesktopPaneDragDropState represents the logic while the mouse is dragging
 * within the drill down boundary
 */
public class DesktopPaneDragDropState extends DragDropState
{
	/**
	 * Constructor of the DesktopPaneDragDropState
	 *
	 * @param stateManager - StateManager for the drill down mode
	 */
	public DesktopPaneDragDropState(StateManager stateManager)
	{
		super(stateManager);
	}

	/**
	 * Determines if the drag is moving out of the drill down boundary
	 * if so, changes the state.  Otherwise, do the default process
	 *
	 * @param pt Point
	 * @return boolean if it handle the event
	 */
	public boolean processDragOver(Point pt)
	{
		boolean bReturn = false;

		// check for mouse moving out of the drill down rectangle, if so change to the previous drag state
		Component c = getDesktopPaneStateManager().getContentPane();
		// The boundary here is the content pane, not the desktop pane itself as in the moving
		// states.
		Rectangle viewBounds = getAdjustedBounds(c);
		if (viewBounds.contains(pt))
		{
			bReturn = super.processDragOver(pt);
		}
		else
		{
			// All drag details are captured before exitDrillDown so the parent can restart the
			// same drag with the same size and types.
			Point originalPt = getOriginalMousePt();
			Dimension dragSize = getDragSize();
			int dragDropType = getDragDropType();
			int dropObjectType = getDropObjectType();
			getDesktopPaneStateManager().exitDrillDown();
			getDesktopPaneStateManager().getParentStateManger().enterDragDropState
				(originalPt, dragDropType, dropObjectType, dragSize);
		}
		// Returns false whenever the drag is handed to the parent.
		return bReturn;
	}

	/**
	 * Indicate if the component is drill down into this state
	 *
	 * @return boolean if it is a Component handled
	 */
	public boolean componentInDrillDown(Component c)
	{
		NDesktopPane window = getDesktopPane();
		return (c == window);
	}

	/**
	 * Indicate if this is a drilldown state
	 *
	 * @return boolean if it is a drilldown staet
	 */
	public boolean isDrillDownState()
	{
		return true;
	}

	/**
	 * Gets the component when the mouse is over to allow drag drop on
	 * Subclass can override this method to provide different implementation on
	 * drag and drop for different type of container
	 *
	 * @param htr - HitTestResult
	 * @return Component -  Component under the mouse pointer
	 */
	public Component getDragOverComponent(HitTestResult htr)
	{
		NDesktopPane window = getDesktopPane();
		// get the component under the mouse
		Component dragOverComponent = htr.getSelectedComponent();

		// Any component other than the desktop pane is replaced by its parent, unless it is a
		// drill down layout pane or a composite component, which take the drop themselves.
		if (dragOverComponent != window)
		{
			// not over the desktop pane, check if it is over NLayoutPane or CompositeComponent or component on NLayoutPane
			if (!VisualEditorUtils.isDrillDownLayoutPane(getClientPanel(), dragOverComponent) &&
				!VisualEditorUtils.isCompositeComponent(getClientPanel(), dragOverComponent))
				dragOverComponent = dragOverComponent.getParent();
		}
		else
		{
			// on Desktop pane, check whether its content pane holds a layout panel first
			if (!isWindowDragDrop())
			{
				NPanel contentPane = window.getContentPane();
				if (contentPane.getComponentCount() > 0)
				{
					Component contentComponent = contentPane.getComponent(0);
					if (VisualEditorUtils.isLayoutPanel(getClientPanel(), contentComponent))
						dragOverComponent = contentComponent;
				}
			}
		}
		return dragOverComponent;
	}

	/**
	 * Gets the desktop pane
	 *
	 * @return - desktop Pane
	 */
	protected NDesktopPane getDesktopPane()
	{
		return getDesktopPaneStateManager().getDesktopPane();
	}

	/**
	 * get desktop pane state manager
	 *
	 * @return - DesktopPaneStateManager
	 */
	protected DesktopPaneStateManager getDesktopPaneStateManager()
	{
		// This cast holds only when the state is built with a DesktopPaneStateManager.
		return (DesktopPaneStateManager) _stateManager;
	}

	/**
	 * Handles the key event
	 *
	 * @param e - KeyEvent
	 */
	public void keyPressed(KeyEvent e)
	{
		int keyCode = e.getKeyCode();
		switch (keyCode)
		{
			case KeyEvent.VK_ESCAPE:
			{
				// Escape leaves drill down, yet the event still reaches the superclass key
				// handling below.
				_stateManager.exitDrillDown();
				e.consume();
				break;
			}
		}    // end switch

		super.keyPressed(e);
	}
}
