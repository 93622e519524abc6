/*
 * Manages a multi-selection inside a tabbed pane. A press on a tab header is forwarded to that tab
 * and remembered. On release, that tab's view becomes the base panel and the selection is cleared.
 * Presses and releases anywhere else go to the superclass.
 */
package com.obnonor.plugin.visualeditor.state.drilldown.tabbedpane;

import com.obnonor.client.component.NTabbedPane;
import com.obnonor.plugin.visualeditor.misc.HitTestResult;
import com.obnonor.plugin.visualeditor.state.MultiSelectionState;
import com.obnonor.plugin.visualeditor.statemanager.StateManager;
import com.obnonor.plugin.visualeditor.statemanager.TabbedPaneStateManager;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Vector;

//for multi selection when inside of tabbed pane
public class TabbedPaneMultiSelectedState extends MultiSelectionState {
	/**
	 * Set on every press; a null value means the press was not on a tab header, so the matching
	 * release goes to the superclass.
	 */
	NTabbedPane.NTab _currentTab = null;

	public TabbedPaneMultiSelectedState(StateManager stateManager) {
		super(stateManager);
	}

	public void setupSelectedObjects(HitTestResult selected, Vector objects) {
		getTabbedPaneStateManager().selectTab(selected);
		super.setupSelectedObjects(selected, objects);
	}

	public void mousePressed(MouseEvent e) {
		_currentTab = getTabbedPaneStateManager().getTabFromMouseEvent(e);
		if(_currentTab != null) {
			dispatchMouseEvent(_currentTab, e);
			e.consume();
		} else {
			super.mousePressed(e);
		}
	}

	public void mouseReleased(MouseEvent e) {
		if(_currentTab != null) {
			dispatchMouseEvent(_currentTab, e);
			// If the released tab has no view, the base panel and selection stay as they were, but
			// the event is still consumed.
			Component c = getTabbedPaneStateManager().getSelectedView();
			if(c != null) {
				getTabbedPaneStateManager().setBasePanel(c);
				getTabbedPaneStateManager().changeToNotSelected();
			}

			e.consume();
		} else {
			super.mouseReleased(e);
		}
	}

	protected NTabbedPane getTabbedPane() {
		return getTabbedPaneStateManager().getTabbedPane();
	}

	protected TabbedPaneStateManager getTabbedPaneStateManager() {
		return (TabbedPaneStateManager) _stateManager;
	}

	/**
	 * process key pressed ESC - exit drill down ( go to parent state )
	 *
	 * @param e key pressed
	 */
	public void keyPressed(KeyEvent e) {
		int keyCode = e.getKeyCode();
		switch (keyCode) {
			case KeyEvent.VK_ESCAPE:
				// ESC exits drill-down and is consumed, but the superclass keyPressed is still
				// called.
				_stateManager.exitDrillDown();
				e.consume();
				break;
			//don't exhaust shift, alt, ctrl stuff
			default:
				break;
		}
		super.keyPressed(e);
	}
}
