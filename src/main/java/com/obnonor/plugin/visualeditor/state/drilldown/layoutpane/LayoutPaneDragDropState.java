/*
 * Runs drag-and-drop inside a drilled-down layout pane, and leaves drill-down as soon as the drag
 * leaves the pane or reaches a component that does not belong to it. processDragOver decides at
 * each drag position whether to stay, and getDragOverComponent picks the component that receives
 * the drop. On leaving, the drag's origin, size and type codes are forwarded so the parent manager
 * continues the same drag.
 */
package com.obnonor.plugin.visualeditor.state.drilldown.layoutpane;

import com.obnonor.client.component.NPanel;
import com.obnonor.plugin.visualeditor.misc.HitTestResult;
import com.obnonor.plugin.visualeditor.misc.VisualEditorUtils;
import com.obnonor.plugin.visualeditor.state.DragDropState;
import com.obnonor.plugin.visualeditor.statemanager.LayoutPaneStateManager;
import com.obnonor.plugin.visualeditor.statemanager.StateManager;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

public class LayoutPaneDragDropState extends DragDropState {
	public LayoutPaneDragDropState(StateManager stateManager) {
		super(stateManager);
	}
	
	public boolean processDragOver(Point pt) {
		boolean bReturn = false;
		Component c = getLayoutPane();
		Rectangle viewBounds = getAdjustedBounds(c);
		if (viewBounds.contains(pt)) {
			HitTestResult htr = _stateManager.getComponentAt(pt, isWindowDragDrop());
			if (htr != null) {
				Component selectedComponent = htr.getSelectedComponent();
				// Only the pane itself, or a descendant that is not a nested drill-down layout
				// pane, keeps the drag here. A point over a nested pane, or one with no hit at
				// all, falls through to the exit path, which returns false.
				if (c == selectedComponent || 
					(!VisualEditorUtils.isDrillDownLayoutPane(getClientPanel(), selectedComponent) &&
					(((Container) c).isAncestorOf(selectedComponent)))) {
					return super.processDragOver(pt);					
				}
			}
		}
		
		//drag state
		Point originalPt = getOriginalMousePt();
		Dimension dragSize = getDragSize();
		int dragDropType = getDragDropType();
		int dropObjectType = getDropObjectType();
		getLayoutPaneStateManager().exitDrillDown();
		getLayoutPaneStateManager().getParentStateManger().
			enterDragDropState(originalPt, dragDropType, dropObjectType, dragSize);
			
		return bReturn;
	}
	
	public boolean componentInDrillDown(Component c) {
		NPanel cardPane = getLayoutPane();
		return c == cardPane;
	}
	
	public boolean isDrillDownState() {
		return true;
	}
	
	public Component getDragOverComponent(HitTestResult htr) {
		Component dragOverComponent = htr.getSelectedComponent();
		// A plain child, such as a field inside the pane, is replaced by its parent container, so
		// the drop lands in that container. The pane itself, nested drill-down panes and composite
		// components are returned unchanged.
		if (dragOverComponent != getLayoutPane() &&
			!VisualEditorUtils.isDrillDownLayoutPane(getClientPanel(), dragOverComponent) &&
			!VisualEditorUtils.isCompositeComponent(getClientPanel(), dragOverComponent)) {
			dragOverComponent = dragOverComponent.getParent();
		}
		return dragOverComponent;
	}
	
	protected NPanel getLayoutPane() {
		return getLayoutPaneStateManager().getLayoutPane();
	}
	protected LayoutPaneStateManager getLayoutPaneStateManager() {
		return (LayoutPaneStateManager) _stateManager;
	}
}
