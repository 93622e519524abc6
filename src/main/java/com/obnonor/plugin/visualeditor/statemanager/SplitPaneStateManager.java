package com.obnonor.plugin.visualeditor.statemanager;

import com.obnonor.client.component.NButton;
import com.obnonor.client.component.NSplitter;
import com.obnonor.plugin.visualeditor.misc.HitTestResult;
import com.obnonor.plugin.visualeditor.state.DragDropState;
import com.obnonor.plugin.visualeditor.state.MovingState;
import com.obnonor.plugin.visualeditor.state.MultiMovingState;
import com.obnonor.plugin.visualeditor.state.MultiSelectionState;
import com.obnonor.plugin.visualeditor.state.NoSelectState;
import com.obnonor.plugin.visualeditor.state.SelectionState;
import com.obnonor.plugin.visualeditor.state.drilldown.splitpane.SplitPaneContainerMovingState;
import com.obnonor.plugin.visualeditor.state.drilldown.splitpane.SplitPaneDragDropState;
import com.obnonor.plugin.visualeditor.state.drilldown.splitpane.SplitPaneMovingState;
import com.obnonor.plugin.visualeditor.state.drilldown.splitpane.SplitPaneMultiMovingState;
import com.obnonor.plugin.visualeditor.state.drilldown.splitpane.SplitPaneMultiSelectedState;
import com.obnonor.plugin.visualeditor.state.drilldown.splitpane.SplitPaneNoSelectState;
import com.obnonor.plugin.visualeditor.state.drilldown.splitpane.SplitPaneSelectedState;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

/**
 * State manager used while drilled down into a splitter. The base panel is whichever side was
 * clicked, falling back to the left and then the right component.
 */
public class SplitPaneStateManager extends DrillDownStateManager {
	NSplitter _splitPane = null;

	public SplitPaneStateManager(StateManager stateManager, NSplitter splitPane, MouseEvent e) {
		super(stateManager);
		_splitPane = splitPane;
		// when the floating toolbar is selected and then the user
		// double-clicks on a nested container, a mouse event will be
		// passed into the constructor so that the new nested component
		// can more quickly be selected before the user does a mouseDown
		// on the NPlugin.
		if (e != null) {
			// The clicked side must become the base panel before the hit test so that selection is
			// searched within that side.
			Component c = getComponentFromMouseEvent(e);
			// A click outside both sides, such as on the drag bar, leaves the base unset and no
			// selection made.
			if (c != null) {
				setBasePanel(c);
				HitTestResult htr = findSelectableComponent(e);
				if (htr != null && htr.getSelectedComponent() != _splitPane) {
					_currentState = createSelectionState();
					((SelectionState)_currentState).setHitTestResult(htr);
				}
			}
		}
	}

	public NSplitter getSplitPane() {
		return _splitPane;
	}

	protected void cleanup() {
		_splitPane = null;
	}

	/**
	 * Check the area for either the leftComponent or the rightComponent. If the
	 * pt is contained in one of the components then return it.
	 *
	 * note: assumes point is in terms of the _client
	 */
	public Component getComponentFromMousePoint(Point pt) {
		// The left side is checked first, so it wins if the two bounds overlap.
		Component comp = getSplitPane().getLeftComponent();
		if (comp != null) {
			// need the bounds adjusted because the mouse event point is in terms of the _client
			Rectangle bounds = getAdjustedBounds(comp);
			if (bounds.contains(pt)) {
				return comp;
			}
		}

		comp = getSplitPane().getRightComponent();
		if (comp != null) {
			// need the bounds adjusted because the mouse event point is in terms of the _client
			Rectangle bounds = getAdjustedBounds(comp);
			if (bounds.contains(pt)) {
				return comp;
			}
		}
		return (Component)null;
	}

	/**
	 * note: assumes point is in terms of the _client
	 */
	public Component getComponentFromMouseEvent(MouseEvent e) {
		// The event point is converted to client coordinates first so it can be compared with the
		// adjusted bounds.
		Point pt = getAdjustedMousePoint(e);
		return getComponentFromMousePoint(pt);
	}

	/**
	 * note: assumes point is in terms of the _client
	 */
	public NButton getButtonFromMouseEvent(MouseEvent e) {
		Point pt = getAdjustedMousePoint(e);
		return getButtonFromMousePoint(pt);
	}

	/**
	 * note: assumes point is in terms of the _client
	 */
	public NButton getButtonFromMousePoint(Point pt) {
		// Checked in order: left lock button, right lock button, then drag bar; the first one
		// containing the point is returned, or null.
		NButton button = getSplitPane().getLockLeftButton();
		if (button != null) {
			// need the bounds adjusted because the mouse event point is in terms of the _client
			Rectangle viewBounds = getAdjustedBounds(button);
			if (viewBounds.contains(pt)) {
				return button;
			}
		}

		button = getSplitPane().getLockRightButton();
		if (button != null) {
			// need the bounds adjusted because the mouse event point is in terms of the _client
			Rectangle viewBounds = getAdjustedBounds(button);
			if (viewBounds.contains(pt)) {
				return button;
			}
		}

		button = getSplitPane().getDragBar();
		if (button != null) {
			// need the bounds adjusted because the mouse event point is in terms of the _client
			Rectangle viewBounds = getAdjustedBounds(button);
			if (viewBounds.contains(pt)) {
				return button;
			}
		}

		return (NButton)null;
	}

	protected SelectionState createSelectionState() {
		return new SplitPaneSelectedState(this);
	}

	protected NoSelectState createNoSelectState() {
		return new SplitPaneNoSelectState(this);
	}

	protected MultiSelectionState createMultiSelectionState() {
		return new SplitPaneMultiSelectedState(this);
	}

	protected DragDropState createDragDropState() {
		return new SplitPaneDragDropState(this);
	}

	protected MultiMovingState createMultiMovingState() {
		return new SplitPaneMultiMovingState(this);
	}

	protected MovingState createMovingState(HitTestResult htr) {
		MovingState retState = null;
		if (isLayoutPanel(htr.getSelectedComponent())) {
			retState = new SplitPaneContainerMovingState(this);
		} else {
			retState = new SplitPaneMovingState(this);
		}
		return retState;
	}

	public boolean isCompositeComponentStateManager() {
		return true;
	}

	public Component getBasePanel() {
		// An explicitly set base panel, the clicked side, takes priority over the defaults below.
		Component basePanel = super.getBasePanel();
		if (basePanel != null) {
			return basePanel;
		}
		basePanel = getSplitPane().getLeftComponent();
		if (basePanel != null) {
			return basePanel;
		}
		basePanel = getSplitPane().getRightComponent();
		if (basePanel != null) {
			return basePanel;
		}
		// Null only when no base was set and the splitter has neither component.
		return (Component)null;
	}
}
