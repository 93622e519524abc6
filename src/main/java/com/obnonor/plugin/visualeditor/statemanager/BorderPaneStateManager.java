/*
 * Drill-down state manager for a border-pane panel. It stores the pane as the inherited base panel
 * and supplies border-pane versions of each editor state through factory methods. When the
 * constructor gets a mouse event, it hit-tests straight away and starts in a selection state if
 * the hit lands on something other than the pane itself. The moving state it builds depends on
 * whether the hit component is a layout panel.
 */
package com.obnonor.plugin.visualeditor.statemanager;

import com.obnonor.client.component.NPanel;
import com.obnonor.plugin.visualeditor.misc.HitTestResult;
import com.obnonor.plugin.visualeditor.state.DragDropState;
import com.obnonor.plugin.visualeditor.state.MovingState;
import com.obnonor.plugin.visualeditor.state.MultiSelectionState;
import com.obnonor.plugin.visualeditor.state.NoSelectState;
import com.obnonor.plugin.visualeditor.state.SelectionState;
import com.obnonor.plugin.visualeditor.state.drilldown.borderpane.BorderPaneContainerMovingState;
import com.obnonor.plugin.visualeditor.state.drilldown.borderpane.BorderPaneDragDropState;
import com.obnonor.plugin.visualeditor.state.drilldown.borderpane.BorderPaneMovingState;
import com.obnonor.plugin.visualeditor.state.drilldown.borderpane.BorderPaneMultiSelectedState;
import com.obnonor.plugin.visualeditor.state.drilldown.borderpane.BorderPaneNoSelectState;
import com.obnonor.plugin.visualeditor.state.drilldown.borderpane.BorderPaneSelectedState;

import java.awt.event.MouseEvent;

public class BorderPaneStateManager extends DrillDownStateManager {
    NPanel _borderPane = null;

    public BorderPaneStateManager(StateManager stateManager, NPanel borderPane, MouseEvent e) {
        super(stateManager);

        _borderPane = borderPane;
        // This class does not override getBasePanel, so this inherited field is what getBasePanel
        // returns. It is set before the hit test below.
        setBasePanel(_borderPane);
		// when the floating toolbar is selected and then the user
		// double-clicks on a nested container, a mouse event will be
		// passed into the constructor so that the new nested component
		// can more quickly be selected before the user does a mouseDown
		// on the NPlugin.
		if (e != null) {
			HitTestResult htr = findSelectableComponent(e);
			// A hit on the border pane itself counts as no nested selection, so the current state
			// is left as it was.
			if (htr != null && htr.getSelectedComponent() != _borderPane) {
				// The state is built through the factory, so it is a BorderPaneSelectedState.
				// Passing in the hit result makes the clicked child start out selected.
				_currentState = createSelectionState();
				((SelectionState)_currentState).setHitTestResult(htr);
			}
		}
    }

    public NPanel getBorderPane() {
        return _borderPane;
    }

    protected void cleanup() {
        _borderPane = null;
    }

    protected SelectionState createSelectionState() {
        return new BorderPaneSelectedState(this);
    }

    protected NoSelectState createNoSelectState() {
        return new BorderPaneNoSelectState(this);
    }

    protected MultiSelectionState createMultiSelectionState() {
        return new BorderPaneMultiSelectedState(this);
    }

    protected DragDropState createDragDropState() {
        return new BorderPaneDragDropState(this);
    }

    /**
     * The hit result must be non-null because it is read directly. A selected layout panel gets
     * the container moving state, and any other component gets the plain moving state.
     */
    protected MovingState createMovingState(HitTestResult htr) {
        MovingState retState = null;
        if (isLayoutPanel(htr.getSelectedComponent())){
            retState = new BorderPaneContainerMovingState(this);
        }
        else {
            retState = new BorderPaneMovingState(this);
        }
        return retState;
    }

    public boolean isCompositeComponentStateManager() {
        return true;
    }
}
