/*
 * Drill-down state manager for a layout panel. It supplies layout-pane versions of the selection,
 * no-select, multi-select, multi-move, drag-drop and moving states. Unlike BorderPaneStateManager,
 * it never calls setBasePanel. Instead it overrides getBasePanel to return the stored layout pane,
 * and the inherited getSelectionBase then resolves to that pane too.
 */
package com.obnonor.plugin.visualeditor.statemanager;

import com.obnonor.client.component.NPanel;
import com.obnonor.plugin.visualeditor.misc.HitTestResult;
import com.obnonor.plugin.visualeditor.state.DragDropState;
import com.obnonor.plugin.visualeditor.state.MovingState;
import com.obnonor.plugin.visualeditor.state.MultiMovingState;
import com.obnonor.plugin.visualeditor.state.MultiSelectionState;
import com.obnonor.plugin.visualeditor.state.NoSelectState;
import com.obnonor.plugin.visualeditor.state.SelectionState;
import com.obnonor.plugin.visualeditor.state.drilldown.layoutpane.LayoutPaneContainerMovingState;
import com.obnonor.plugin.visualeditor.state.drilldown.layoutpane.LayoutPaneDragDropState;
import com.obnonor.plugin.visualeditor.state.drilldown.layoutpane.LayoutPaneMovingState;
import com.obnonor.plugin.visualeditor.state.drilldown.layoutpane.LayoutPaneMultiMovingState;
import com.obnonor.plugin.visualeditor.state.drilldown.layoutpane.LayoutPaneMultiSelectedState;
import com.obnonor.plugin.visualeditor.state.drilldown.layoutpane.LayoutPaneNoSelectState;
import com.obnonor.plugin.visualeditor.state.drilldown.layoutpane.LayoutPaneSelectedState;

import java.awt.Component;
import java.awt.event.MouseEvent;

public class LayoutPaneStateManager extends DrillDownStateManager {
    NPanel _layoutPane = null;

    public LayoutPaneStateManager(StateManager stateManager, NPanel layoutPane, MouseEvent e) {
        super(stateManager);

        // The inherited _basePanel field stays null here. getBasePanel below is what other code
        // sees.
        _layoutPane = layoutPane;
    }

    public NPanel getLayoutPane() {
        return _layoutPane;
    }

    protected void cleanup() {
        _layoutPane = null;
    }

    /**
     * This reads _layoutPane directly rather than the inherited field, so after cleanup it returns
     * null. getSelectionBase in DrillDownStateManager calls this, so the selection base is also
     * the layout pane.
     */
    public Component getBasePanel() {
        return getLayoutPane();
    }

    protected SelectionState createSelectionState() {
        return new LayoutPaneSelectedState(this);
    }

    protected NoSelectState createNoSelectState() {
        return new LayoutPaneNoSelectState(this);
    }

    protected MultiSelectionState createMultiSelectionState() {
        return new LayoutPaneMultiSelectedState(this);
    }

	/**
	 * This adds a multi-moving factory that BorderPaneStateManager does not override.
	 */
	protected MultiMovingState createMultiMovingState() {
		return new LayoutPaneMultiMovingState(this);
	}

    protected DragDropState createDragDropState() {
        return new LayoutPaneDragDropState(this);
    }

    /**
     * A hit on a layout panel builds the container moving state, and any other hit builds
     * LayoutPaneMovingState. The hit result must be non-null.
     */
    protected MovingState createMovingState(HitTestResult htr) {
        MovingState retState = null;
        if (isLayoutPanel(htr.getSelectedComponent())){
            retState = new LayoutPaneContainerMovingState(this);
        }
        else {
            retState = new LayoutPaneMovingState(this);
        }
        return retState;
    }
}
