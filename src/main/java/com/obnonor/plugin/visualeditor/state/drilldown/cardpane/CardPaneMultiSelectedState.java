/*
 * Provides multi-selection inside a card pane drill-down. Mouse presses and releases pass straight
 * to the inherited multi-selection behaviour, with no card pane bounds check like the one the
 * single-selection states make. Escape exits the drill-down and then still reaches the inherited
 * key handling. The card pane helpers cast the state manager to CardPaneStateManager.
 */
package com.obnonor.plugin.visualeditor.state.drilldown.cardpane;

import com.obnonor.client.component.NPanel;
import com.obnonor.plugin.visualeditor.state.MultiSelectionState;
import com.obnonor.plugin.visualeditor.statemanager.CardPaneStateManager;
import com.obnonor.plugin.visualeditor.statemanager.StateManager;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

public class CardPaneMultiSelectedState extends MultiSelectionState {
	public CardPaneMultiSelectedState(StateManager stateManager) {
		super(stateManager);
	}

	public void mousePressed(MouseEvent e) {
		super.mousePressed(e);
	}

	public void mouseReleased(MouseEvent e) {
		super.mouseReleased(e);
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

		// The inherited handler receives every key, including an Escape already consumed above.
		super.keyPressed(e);
	}
}
