/*
 * Handles drag-and-drop while the editor is drilled down into a tabbed pane. While dragging over a
 * tab header, that tab becomes the selected tab and a drop is refused. Inside the pane, a drop is
 * allowed only over the selected tab's view. processDragOver records the component under the
 * point, and getDropObjectTarget later returns it. If the drag leaves both the view and the pane,
 * this state exits drill-down and hands the same drag to the parent state manager.
 */
package com.obnonor.plugin.visualeditor.state.drilldown.tabbedpane;

import com.obnonor.client.component.NTabbedPane;
import com.obnonor.plugin.visualeditor.misc.HitTestResult;
import com.obnonor.plugin.visualeditor.misc.VisualEditorUtils;
import com.obnonor.plugin.visualeditor.state.DragDropState;
import com.obnonor.plugin.visualeditor.statemanager.StateManager;
import com.obnonor.plugin.visualeditor.statemanager.TabbedPaneStateManager;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;

//for DragDrop state when inside of container
public class TabbedPaneDragDropState extends DragDropState {
	/**
	 * Last tab switched to by hovering; selectTab is called only when the hovered tab differs, so
	 * hovering over one tab selects it once.
	 */
	NTabbedPane.NTab _currentTab = null;
	/**
	 * Reset on every processDragOver call, so getDropObjectTarget returns null unless the latest
	 * drag point was inside the selected view.
	 */
	HitTestResult _dropTarget =  null;

	public TabbedPaneDragDropState(StateManager stateManager) {
		super(stateManager);
	}

	public boolean validateDragOver(Point p) {
		NTabbedPane.NTab tab = getTabbedPaneStateManager().getTabFromMousePoint(p);
		if(tab != null) {
			if(tab != _currentTab) {
				_currentTab = tab;
				getTabbedPaneStateManager().selectTab(_currentTab);
			}

			return false;
		}

		// Points outside the whole tabbed pane skip this check and reach the final true.
		Rectangle	tabBounds = getAdjustedBounds(getTabbedPane());
		if(tabBounds.contains(p)) {
			Component c = getTabbedPaneStateManager().getSelectedView();
			if(c == null) {
				return false;
			} else {
				Rectangle viewBounds = getAdjustedBounds(c);
				if(!viewBounds.contains(p)) {
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * @param  dragOverPt dragged object point
	 * @return <CODE>true</CODE> if object can be dropped
	 */
	public boolean processDragOver(Point dragOverPt) {
		boolean bReturn = false;
		_dropTarget = null;

		NTabbedPane.NTab tab = getTabbedPaneStateManager().getTabFromMousePoint(dragOverPt);
		if(tab != null) {
			bReturn = false;
		} else {
			Component c = getTabbedPaneStateManager().getSelectedView();
			if(c != null) {
				Rectangle viewBounds = getAdjustedBounds(c);
				if(viewBounds.contains(dragOverPt)){
					bReturn = super.processDragOver(dragOverPt);
					_dropTarget = getTabbedPaneStateManager().getComponentAt(dragOverPt);
				} else {
					// When the tabbed pane is itself the root base panel, the drag never leaves
					// this state, even outside the pane.
					if(!(getTabbedPaneStateManager().getRootBasePanel() == getTabbedPane())) {
						Rectangle   rBounds = getAdjustedBounds(getTabbedPane());
						if(!rBounds.contains(dragOverPt)) {
							// The drag's origin, type and size are read before exitDrillDown, so
							// the parent state manager can resume the same drag with them.
							Point originalPt = getOriginalMousePt();
							Dimension dragSize = getDragSize();
							int dragDropType = getDragDropType();
							int dropObjectType = getDropObjectType();
							getTabbedPaneStateManager().exitDrillDown();
							getTabbedPaneStateManager().getParentStateManger().enterDragDropState(originalPt, dragDropType, dropObjectType, dragSize);
						}
					}
				}
			}
		}

		return bReturn;
	}

	public boolean componentInDrillDown(Component c) {
		NTabbedPane tabPane = getTabbedPane();
		return (c == tabPane);
	}

	public boolean isDrillDownState() {
        return true;
    }

	/**
	 * A plain component maps to its parent as the drag-over target, while drill-down layout panes
	 * and composite components are kept as they are; the tabbed pane maps to its selected view,
	 * which may be null.
	 */
	public Component getDragOverComponent(HitTestResult htr) {
		Component dragOverComponent = htr.getSelectedComponent();
		if(dragOverComponent != getTabbedPane()) {
			if(!VisualEditorUtils.isDrillDownLayoutPane(getClientPanel(), dragOverComponent) &&
				!VisualEditorUtils.isCompositeComponent(getClientPanel(), dragOverComponent)){
				dragOverComponent = dragOverComponent.getParent();
			}
		} else {
			dragOverComponent = getTabbedPaneStateManager().getSelectedView();
		}
		return dragOverComponent;
	}

	public Component getDropObjectTarget() {
		if(_dropTarget != null) {
			return _dropTarget.getSelectedComponent();
		}

		return null;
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
				// ESC leaves drill-down, and the superclass still gets the key afterwards.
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
