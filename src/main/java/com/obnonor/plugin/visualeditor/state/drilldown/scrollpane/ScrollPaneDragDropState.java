/*
 * Routes drag-and-drop while editing is drilled down into a scroll pane. Drag-over points inside
 * its adjusted bounds go to the inherited logic. Leaving the bounds ends the drill-down and
 * re-enters drag-and-drop in the parent manager with the same start point, size and types. The
 * exception is a scroll pane that is the root base panel, where the drag stays here.
 * getDragOverComponent chooses which component a hit counts as for dropping.
 */
package com.obnonor.plugin.visualeditor.state.drilldown.scrollpane;

import com.obnonor.client.component.scrollpane.NScrollPane;
import com.obnonor.plugin.visualeditor.misc.HitTestResult;
import com.obnonor.plugin.visualeditor.misc.VisualEditorUtils;
import com.obnonor.plugin.visualeditor.state.DragDropState;
import com.obnonor.plugin.visualeditor.statemanager.ScrollPaneStateManager;
import com.obnonor.plugin.visualeditor.statemanager.StateManager;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;

public class ScrollPaneDragDropState extends DragDropState {
	public ScrollPaneDragDropState(StateManager stateManager) {
		super(stateManager);
	}

	public boolean processDragOver(Point pt) {
		boolean bReturn = true;
		Component scrollPane = getScrollPane();
		Rectangle viewBounds = getAdjustedBounds(scrollPane);
			
		//
		// While the point stays inside the scroll pane, process the drag normally
		//
		if (viewBounds.contains(pt)) {
			bReturn = super.processDragOver(pt);
		}
		else {
			//
			// leave the drill-down only when the scroll pane isn't the root base panel
			//
			if (getScrollPaneStateManager().getRootBasePanel() != scrollPane) {
				// All drag parameters are read before exitDrillDown so the parent manager restarts
				// the drag with them.
				Point originalPt      = getOriginalMousePt();
				Dimension dragSize    = getDragSize();				
				int dragDropType      = getDragDropType();
				int dropObjectType    = getDropObjectType();

				getScrollPaneStateManager().exitDrillDown();				
				getScrollPaneStateManager().getParentStateManger().enterDragDropState(originalPt, dragDropType, dropObjectType, dragSize);
			}
		}
		return bReturn;
	}
	public boolean componentInDrillDown(Component c) {
		NScrollPane scrollPane = getScrollPane();
		return c == scrollPane;
	}
	public boolean isDrillDownState() {
		return true;
	}
	public Component getDragOverComponent(HitTestResult htr) {
		Component dragOverComponent = htr.getSelectedComponent();
				
		// A hit on anything but the scroll pane moves up to its parent, unless it is a drill-down
		// layout pane or a composite component, which stay the target. A hit on the scroll pane
		// itself targets the manager's base panel.
		if (dragOverComponent != getScrollPane()) {
			if (! (VisualEditorUtils.isDrillDownLayoutPane(getClientPanel(), dragOverComponent) || VisualEditorUtils.isCompositeComponent(getClientPanel(), dragOverComponent)))
				dragOverComponent = dragOverComponent.getParent();
		}
		else {
			// allow dropping onto a scrollpane
			dragOverComponent = getScrollPaneStateManager().getBasePanel();
			// With no base panel, the scroll pane itself is the target.
			if (dragOverComponent == null)
				dragOverComponent = getScrollPane();
		}
		return dragOverComponent;
	}
	protected NScrollPane getScrollPane() {
		return getScrollPaneStateManager().getScrollPane();
	}
	protected ScrollPaneStateManager getScrollPaneStateManager() {
		return (ScrollPaneStateManager)_stateManager;
	}
	public void keyPressed(KeyEvent e) {
		int keyCode = e.getKeyCode();

		switch(keyCode) {
			case KeyEvent.VK_ESCAPE:
				_stateManager.exitDrillDown();
				e.consume();
				break;
		}
		super.keyPressed(e);
	}
}
