/*
 * Keeps a component move inside a card pane drill-down. Drags whose adjusted point is within the
 * card pane's adjusted bounds use the inherited moving behaviour. Leaving the pane exits the
 * drill-down and asks the parent state manager to continue moving from the original press point
 * with the current hit result. Escape exits the drill-down, and card pane lookups cast the state
 * manager to CardPaneStateManager.
 */
package com.obnonor.plugin.visualeditor.state.drilldown.cardpane;

import com.obnonor.client.component.NPanel;
import com.obnonor.plugin.visualeditor.misc.HitTestResult;
import com.obnonor.plugin.visualeditor.state.MovingState;
import com.obnonor.plugin.visualeditor.statemanager.CardPaneStateManager;
import com.obnonor.plugin.visualeditor.statemanager.StateManager;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

public class CardPaneMovingState extends MovingState {
	public CardPaneMovingState(StateManager stateManager) {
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
			// The point and hit result are captured before exiting, so the parent continues the
			// same move; false is returned after the handover.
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
