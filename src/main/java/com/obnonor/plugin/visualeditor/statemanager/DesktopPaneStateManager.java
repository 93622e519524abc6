package com.obnonor.plugin.visualeditor.statemanager;

import com.obnonor.client.component.NDesktopPane;
import com.obnonor.client.component.NPanel;
import com.obnonor.plugin.visualeditor.misc.HitTestResult;
import com.obnonor.plugin.visualeditor.misc.VisualEditorUtils;
import com.obnonor.plugin.visualeditor.state.DragDropState;
import com.obnonor.plugin.visualeditor.state.MovingState;
import com.obnonor.plugin.visualeditor.state.MultiMovingState;
import com.obnonor.plugin.visualeditor.state.MultiSelectionState;
import com.obnonor.plugin.visualeditor.state.NoSelectState;
import com.obnonor.plugin.visualeditor.state.SelectionState;
import com.obnonor.plugin.visualeditor.state.drilldown.desktoppane.DesktopPaneContainerMovingState;
import com.obnonor.plugin.visualeditor.state.drilldown.desktoppane.DesktopPaneDragDropState;
import com.obnonor.plugin.visualeditor.state.drilldown.desktoppane.DesktopPaneMovingState;
import com.obnonor.plugin.visualeditor.state.drilldown.desktoppane.DesktopPaneMultiMovingState;
import com.obnonor.plugin.visualeditor.state.drilldown.desktoppane.DesktopPaneMultiSelectedState;
import com.obnonor.plugin.visualeditor.state.drilldown.desktoppane.DesktopPaneNoSelectState;
import com.obnonor.plugin.visualeditor.state.drilldown.desktoppane.DesktopPaneSelectedState;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;

/**
 * State manager used while drilled down into a desktop pane. Selection is judged against the
 * desktop pane, while layout work uses the layout panel inside its content pane when there is one.
 */
public class DesktopPaneStateManager extends DrillDownStateManager {
    NDesktopPane _desktoppane = null;

    public DesktopPaneStateManager(StateManager stateManager, NDesktopPane desktoppane, MouseEvent e) {
        super(stateManager);

        _desktoppane = desktoppane;
		// when the floating toolbar is selected and then the user
		// double-clicks on a nested container, a mouse event will be
		// passed into the constructor so that the new nested component
		// can more quickly be selected before the user does a mouseDown
		// on the NPlugin.
		if (e != null) {
			HitTestResult htr = findSelectableComponent(e);
			// Only a hit on a child switches to the selection state; hits on the desktop pane or
			// on the base panel (the latter already nulled by findSelectableComponent) keep the
			// default state.
			if (htr != null && htr.getSelectedComponent() != _desktoppane) {
				_currentState = createSelectionState();
				((SelectionState)_currentState).setHitTestResult(htr);
			}
		}
    }

	/**
	 * Get the desktop pane being managed.
	 */
	public NDesktopPane getDesktopPane() {
		return _desktoppane;
	}
	
    public NPanel getContentPane() {
        // Fails if called after cleanup, since the desktop pane is then null.
        return _desktoppane.getContentPane();
    }

    protected void cleanup() {
        _desktoppane = null;
    }

    protected SelectionState createSelectionState() {
        return new DesktopPaneSelectedState(this);
    }

    protected NoSelectState createNoSelectState() {
        return new DesktopPaneNoSelectState(this);
    }

    protected MultiSelectionState createMultiSelectionState() {
        return new DesktopPaneMultiSelectedState(this);
    }

    protected DragDropState createDragDropState() {
        return new DesktopPaneDragDropState(this);
    }

	/**
	 * Desktop panes supply their own state for moving several components at once.
	 */
	protected MultiMovingState createMultiMovingState() {
		return new DesktopPaneMultiMovingState(this);
	}

    protected MovingState createMovingState(HitTestResult htr) {
        MovingState retState = null;
        if (isLayoutPanel(htr.getSelectedComponent())){
            retState = new DesktopPaneContainerMovingState(this);
        }
        else {
            retState = new DesktopPaneMovingState(this);
        }
        return retState;
    }

    /**
     * Find the selectable component under the mouse.  Unless selectBase
     * is set, a hit on the base panel itself counts as no selection.
     */
    public HitTestResult findSelectableComponent(MouseEvent event, boolean selectBase) {
        // Filters the superclass result so that, for example, clicking the content pane's layout
        // panel reads as empty space rather than a selection.
        HitTestResult htr = super.findSelectableComponent(event, selectBase);
        // The base panel itself is not selectable here.
		if (htr != null && !selectBase) {
            Component base = getBasePanel();
            Component selected = htr.getSelectedComponent();
			// The selected null check keeps a null selection paired with a null base from being
			// treated as a base hit.
			if (selected != null && selected == base) {
				htr = null;
			}
		}
        return htr;
    }

    /**
	 * The selection base component is the component that should be
	 * considered the parent for determining when drill down has
	 * occurred.   For a composite component this is the same as the
	 * base panel.  And, non-composite components should override
	 * this method if their selection base will never have a layout.
	 */
	public Component getSelectionBase() {
		return _desktoppane;
	}

    /**
	 * Return the base panel (ie. the panel with the layout).  For a composite
	 * component this is the same as the selection base except for the 
	 * desktop pane component which has a ContentPane.  Composite components 
	 * should override this method if their selection base will never have 
	 * a layout.  And, non-composite components should override this method
	 * if their selection base will always be a layout.
	 */
	public Component getBasePanel() {
        // Falls back to the desktop pane when the content pane is missing, empty, or its first
        // child is not a layout panel.
        Component basePanel = _desktoppane;
        NPanel contentPane = _desktoppane.getContentPane();
        if (contentPane != null && ((Container) contentPane).getComponentCount() > 0) {
            // Only the first child of the content pane is considered.
            Component comp = ((Container) contentPane).getComponent(0);
            if (VisualEditorUtils.isLayoutPanel(getClientPanel(), comp)) {
                basePanel = comp;
            }
        }
		return basePanel;
	}

	public boolean isCompositeComponentStateManager() {
		return true;
	}
}
