/*
 * Provides the no-selection state inside a card pane drill-down. Presses, releases and moves go to
 * the inherited drill-down behaviour only when the adjusted mouse point lies within the card
 * pane's adjusted bounds. Events outside the pane are neither handled nor consumed here. Escape
 * exits the drill-down before the inherited key handling runs, and the card pane helpers cast the
 * state manager to CardPaneStateManager.
 */
package com.obnonor.plugin.visualeditor.state.drilldown.cardpane;

import com.obnonor.client.component.NPanel;
import com.obnonor.plugin.visualeditor.state.drilldown.DrillDownNoSelectState;
import com.obnonor.plugin.visualeditor.statemanager.CardPaneStateManager;
import com.obnonor.plugin.visualeditor.statemanager.StateManager;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

public class CardPaneNoSelectState extends DrillDownNoSelectState {
	public CardPaneNoSelectState(StateManager stateManager) {
		super(stateManager);
	}

	public void mousePressed(MouseEvent e) {
		final Component c = getCardPane();
		final Rectangle viewBounds = getAdjustedBounds(c);
		// Bounds and point are both adjusted, so they are compared in the same coordinate space.
		if (viewBounds.contains(getAdjustedMousePoint(e))) {
			super.mousePressed(e);
			e.consume();
		}
	}

	public void mouseReleased(MouseEvent e) {
		final Component c = getCardPane();
		final Rectangle viewBounds = getAdjustedBounds(c);
		if (viewBounds.contains(getAdjustedMousePoint(e))) {
			super.mouseReleased(e);
			e.consume();
		}
	}

	public boolean mouseMoved(MouseEvent e) {
		final Component c = getCardPane();
		final Rectangle viewBounds = getAdjustedBounds(c);
		if (viewBounds.contains(getAdjustedMousePoint(e))) {
			super.mouseMoved(e);
			e.consume();
		}

		// Always returns false, because the inherited mouseMoved result is discarded.
		return false;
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
