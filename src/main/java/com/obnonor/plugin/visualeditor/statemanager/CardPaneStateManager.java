package com.obnonor.plugin.visualeditor.statemanager;

import com.obnonor.client.component.NPanel;
import com.obnonor.plugin.visualeditor.misc.HitTestResult;
import com.obnonor.plugin.visualeditor.state.DragDropState;
import com.obnonor.plugin.visualeditor.state.MovingState;
import com.obnonor.plugin.visualeditor.state.MultiSelectionState;
import com.obnonor.plugin.visualeditor.state.NoSelectState;
import com.obnonor.plugin.visualeditor.state.SelectionState;
import com.obnonor.plugin.visualeditor.state.drilldown.cardpane.CardPaneContainerMovingState;
import com.obnonor.plugin.visualeditor.state.drilldown.cardpane.CardPaneDragDropState;
import com.obnonor.plugin.visualeditor.state.drilldown.cardpane.CardPaneMovingState;
import com.obnonor.plugin.visualeditor.state.drilldown.cardpane.CardPaneMultiSelectedState;
import com.obnonor.plugin.visualeditor.state.drilldown.cardpane.CardPaneNoSelectState;
import com.obnonor.plugin.visualeditor.state.drilldown.cardpane.CardPaneSelectedState;

import java.awt.Component;
import java.awt.event.MouseEvent;

/**
 * State manager used while drilled down into a card pane. The mouse event is accepted but not
 * used, so no component is preselected on entry.
 */
public class CardPaneStateManager extends DrillDownStateManager {
    NPanel _cardPane = null;

    public CardPaneStateManager(StateManager stateManager, NPanel cardPane, MouseEvent e) {
        super(stateManager);

        _cardPane = cardPane;
    }

    public NPanel getCardPane() {
        return _cardPane;
    }

    /**
     * Clears only the card pane, which also makes getBasePanel return null afterwards.
     */
    protected void cleanup() {
        _cardPane = null;
    }

    /**
	 * Return the base panel (ie. the panel with the layout).  For a composite
	 * component this is the same as the selection base except for the 
	 * desktoppane component which has a ContentPane.  Composite components 
	 * should override this method if their selection base will never have 
	 * a layout.  And, non-composite components should override this method
	 * if their selection base will always be a layout.
	 */
	public Component getBasePanel() {
        // Never uses the base panel field, so setBasePanel has no effect for this manager.
        return getCardPane();
	}
    
    protected SelectionState createSelectionState() {
        return new CardPaneSelectedState(this);
    }

    protected NoSelectState createNoSelectState() {
        return new CardPaneNoSelectState(this);
    }

    protected MultiSelectionState createMultiSelectionState() {
        return new CardPaneMultiSelectedState(this);
    }

    protected DragDropState createDragDropState() {
        return new CardPaneDragDropState(this);
    }

    /**
     * A layout container being moved gets the container moving state; anything else gets the plain
     * moving state.
     */
    protected MovingState createMovingState(HitTestResult htr) {
        MovingState retState = null;
        if (isLayoutPanel(htr.getSelectedComponent())){
            retState = new CardPaneContainerMovingState(this);
        }
        else {
            retState = new CardPaneMovingState(this);
        }
        return retState;
    }

	public boolean isCompositeComponentStateManager() {
		return true;
	}
}
