package com.obnonor.plugin.visualeditor.state;

import com.obnonor.client.ClientSession;
import com.obnonor.client.applet.ClientPanel;
import com.obnonor.plugin.visualeditor.misc.HitTestResult;
import com.obnonor.plugin.visualeditor.misc.VisualEditorUtils;
import com.obnonor.plugin.visualeditor.statemanager.StateManager;
import com.obnonor.xml.Element;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Vector;

/**
 * Base class for one mode of the visual editor. It turns raw AWT key and mouse events into
 * per-event hooks that all default to doing nothing, so a subclass overrides only the events it
 * cares about.
 */
public abstract class EditorState
{
	/**
	 * Shared by every state. Most helpers dereference it without a check, so a state built with a
	 * null manager fails on first use.
	 */
	protected StateManager _stateManager = null;

	
	/** 
	 * Construct a new EditorState object instance.
	 * 
	 * @param stateManager the StateManager object to use
	 */
	public EditorState(StateManager stateManager)
	{
		_stateManager = stateManager;
	}
	
	
	/**
	 * Perform any necessary cleanup
	 * 
	 */
	public void cleanup()
	{
	}


	/**
	 * Process an awt key event.  This method dispatches
	 * the event to the appropriate method in the derived object
	 * (keyTyped, keyPressed, keyReleased)
	 * 
	 * @param e the KeyEvent to process
	 */
	public void processKeyEvent(KeyEvent e)
	{
		int id = e.getID();
		switch(id)
		{
			case KeyEvent.KEY_TYPED:
				keyTyped(e);
				break;
				
			case KeyEvent.KEY_PRESSED:
				keyPressed(e);
				break;
				
			case KeyEvent.KEY_RELEASED:
				keyReleased(e);
				break;
				
			// Any other key event ID is ignored.
			default:
				break;
		}
	}
	
	
	/**
	 * Process an awt mouse event.  This method dispatches
	 * the event to the appropriate method in the derived object
	 * (mouseClicked, mouseEntered, mouseExited, etc.)
	 * 
	 * @param event the MouseEvent to process
	 */
	public void processMouseEvent(MouseEvent event)
	{
		Point pt = event.getPoint();
		boolean bRepaint = false;
		
		switch (event.getID())
		{
			case MouseEvent.MOUSE_CLICKED: 
				mouseClicked(event);				
				break;
				
			case MouseEvent.MOUSE_PRESSED: 
				mousePressed(event);				
				break;

			case MouseEvent.MOUSE_RELEASED:
				mouseReleased(event);				
				break;
				
			// Only moves and drags report back whether anything changed. Clicks, presses,
			// releases, enters and exits never trigger a repaint from here.
			case MouseEvent.MOUSE_MOVED:
				bRepaint = mouseMoved(event);				
				break;
				
			case MouseEvent.MOUSE_ENTERED:
				mouseEntered(event);				
				break;
				
			case MouseEvent.MOUSE_EXITED:
				mouseExited(event);				
				break;
				
			case MouseEvent.MOUSE_DRAGGED:
				bRepaint = mouseDragged(event);				
				break;
		}
		
		// A single repaint is requested after the handler has run, so the handler can update all
		// its state before drawing happens.
		if (bRepaint)
		{
			_stateManager.forceRepaint(false);
		}
	}

	
	/**
	 * Render this state object.  Derived classes may provide an
	 * implementation.
	 * 
	 * @param g the graphics object to use for rendering
	 */
	public void paint(Graphics g)
	{
	}
	
	
	/**
	 * Recalculate the hit test infromation.  Derived classes may
	 * provide an implementation.
	 * 
	 * @return boolean whether or not to repaint (if true) or not
	 */
	public boolean recaclcHitTest()
	{
		return false;	
	}
	
	
	/**
	 * Refresh the selection.  Derived classes may provide an
	 * implementation.
	 */
	public void refreshSelection()
	{
	}
	
	
	/**
	 * Returns whether or not the specified component is within
	 * the current drill-down
	 * 
	 * @param c the component to check
	 * 
	 * @return boolean
	 */
	public boolean componentInDrillDown(Component c)
	{
		// Only the selection base itself counts as inside the drill-down. Its children return
		// false here.
		if (_stateManager != null)
		{
			Component selectBase = _stateManager.getSelectionBase();
			if (c == selectBase)
			{
				return true;

			}
		}
			
		return false;
	}
	
	
	/**
	 * Returns whether or not the current state is a 
	 * drill-down state.  Derived classes may provide
	 * an implementation.
	 * 
	 * @return boolean
	 */
	public boolean isDrillDownState()
	{
		return false;
	}
	
	
	/**
	 * Returns whether or not the current state is the 
	 * top-level composite component state.
	 * 
	 * @return boolean
	 */
	public boolean isCompositeComponentState()
	{
		return _stateManager.isCompositeComponentStateManager();
	}
	
	
	/**
	 * Get the reference component for the current state.
	 * Derived classes may provide an implementation.
	 * 
	 * @return the Element reference component
	 */
	public Element getReferenceComponent()
	{
		return null;
	}

	
	/**
	 * Gets the vector of selected (NexaComponent) objects.
	 * Derived classes may provide an implementation.
	 * 
	 * @return the vector of selected objects
	 */
	public Vector getSelectedElements()
	{
		// A fresh empty vector is returned on each call, so callers may modify it without
		// affecting the state.
		return new Vector();	
	}

	
	/**
	 * Gets the vector of selected (awt Component) objects.
	 * Derived classes may provide an implementation.
	 * 
	 * @return the vector of selected objects
	 */
	public Vector getSelectedComponents()
	{
		return new Vector();	
	}

	
	/**
	 * Gets the vector of selected (awt Component) objects.
	 * Derived classes may provide an implementation.
	 * 
	 * @param pt the point
	 * 
	 * @return the vector of selected objects
	 */
	public Vector getSelectedComponents(Point pt)
	{
		// The point is ignored by default, so subclasses that do not override this return the
		// whole selection.
		return getSelectedComponents();
	}

	
	/**
	 * Listener for mouse event (only mouseMoved is important
	 * for painting).  See the java.awt.event.MouseListener.
	 * 
	 * @param e the MouseEvent to process
	 * 
	 * @return boolean
	 */
	public boolean mouseMoved(MouseEvent e)
	{
		return false;	
	}

	
	/**
	 * Listener for mouse event.  See the java.awt.event.MouseListener.
	 * 
	 * @param e the MouseEvent to process
	 * 
	 * @return boolean
	 */
	public boolean mouseDragged(MouseEvent e)
	{
		return false;	
	}
	
	
	/**
	 * Listener for mouse event.  See the java.awt.event.MouseListener.
	 * 
	 * @param e the MouseEvent to process
	 */
	public void mouseEntered(MouseEvent e)
	{
	}

	
	/**
	 * Listener for mouse event.  See the java.awt.event.MouseListener.
	 * 
	 * @param e the MouseEvent to process
	 */
	public void mouseExited(MouseEvent e)
	{
	}

	
	/**
	 * Listener for mouse event.  See the java.awt.event.MouseListener.
	 * 
	 * @param e the MouseEvent to process
	 */
	public void mouseClicked(MouseEvent e)
	{
	}

	
	/**
	 * Listener for mouse event.  See the java.awt.event.MouseListener.
	 * 
	 * @param e the MouseEvent to process
	 */
	public void mousePressed(MouseEvent e)
	{
	}

	
	/**
	 * Listener for mouse event.  See the java.awt.event.MouseListener.
	 * 
	 * @param e the MouseEvent to process
	 */
	public void mouseReleased(MouseEvent e)
	{
	}

	
	/**
	 * Listener for key event.  See the java.awt.event.KeyListener.
	 * 
	 * @param e the KeyEvent to process
	 */
	public void keyPressed(KeyEvent e)
	{
	}

	
	/**
	 * Listener for key event.  See the java.awt.event.KeyListener.
	 * 
	 * @param e the KeyEvent to process
	 */
	public void keyTyped(KeyEvent e)
	{
	}

	
	/**
	 * Listener for key event.  See the java.awt.event.KeyListener.
	 * 
	 * @param e the KeyEvent to process
	 */
	public void keyReleased(KeyEvent e)
	{
	}

	
	/**
	 * Selects the base pane
	 * 
	 * @param basePane the base pane to select
	 * 
	 * @return boolean
	 */
	public boolean selectBasePane(Component basePane)
	{
		return false;
	}
	

	/**
	 * Process any created components
	 * 
	 * @param components the vector of created components
	 */
	public boolean processCreatedComponents(Vector components)
	{
		return false;	
	}	

	
	/**
	 * Returns whether or not the input event is a left mouse
	 * button.
	 * 
	 * @param e the InputEvent
	 * 
	 * @return boolean
	 */
	protected boolean isLeftMouseButton(InputEvent e)
	{
		// A button-1 modifier counts as a left click. So does any event that carries neither
		// button 2 nor button 3, which includes key events and moves with no button held.
		if (((e.getModifiers() & InputEvent.BUTTON1_MASK) != 0) || ((e.getModifiers() & (InputEvent.BUTTON2_MASK | InputEvent.BUTTON3_MASK)) == 0))
		{
			return true;
		}

		return false;
	}

	
	/**
	 * Get the ClientPanel object
	 * 
	 * @return ClientPanel
	 */
	protected ClientPanel getClientPanel()
	{
		return _stateManager.getClientPanel();
	}

	
	/**
	 * Get the ClientSession object
	 * 
	 * @return ClientSession
	 */
	protected ClientSession getClientSession()
	{
		return _stateManager.getClientSession();
	}

	
	/**
	 * Create a HitTestResult object for the specified component
	 * 
	 * @param c the component to hit test
	 * 
	 * @return HitTestResult
	 */
	protected HitTestResult createHitTestResult(Component c)
	{
		return new HitTestResult(getClientPanel(), c);
	}
	

	/**
	 * Get the adjusted bounds for given component.  See
	 * the method in the same name in StateManager for info
	 * on how this works.
	 * 
	 * @param c the component to hit test
	 * 
	 * @return Rectangle
	 */
	public Rectangle getAdjustedBounds(Component c)
	{
		ClientPanel clientPanel = getClientPanel();
		return VisualEditorUtils.getAdjustedBounds(clientPanel, c);
	}

	
	/**
	 * Dispatch an awt (already converted) mouse event to a target
	 * 
	 * @param c the target component
	 * @param e the event to dispatch
	 * 
	 * @see EditorState.dispatchEvent()
	 */
	public void dispatchMouseEvent(Component c, MouseEvent e)
	{
		// The point is rebuilt relative to the target component. The target's own handlers then
		// see coordinates in their own space rather than in panel space.
		Point pt = getComponentMousePoint(c, e);
		MouseEvent newEvent = new MouseEvent(c,
											e.getID(),
											e.getWhen(),
											e.getModifiers(),
											pt.x, 
											pt.y,
											e.getClickCount(),
											e.isPopupTrigger());
		
		// A constructor never returns null, so this test is always true.
		if (newEvent != null)
		{
			dispatchEvent(c, newEvent);
		}
	}

	
	/**
	 * Dispatch an awt input event to a target.  Pops then pushes
	 * the glass pane around the dispatch.
	 * 
	 * @param c the target component
	 * @param event the event to dispatch
	 * 
	 * @see EditorState.dispatchMouseEvent()
	 */
	public void dispatchEvent(Component c, InputEvent event)
	{
		ClientSession clientSession = getClientSession();
		if (clientSession != null)
		{
			// The glass pane is removed so the event reaches the real component, and then a pane
			// is pushed back. If there is no session, nothing is dispatched at all.
			clientSession.getDisplayService().popGlassPane();
			
			c.dispatchEvent(event);
		
			clientSession.getDisplayService().pushGlassPane(null);
		}
	}

	
	/**
	 * Get an adjusted point for a mouse event.  See
	 * the method in the same name in StateManager for info
	 * on how this works.
	 * 
	 * @param e the MouseEvent
	 * 
	 * @return Point
	 */
	public Point getAdjustedMousePoint(MouseEvent e)
	{
		ClientPanel clientPanel = getClientPanel();
		return VisualEditorUtils.getAdjustedMousePoint(clientPanel, e);
	}
	

	/**
	 * Converts the mouse event point to a Point that
	 * corresponds with the Component's coordinate space.
	 * 
	 * @param c the component to find the mouse point for
	 * @param e the MouseEvent to translate
	 * 
	 * @return Point
	 */
	public Point getComponentMousePoint(Component c, MouseEvent e)
	{
		// Get the adjusted mouse point
		Point pt = getAdjustedMousePoint(e);

		// Get the adjusted bounds
		Rectangle bounds = getAdjustedBounds(c);

		// Translate the adjusted mouse using the adjusted bounds
		int x = pt.x - bounds.x;
		// Example: an adjusted mouse point of (150, 90) over bounds starting at (100, 40) gives
		// the local point (50, 50).
		int y = pt.y - bounds.y;
		return new Point(x, y);
	}


	/**
	 * Returns whether or not the bounds for the specified
	 * component contains the provided Point.
	 * 
	 * @param c the component to check
	 * @param pt the Point to test
	 * 
	 * @return boolean
	 */
	public boolean componentContainsPoint(Component c, Point pt)
	{
		if (c != null)
		{
			Rectangle bounds = getAdjustedBounds(c);
			// The check uses the adjusted bounds rather than the component's raw bounds, so the
			// point must be in the same adjusted space.
			if (bounds.contains(pt) == true)
			{
				return true;	
			}			
		}
			
		return false;
	}
	
}
