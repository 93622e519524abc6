/*
 * Drill-down state manager for a scroll pane. The editable area is the component shown in the
 * pane's viewport, not the scroll pane itself. It supplies scroll-pane versions of each editor
 * state. A mouse event given to the constructor is hit-tested at once, so a child under the cursor
 * can start out selected.
 */
package com.obnonor.plugin.visualeditor.statemanager;

import com.obnonor.client.component.scrollpane.NScrollPane;
import com.obnonor.plugin.visualeditor.misc.HitTestResult;
import com.obnonor.plugin.visualeditor.state.DragDropState;
import com.obnonor.plugin.visualeditor.state.MovingState;
import com.obnonor.plugin.visualeditor.state.MultiMovingState;
import com.obnonor.plugin.visualeditor.state.MultiSelectionState;
import com.obnonor.plugin.visualeditor.state.NoSelectState;
import com.obnonor.plugin.visualeditor.state.SelectionState;
import com.obnonor.plugin.visualeditor.state.drilldown.scrollpane.ScrollPaneContainerMovingState;
import com.obnonor.plugin.visualeditor.state.drilldown.scrollpane.ScrollPaneDragDropState;
import com.obnonor.plugin.visualeditor.state.drilldown.scrollpane.ScrollPaneMovingState;
import com.obnonor.plugin.visualeditor.state.drilldown.scrollpane.ScrollPaneMultiMovingState;
import com.obnonor.plugin.visualeditor.state.drilldown.scrollpane.ScrollPaneMultiSelectedState;
import com.obnonor.plugin.visualeditor.state.drilldown.scrollpane.ScrollPaneNoSelectState;
import com.obnonor.plugin.visualeditor.state.drilldown.scrollpane.ScrollPaneSelectedState;

import java.awt.Component;
import java.awt.event.MouseEvent;

public class ScrollPaneStateManager extends DrillDownStateManager {
    NScrollPane _scrollPane = null;

    public ScrollPaneStateManager(StateManager stateManager, NScrollPane scrollPane, MouseEvent e) {
        super(stateManager);
        // This is assigned before the hit test below so that getBasePanel and getView, which
        // dereference it, already work if they are reached during construction.
        _scrollPane = scrollPane;
		// when the floating toolbar is selected and then the user
		// double-clicks on a nested container, a mouse event will be
		// passed into the constructor so that the new nested component
		// can more quickly be selected before the user does a mouseDown
		// on the NPlugin.
		if (e != null) {
			HitTestResult htr = findSelectableComponent(e);
			// This compares against the scroll pane, not the base panel (the viewport's view). A
			// hit on the view therefore still produces a selection state.
			if (htr != null && htr.getSelectedComponent() != _scrollPane) {
				_currentState = createSelectionState();
				((SelectionState)_currentState).setHitTestResult(htr);
			}
		}
    }

    public NScrollPane getScrollPane() {
        return _scrollPane;
    }

    /**
     * The base panel is the viewport's view, so the inherited getSelectionBase also resolves to
     * the view. It returns null if the viewport has no view.
     */
    public Component getBasePanel() {
        return getView();
    }

    /**
     * This reads through _scrollPane, so it must not be called after cleanup has set that field to
     * null.
     */
    public Component getView() {
        return _scrollPane.getViewport().getView();
    }

    protected void cleanup() {
        _scrollPane = null;
    }

    protected SelectionState createSelectionState() {
        return new ScrollPaneSelectedState(this);
    }

    protected NoSelectState createNoSelectState() {
        return new ScrollPaneNoSelectState(this);
    }

    protected MultiSelectionState createMultiSelectionState() {
        return new ScrollPaneMultiSelectedState(this);
    }

    protected DragDropState createDragDropState() {
        return new ScrollPaneDragDropState(this);
    }

	protected MultiMovingState createMultiMovingState() {
		return new ScrollPaneMultiMovingState(this);
	}

    /**
     * The hit result must be non-null. Layout panels get ScrollPaneContainerMovingState, and other
     * components get ScrollPaneMovingState.
     */
    protected MovingState createMovingState(HitTestResult htr) {
        MovingState retState = null;
        if (isLayoutPanel(htr.getSelectedComponent())){
            retState = new ScrollPaneContainerMovingState(this);
        }
        else {
            retState = new ScrollPaneMovingState(this);
        }
        return retState;
    }

	public boolean isCompositeComponentStateManager() {
		return true;
	}
}
