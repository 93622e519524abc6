package com.obnonor.plugin.visualeditor.statemanager;

import com.obnonor.client.component.NPanel;
import com.obnonor.client.component.NWindow;
import com.obnonor.plugin.visualeditor.misc.HitTestResult;
import com.obnonor.plugin.visualeditor.state.DragDropState;
import com.obnonor.plugin.visualeditor.state.MovingState;
import com.obnonor.plugin.visualeditor.state.MultiMovingState;
import com.obnonor.plugin.visualeditor.state.MultiSelectionState;
import com.obnonor.plugin.visualeditor.state.NoSelectState;
import com.obnonor.plugin.visualeditor.state.SelectionState;
import com.obnonor.plugin.visualeditor.state.drilldown.window.WindowContainerMovingState;
import com.obnonor.plugin.visualeditor.state.drilldown.window.WindowDragDropState;
import com.obnonor.plugin.visualeditor.state.drilldown.window.WindowMovingState;
import com.obnonor.plugin.visualeditor.state.drilldown.window.WindowMultiMovingState;
import com.obnonor.plugin.visualeditor.state.drilldown.window.WindowMultiSelectedState;
import com.obnonor.plugin.visualeditor.state.drilldown.window.WindowNoSelectState;
import com.obnonor.plugin.visualeditor.state.drilldown.window.WindowSelectedState;
import com.obnonor.xml.Element;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;

//This class manages the states for NWindows that have been clicked on,
//and lets the user drill down into the components inside the window
public class WindowStateManager extends DrillDownStateManager
{
	NWindow _window = null;

	/**
	 * Unlike the tabbed pane manager, a click that hits nothing selectable, or hits the window
	 * itself, leaves the initial state unchanged.
	 */
	public WindowStateManager(StateManager stateManager, NWindow window, MouseEvent e)
	{
		super(stateManager);
		_window = window;
		
		// The mouse event may be null.
		// If it is passed and hits a selectable component other than the window itself,
		// change to the selection state
				
		if (e != null)
		{
			//see if the component contains the point passed in
			HitTestResult htr = findSelectableComponent(e);
			// Hitting the window itself does not count as selecting a child component.
			if (htr != null && htr.getSelectedComponent() != _window)
			{
				_currentState = createSelectionState();
				((SelectionState)_currentState).setHitTestResult(htr);
			}
		}
	}
	
	public NWindow getWindow()
	{
		return _window;
	}
	
	public NPanel getContentPane()
	{
		return _window.getContentPane();
	}

	protected void cleanup()
	{
		_window = null;
	}
	protected SelectionState createSelectionState()
	{
		return new WindowSelectedState(this);
	}

	protected NoSelectState createNoSelectState()
	{
		return new WindowNoSelectState(this);
	}

	protected MultiSelectionState createMultiSelectionState()
	{
		return new WindowMultiSelectedState(this);
	}

	protected DragDropState createDragDropState()
	{
		return new WindowDragDropState(this);
	}

	protected MultiMovingState createMultiMovingState()
	{
		return new WindowMultiMovingState(this);
	}

	/**
	 * Chooses the moving state by the kind of component hit: layout panels move as containers.
	 */
	protected MovingState createMovingState(HitTestResult htr)
	{
		MovingState retState = null;
	
		if ( isLayoutPanel( htr.getSelectedComponent() ) == true ) 
		{
			retState = new WindowContainerMovingState(this);
		}
		else
		{
			retState = new WindowMovingState(this);
		}

		return retState;
	}
    
    // Return the top-most panel that is within the NWindow:
    // the first component of the content pane, or the content pane itself
    // if it is empty.
    // Special case: for an NXML window (element without a namespace URI)
    //               the content pane itself is the base panel
    public Component getBasePanel()
    {
        // Returns null when the window has no content pane.
        Component basePanel = null;
		NPanel contentPane = _window.getContentPane();
        if (contentPane != null)
        {
        	Element element = getElementForComponent( _window );
			// This is the same NXML test as isNxmlWindow, repeated inline.
			if ( (element != null) && (element.getNamespaceUri() == null) )
            {
                basePanel = contentPane;
            }
            else if (((Container)contentPane).getComponentCount() > 0)
            {
                // Only the first child is used as the base panel; any further children of the
                // content pane are ignored here.
                basePanel = ((Container)contentPane).getComponent(0);
            }
            else
            {
                basePanel = contentPane;
            }
        }
        return basePanel;
    }
	
	public boolean isCompositeComponentStateManager() { return true; }
	
	//An NXML window is one whose element has no namespace URI
	public boolean isNxmlWindow()
	{
	    boolean retValue = false;
		Element element = getElementForComponent( _window );
		if ( (element != null) && (element.getNamespaceUri() == null) )
        {
	        retValue = true;
	    }
	    return retValue;
	}
}
