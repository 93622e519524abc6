/*
 * Confines a drag-and-drop to a card pane drill-down. Drag-over points inside the card pane's
 * adjusted bounds use the inherited handling. A point outside it exits the drill-down and restarts
 * the drag in the parent state manager with the same origin, size and type values.
 * getDragOverComponent picks the target for each hit. The state manager must be a
 * CardPaneStateManager. Escape exits the drill-down before the inherited key handling runs.
 */
package com.obnonor.plugin.visualeditor.state.drilldown.cardpane;

import com.obnonor.client.component.NPanel;
import com.obnonor.plugin.visualeditor.misc.HitTestResult;
import com.obnonor.plugin.visualeditor.misc.VisualEditorUtils;
import com.obnonor.plugin.visualeditor.state.DragDropState;
import com.obnonor.plugin.visualeditor.statemanager.CardPaneStateManager;
import com.obnonor.plugin.visualeditor.statemanager.StateManager;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;

public class CardPaneDragDropState extends DragDropState {
	public CardPaneDragDropState(StateManager stateManager) {
		super(stateManager);
	}

	public boolean processDragOver(Point pt) {
		boolean bReturn = false;
		final Component c = getCardPane();
		final Rectangle viewBounds = getAdjustedBounds(c);
		// The point is tested as given, while the mouse states in this package adjust the event
		// point first.
		if (viewBounds.contains(pt))
			bReturn = super.processDragOver(pt);
		else {
			// All drag parameters are captured before exitDrillDown, so the parent's drag-drop
			// state starts with identical values.
			final java.awt.Point originalPt = getOriginalMousePt();
			final Dimension dragSize = getDragSize();
			final int dragDropType = getDragDropType();
			final int dropObjectType = getDropObjectType();
			getCardPaneStateManager().exitDrillDown();
			getCardPaneStateManager().getParentStateManger()
				.enterDragDropState(originalPt, dragDropType, dropObjectType, dragSize);
		}

		return bReturn;
	}

	public boolean componentInDrillDown(Component c) {
		final NPanel cardPane = getCardPane();
		return (c == cardPane);
	}

	public boolean isDrillDownState() {
		return true;
	}
	
	/**
	 * A hit on the card pane itself, a drill-down layout pane or a composite component is kept as
	 * the target. Any other component is replaced by its direct parent, only one level up, so
	 * dropping onto a plain child targets the container holding it.
	 */
	public Component getDragOverComponent(HitTestResult htr){
		Component dragOverComponent = htr.getSelectedComponent();
		if (dragOverComponent!=getCardPane()&&!VisualEditorUtils.isDrillDownLayoutPane(getClientPanel(), dragOverComponent)&&!VisualEditorUtils.isCompositeComponent(getClientPanel(), dragOverComponent))	
			dragOverComponent = dragOverComponent.getParent();
		return dragOverComponent;
	}
	
	protected NPanel getCardPane() {
		return getCardPaneStateManager().getCardPane();
	}

	protected CardPaneStateManager getCardPaneStateManager() {
		return (CardPaneStateManager)_stateManager;
	}

	public void keyPressed(KeyEvent e) {
		int keyCode = e.getKeyCode();

		switch (keyCode) {
			case KeyEvent.VK_ESCAPE:		// ESCAPE
				_stateManager.exitDrillDown();
				e.consume();
				break;
	    }

		super.keyPressed(e);
	}
}
