package com.obnonor.plugin.visualeditor.state.drilldown.tabbedpane;

import com.obnonor.client.component.NTabbedPane;
import com.obnonor.plugin.visualeditor.misc.HitTestResult;
import com.obnonor.plugin.visualeditor.state.MultiMovingState;
import com.obnonor.plugin.visualeditor.statemanager.StateManager;
import com.obnonor.plugin.visualeditor.statemanager.TabbedPaneStateManager;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.dnd.DragSource;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Vector;

//for moving state when inside of tabbed pane
public class TabbedPaneMultiMovingState extends MultiMovingState {
	NTabbedPane.NTab _initialTab = null;
	NTabbedPane.NTab _currentTab = null;
	boolean _trackTabForSelection = false;

	/**
	 * Multi-selection move inside a tabbed pane; handles are hidden or shown on tab changes only
	 * when the move began inside the pane.
	 */
	public TabbedPaneMultiMovingState(StateManager stateManager) {
		super(stateManager);
	}

	/**
	 * prepare for moving objects
	 *
	 * @param  pt start point
	 */
	public void setupMovingState(Point pt, HitTestResult htr, Vector  objects) {
		super.setupMovingState(pt, htr, objects);

		// Taken after the super setup so the tab compared during the drag is the one active when
		// the move started.
		_initialTab = getTabbedPane().getSelectedTab();

		Rectangle	rBounds = getAdjustedBounds(getTabbedPane());
		// The start point is tested against the pane bounds; a move that began outside never
		// clears or restores handles when tabs change.
		if(rBounds.contains(pt)) {
			_trackTabForSelection = true;
		}
	}

	/**
	 * process mouse dragged event
	 *
	 * @param e mouse event
	 * @return true processed false not processed
	 */
	public boolean mouseDragged(MouseEvent e) {
		boolean bReturn = true;

		NTabbedPane.NTab tab = getTabbedPaneStateManager().getTabFromMouseEvent(e);
		if(tab != null) {
			if(tab != _currentTab) {
				if(_trackTabForSelection) {
					if(tab != _initialTab) {
						clearSelectionHandles();
					} else {
						setupSelectionHandles();
					}
				}

				_currentTab = tab;
				getTabbedPaneStateManager().selectTab(_currentTab);
			}

			//force cursor change because when no menu is present,
			//the container code for setting cursor isn't
			//always hit, this code, it will still propagate up the tree
			//as needed to change the cursor to notmoving when no menu is present
			_stateManager.setCursor(DragSource.DefaultMoveNoDrop);
			//we don't want choosing tabs mixed with moving
			e.consume();
		} else {
			Rectangle	rBounds = getAdjustedBounds(getTabbedPane());
			if(rBounds.contains(e.getPoint())) {
				Component c = getTabbedPaneStateManager().getSelectedView();
				Rectangle	viewBounds = (c != null) ? getAdjustedBounds(c) : new Rectangle();
				if(viewBounds.contains(e.getPoint())) {
					bReturn = super.mouseDragged(e);
					//if we inside of our selected view, we can allow it.
					e.consume();
				} else {
					//force cursor change because when no menu is present,
					//the container code for setting cursor isn't
					//always hit, this code, it will still propagate up the tree
					//as needed to change the cursor to notmoving when no menu is present
					_stateManager.setCursor(DragSource.DefaultMoveNoDrop);
					e.consume();
				}
			} else {
				//not over our view anymore, leave state
				Point pt = getOriginalMousePt();
				// Selection and object list are read before exitDrillDown so the parent can carry
				// on the same multi-move.
				HitTestResult htr = getSelectedObject();
				Vector	objects = getObjects();
				getTabbedPaneStateManager().exitDrillDown();
				getTabbedPaneStateManager().getParentStateManger().changeSelectionStateToMultiMoving(pt, htr, objects);
			}
		}
		return bReturn;
	}

	/**
	 * process mouse released event
	 *
	 * @param e mouse event
	 */
	public void mouseReleased(MouseEvent e) {
		// The same release rule as the single move applies: complete it inside the view, otherwise
		// fall back to multi-selected, in this manager or the parent.
		Rectangle	rBounds = getAdjustedBounds(getTabbedPane());
		if(rBounds.contains(e.getPoint())) {
			Component c = getTabbedPaneStateManager().getSelectedView();
			Rectangle	viewBounds = (c != null) ? getAdjustedBounds(c) : new Rectangle();
			if(viewBounds.contains(e.getPoint())) {
				super.mouseReleased(e);
			} else {
				getTabbedPaneStateManager().changeMovingToMultiSelected(getSelectedObject(), getObjects());
				getTabbedPaneStateManager().setCursor(null);
			}

			e.consume();
		} else {
			Point pt = getOriginalMousePt();
			HitTestResult htr = getSelectedObject();
			Vector		objects = getObjects();
			getTabbedPaneStateManager().exitDrillDown();
			getTabbedPaneStateManager().getParentStateManger().changeMovingToMultiSelected(htr, objects);
			e.consume();
		}
	}

	public boolean componentInDrillDown(Component c) {
		NTabbedPane tabPane = getTabbedPane();
		return (c == tabPane);
	}

	public boolean isDrillDownState() {
        return true;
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
