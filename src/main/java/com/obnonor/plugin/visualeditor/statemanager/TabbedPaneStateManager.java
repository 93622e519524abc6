package com.obnonor.plugin.visualeditor.statemanager;

import com.obnonor.client.component.NTabbedPane;
import com.obnonor.client.component.NToggleButton;
import com.obnonor.plugin.visualeditor.misc.HitTestResult;
import com.obnonor.plugin.visualeditor.state.DragDropState;
import com.obnonor.plugin.visualeditor.state.MovingState;
import com.obnonor.plugin.visualeditor.state.MultiMovingState;
import com.obnonor.plugin.visualeditor.state.MultiSelectionState;
import com.obnonor.plugin.visualeditor.state.NoSelectState;
import com.obnonor.plugin.visualeditor.state.SelectionState;
import com.obnonor.plugin.visualeditor.state.drilldown.tabbedpane.TabbedPaneContainerMovingState;
import com.obnonor.plugin.visualeditor.state.drilldown.tabbedpane.TabbedPaneDragDropState;
import com.obnonor.plugin.visualeditor.state.drilldown.tabbedpane.TabbedPaneMovingState;
import com.obnonor.plugin.visualeditor.state.drilldown.tabbedpane.TabbedPaneMultiMovingState;
import com.obnonor.plugin.visualeditor.state.drilldown.tabbedpane.TabbedPaneMultiSelectedState;
import com.obnonor.plugin.visualeditor.state.drilldown.tabbedpane.TabbedPaneNoSelectState;
import com.obnonor.plugin.visualeditor.state.drilldown.tabbedpane.TabbedPaneSelectedState;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Vector;

//This class manages the states for NTabbedPanes that have been clicked on,
//and lets the user drill down into the components of the selected tab's view
public class TabbedPaneStateManager extends DrillDownStateManager
{
	NTabbedPane _tabbedPane = null;
	
	/**
	 * The base panel is taken from the tab selected at construction time, so it is null when the
	 * pane has no selected tab.
	 */
	public TabbedPaneStateManager(StateManager stateManager, NTabbedPane tabbedPane, MouseEvent e)
	{
		super(stateManager);
		_tabbedPane = tabbedPane;
		
		Component basePanel = getSelectedView();
		setBasePanel(basePanel);
		
		// The mouse event may be null.
		// If it is passed, then:
		//		if it hits a selectable component other than the tabbed pane itself
		// 		then change to the selection state
		//		else select the clicked tab, or the base pane if it contains the point
				
		if (e != null)
		{
			//see if the component contains the point passed in
			HitTestResult htr = findSelectableComponent(e);
			// A hit on the tabbed pane itself is not a drill-down selection; it falls through to
			// the tab and base-pane checks instead.
			if (htr != null && htr.getSelectedComponent() != _tabbedPane)
			{
				_currentState = createSelectionState();
				((SelectionState)_currentState).setHitTestResult(htr);	
			}
			else
			{
				// get the tab that was clicked on (if any)
				NTabbedPane.NTab currentTab = getTabFromMouseEvent(e);
				if (currentTab!=null)
				{
					// A click on a tab header takes priority over a click inside the view area,
					// since tab bounds are checked first.
					selectTab(currentTab);
				}
				else if (_currentState.componentContainsPoint(basePanel,e.getPoint()) == true)
				{
					selectBasePane(basePanel);
				}
			}
		}
	}
	
	public NTabbedPane getTabbedPane()
	{
		return _tabbedPane;
	}
	
	// return the currently visible view
	public Component getSelectedView()
	{
	    NTabbedPane.NTab tab = _tabbedPane.getSelectedTab();
	    if (tab != null)
	    {
	        return tab.getView();
	    }
	    return null;
	}
		
	protected void cleanup()
	{
		_tabbedPane = null;
	}
	
	/**
	 * Returns the first tab whose adjusted bounds contain the point, or null when none do or the
	 * pane has no tabs.
	 */
	public NTabbedPane.NTab getTabFromMousePoint(Point pt)
	{
		NTabbedPane.NTab retTab = null;
		NTabbedPane.NTab currTab = null;
		Rectangle bounds = null;
		Vector tabs = getTabbedPane().getTabs();
		for(int i=0; i < tabs.size(); i++)
		{
		    currTab = (NTabbedPane.NTab)tabs.elementAt(i);
		    // The point is expected in the same adjusted coordinates as these bounds, which is why
		    // getTabFromMouseEvent adjusts the event point first.
		    bounds = getAdjustedBounds( currTab );
			if (bounds.contains(pt))
			{
				retTab = currTab;
				break;
			}
		}      
		return retTab;
	}

	public NTabbedPane.NTab getTabFromMouseEvent(MouseEvent e)
	{
		Point pt = getAdjustedMousePoint(e);
        return getTabFromMousePoint(pt);
	}
    
	/**
	 * Finds the tab whose view contains the hit component and selects it without touching the
	 * current state.
	 */
	public void selectTab(HitTestResult htr)
	{
		NTabbedPane.NTab currTab = null;
		NTabbedPane.NTab matchTab = null;
		Rectangle bounds = null;
		Component currView = null;
		
		Component selectedComponent = htr.getSelectedComponent();
		Vector tabs = getTabbedPane().getTabs();
		for(int i=0; i < tabs.size(); i++)
		{
		    currTab = (NTabbedPane.NTab)tabs.elementAt(i);
		    currView = currTab.getView();
		    if (currView != null && currView instanceof Container)
	        {
			    if ( currView == selectedComponent || ((Container)currView).isAncestorOf(selectedComponent) == true )
				{
					// On a match the loop exits with currTab holding the matching tab.
					matchTab = currTab;
					break;
				}
	        }
		}      

		// select the tab if different from the currently selected tab
		NTabbedPane.NTab selectedTab = _tabbedPane.getSelectedTab();
		// If no view is or contains the component, matchTab stays null and nothing happens.
		if (matchTab != null && matchTab != selectedTab)
		{
		    ((NToggleButton)matchTab).setSelected(true, false);
		}
	}
	
	/**
	 * Order matters: the tab is switched first, the selection state is reset for the new view, and
	 * only then is the base panel replaced with the newly visible view.
	 */
	public void selectTab(NTabbedPane.NTab tab)
	{
		// select the tab
		((NToggleButton)tab).setSelected(true, false);
		
		// A selection made in the old tab's view no longer applies once the tab changes.
		if ( _currentState instanceof SelectionState || _currentState instanceof MultiSelectionState )
		{
			// change to be not selected because the tab has changed
			changeToNotSelected();
		}
        else
		{
			selectBasePane(null);
		}

		// The no-select state is told which tab is current so that it tracks the tab just chosen.
		if (tab != null && 
		    _currentState instanceof TabbedPaneNoSelectState)
		{
			((TabbedPaneNoSelectState)_currentState).setCurrentTab(tab);
		}
		
		processSelectionChange(tab);
		
		Component c = getSelectedView();
		// If the new tab has no view, the previous base panel is kept.
		if (c != null)
		{
			setBasePanel(c);
		}
	}
		    
	protected SelectionState createSelectionState()
	{
		return new TabbedPaneSelectedState(this);
	}

	protected NoSelectState createNoSelectState()
	{
		return new TabbedPaneNoSelectState(this);
	}

	protected MultiSelectionState createMultiSelectionState()
	{
		return new TabbedPaneMultiSelectedState(this);
	}

	protected DragDropState createDragDropState()
	{
		return new TabbedPaneDragDropState(this);
	}

	protected MultiMovingState createMultiMovingState()
	{
		return new TabbedPaneMultiMovingState(this);
	}

	/**
	 * Layout panels get a container-specific moving state; other components use the plain moving
	 * state.
	 */
	protected MovingState createMovingState(HitTestResult htr)
	{
		MovingState retState = null;
	
		if ( isLayoutPanel( htr.getSelectedComponent() ) == true ) 
		{
			retState = new TabbedPaneContainerMovingState(this);
		}
		else
		{
			retState = new TabbedPaneMovingState(this);
		}

		return retState;
	}
	
	public boolean isCompositeComponentStateManager() { return true; }

	/**
	 * True only when a view is visible and the point lies inside its adjusted bounds.
	 */
	public boolean mouseInCurrentView(Point pt)
	{
		boolean bReturn = false;
		Component c = getSelectedView();
		if (c != null)
		{
			Rectangle viewBounds = getAdjustedBounds(c);
			if (viewBounds.contains(pt))
			{
				bReturn = true;
			}
		}
		return bReturn;
	}
}
