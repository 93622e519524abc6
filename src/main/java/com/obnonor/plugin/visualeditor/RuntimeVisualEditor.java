/*
 * Limits visual editing at run time to NPanels that allow it. Editor backgrounds are painted only
 * for those panels. Key and mouse events aimed at components that refuse editing are rebuilt for
 * that component and dispatched to it directly, and the component's consumption is copied back to
 * the original event. A component pressed on is remembered until release, so every event in
 * between goes to it.
 */
package com.obnonor.plugin.visualeditor;

import com.obnonor.client.ClientSession;
import com.obnonor.client.ClientSessionImpl;
import com.obnonor.client.applet.ClientPanel;
import com.obnonor.client.component.FocusManager;
import com.obnonor.client.component.NDialogPane;
import com.obnonor.client.component.NPanel;
import com.obnonor.plugin.visualeditor.focus.VisualEditorFocusManager;
import com.obnonor.plugin.visualeditor.misc.SnapToGridSettings;
import com.obnonor.plugin.visualeditor.statemanager.StateManager;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

public class RuntimeVisualEditor extends DefaultVisualEditor {
	/**
	 * Set on MOUSE_PRESSED over a component that refuses editing and cleared on MOUSE_RELEASED.
	 * While it is set, every mouse event goes to it, wherever the pointer is.
	 */
	Component _dragComponent = null;
	
	public RuntimeVisualEditor(ClientSession clientSession) {
		super(clientSession);
	}
	
	public RuntimeVisualEditor(ClientPanel clientPanel) {
		super(clientPanel);
	}
	
	/**
	 * Replaces the parent setup and creates no in-place editor manager, so isInplaceEditState
	 * returns false and the key path skips in-place finishing. Editing defaults to off.
	 */
	protected void init(ClientPanel clientPanel) {
		_defaultAllowsVisualEditing = false;
		_clientPanel = clientPanel;
		_stateManager = new StateManager(this,_clientPanel);
		_snapToGridSettings = new SnapToGridSettings();
		focusManager = new VisualEditorFocusManager(this);
	}
	
	public boolean componentPaintsBackground(Component c) {
		// Non-NPanel components and panels that refuse editing never get editor backgrounds.
		if (c instanceof NPanel && allowsVisualEditing((NPanel)c)) {
			return super.componentPaintsBackground(c);
		}
		return false;
	}
	
	public void paintBackground(Graphics g, Component c) {
		if (c instanceof NPanel && allowsVisualEditing((NPanel)c)) {
			super.paintBackground(g,c);
		}
	}
	
	public void processKeyEvent(KeyEvent e) {
		// Starts true, so a missing focus or a focused component that is not an NPanel falls
		// through to the editor.
		boolean bAllowsVisualEditing = true;
		
		ClientSession clientSession = _clientPanel.getClientSession();
		FocusManager clientFocusManager = 
			((ClientSessionImpl)clientSession).getApplicationContext().getFocusManager();
		Component focusedComponent = clientFocusManager.getFocusedComponent();
	
		
		if (focusedComponent != null && focusedComponent instanceof NPanel) {
			bAllowsVisualEditing = ((NPanel)focusedComponent).allowsVisualEditing();
		}
		
		// Panels that don't allow visual editing get the key event directly
		if (!bAllowsVisualEditing && focusedComponent != null) {
			// The copy keeps the id, time, modifiers, key code and key char but targets the
			// focused component.
			KeyEvent ke = new KeyEvent(focusedComponent,e.getID(),e.getWhen(),e.getModifiers(),e.getKeyCode(),e.getKeyChar());
			focusedComponent.dispatchEvent(ke);
			if (ke.isConsumed()) {
				e.consume();
			}
		} else {
			super.processKeyEvent(e);
		}
	}
	
	public void processMouseEvent(MouseEvent e) {
		boolean bAllowsVisualEditing = true;
		Component deepComponent = null;
		int eventId = e.getID();
		
		if (_dragComponent != null) {
			bAllowsVisualEditing = false;
			deepComponent = _dragComponent;
		} else { 
			// The hit test reads the event coordinates as relative to the layered pane. If no
			// component is found, editing stays allowed and the parent handles the event.
			Component comp = (Component) _clientPanel.getRootPane().getLayeredPane();
			deepComponent = javax.swing.SwingUtilities.
				getDeepestComponentAt(comp,e.getX(),e.getY());

			if (deepComponent != null && deepComponent instanceof NPanel) {
				bAllowsVisualEditing = ((NPanel)deepComponent).allowsVisualEditing();
			}
		}
		
		if (!bAllowsVisualEditing) {
			
			// Keep routing events to the pressed component until the button is released
			switch (eventId) {
				// Only a press or a release changes the drag target. Moves and drags in between
				// keep it unchanged.
				case MouseEvent.MOUSE_PRESSED :
					_dragComponent = deepComponent;
					break;
			
				case MouseEvent.MOUSE_RELEASED:
					_dragComponent = null;
					break;
			}  
			
			Component source = (Component)e.getSource();			
			MouseEvent me = 
				javax.swing.SwingUtilities.convertMouseEvent(source,e,deepComponent);
			deepComponent.dispatchEvent(me);
			if (me.isConsumed()) {
				e.consume();
			}
		} else {			
			super.processMouseEvent(e);
		}	
	}
}
