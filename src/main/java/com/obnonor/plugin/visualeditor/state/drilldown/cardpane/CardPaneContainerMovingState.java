/*
 * Keeps a container move inside a card pane drill-down. While the adjusted mouse point stays
 * within the card pane's adjusted bounds, drags go to the inherited container-moving behaviour.
 * Once the point leaves, the drill-down is exited and the parent state manager carries on the
 * move. The state manager passed in must be a CardPaneStateManager, because every card pane lookup
 * casts it to that type. Escape exits the drill-down before the inherited key handling runs.
 */
package com.obnonor.plugin.visualeditor.state.drilldown.cardpane;

import com.obnonor.client.component.NPanel;
import com.obnonor.plugin.visualeditor.misc.HitTestResult;
import com.obnonor.plugin.visualeditor.state.ContainerMovingState;
import com.obnonor.plugin.visualeditor.statemanager.CardPaneStateManager;
import com.obnonor.plugin.visualeditor.statemanager.StateManager;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

public class CardPaneContainerMovingState extends ContainerMovingState {
	public CardPaneContainerMovingState(StateManager stateManager) {
		super(stateManager);
	}

	public boolean mouseDragged(MouseEvent e) {
		boolean bReturn = false;
		final Component c = getCardPane();
		final Rectangle viewBounds = getAdjustedBounds(c);
		if (viewBounds.contains(getAdjustedMousePoint(e))) {
			bReturn = super.mouseDragged(e);
			e.consume();
		}
		else {
			// The press point and hit result are read before exiting, so the parent resumes the
			// same move; false is returned because this state hands over.
			final java.awt.Point pt = getOriginalMousePt();
			final HitTestResult htr = getCurrentObject();
			getCardPaneStateManager().exitDrillDown();
			getCardPaneStateManager().getParentStateManger()
				.changeSelectionStateToMoving(pt, htr);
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
