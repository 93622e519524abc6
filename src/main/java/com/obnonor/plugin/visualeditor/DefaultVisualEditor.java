/*
 * Implements VisualEditor on top of a ClientPanel. Selection, overlay painting, key handling and
 * mouse handling go to a StateManager. The class itself owns the in-place editor manager, the
 * focus manager, the snap-to-grid settings and a drop target that is built on first use. Mouse
 * events pass to the focus manager, then to an in-place finish attempt, then to the StateManager,
 * and are then consumed. The fire methods notify the registered DefaultVisualEditorListener
 * objects in registration order and skip null entries.
 */
package com.obnonor.plugin.visualeditor;

import com.obnonor.client.ClientSession;
import com.obnonor.client.ClientSessionImpl;
import com.obnonor.client.applet.ClientPanel;
import com.obnonor.client.component.NPanel;
import com.obnonor.client.component.scrollpane.NScrollPane;
import com.obnonor.client.tags.AbstractTagImpl;
import com.obnonor.client.visualeditor.VisualEditor;
import com.obnonor.plugin.visualeditor.dnd.DefaultVisualEditorDropTarget;
import com.obnonor.plugin.visualeditor.focus.IFocusManager;
import com.obnonor.plugin.visualeditor.focus.VisualEditorFocusManager;
import com.obnonor.plugin.visualeditor.inplaceeditor.InPlaceEditorManager;
import com.obnonor.plugin.visualeditor.inplaceeditor.InPlaceEditorManagerImpl;
import com.obnonor.plugin.visualeditor.misc.LayoutManagerType;
import com.obnonor.plugin.visualeditor.misc.PaintUtils;
import com.obnonor.plugin.visualeditor.misc.SnapToGridSettings;
import com.obnonor.plugin.visualeditor.misc.VisualEditorUtils;
import com.obnonor.plugin.visualeditor.statemanager.StateManager;
import com.obnonor.xml.Element;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Vector;

public class DefaultVisualEditor implements VisualEditor {
	
	ClientPanel _clientPanel;	
	StateManager _stateManager;
	DefaultVisualEditorDropTarget _dropTarget;
	/**
	 * Filled by addVisualEditorListener, which refuses entries already present, so each listener
	 * is called once per fire call.
	 */
	java.util.Vector _listeners = new java.util.Vector();	
	/**
	 * Returned by allowsVisualEditingDefault. It starts true here; RuntimeVisualEditor's init sets
	 * it to false.
	 */
	boolean _defaultAllowsVisualEditing = true;
    private InPlaceEditorManager inPlaceEditorManager;
    protected IFocusManager focusManager;
	
	/**
	 * setSnapToGridSettings copies values into this object instead of replacing it, so a reference
	 * obtained from getSnapToGridSettings stays current.
	 */
	SnapToGridSettings _snapToGridSettings = null;

	
	/**
	 * Casts to ClientSessionImpl, so any other ClientSession implementation throws
	 * ClassCastException.
	 */
	public DefaultVisualEditor(ClientSession clientSession) {		
		ClientPanel clientPanel = ((ClientSessionImpl)clientSession).getClientPanel();
		init(clientPanel);
	}
	
	public DefaultVisualEditor(ClientPanel clientPanel) {
		init(clientPanel);
	}
	
	/**
	 * Both constructors call this. Because it runs inside the superclass constructor, an override
	 * runs before the subclass's field initializers.
	 */
	protected void init(ClientPanel clientPanel) {
		_clientPanel = clientPanel;
		_stateManager = new StateManager(this,_clientPanel);
		_snapToGridSettings = new SnapToGridSettings();
		inPlaceEditorManager=new InPlaceEditorManagerImpl();
		// The manager is initialized before it receives the StateManager, which is why the
		// StateManager must already exist at this point.
		inPlaceEditorManager.init();
		inPlaceEditorManager.setStateManager(_stateManager);
		focusManager = new VisualEditorFocusManager(this);
	}	

    /**
     * Null-checked because an overriding init may never create the manager, as
     * RuntimeVisualEditor's does; in that case this returns false.
     */
    public boolean isInplaceEditState(){
        return inPlaceEditorManager != null && inPlaceEditorManager.isInplaceEditState();
    }

    /**
     * Only the first selected element starts the edit, and selectedComponents is never read. An
     * empty vector throws ArrayIndexOutOfBoundsException.
     */
    public void doubleClickInplaceInsert(Vector selectedElements, Vector selectedComponents) {
        inPlaceEditorManager.inPlaceEditStart((Element)selectedElements.get(0));
    }
	
    /**
     * Unlike the no-argument overload, this has no null guard on the manager.
     */
    public void inPlaceFinish(MouseEvent e) throws Exception{
        inPlaceEditorManager.inPlaceEditFinish(e);
    }
    
    public void inPlaceFinish(){       
       if(inPlaceEditorManager != null) inPlaceEditorManager.inPlaceFinish(false);  
    }
    
    /**
     * Relays an attribute changed by the in-place editor to every non-null listener, in
     * registration order.
     */
    public void processInplaceChangedAttribute(Vector selectedElements, String attrlocalname, String value){
        DefaultVisualEditorListener listener = null;
        for (int i = 0; i < _listeners.size(); i++) {
            listener = (DefaultVisualEditorListener)_listeners.elementAt(i);
            if (listener != null) {
                listener.processInplaceChangedAttribute(selectedElements, attrlocalname, value);
            }
        }
    }	
	
	/**
	 * Built on first request and reused afterwards, so all callers share one drop target tied to
	 * this panel and StateManager.
	 */
	public DefaultVisualEditorDropTarget getDropTarget(){
		if (_dropTarget == null) {
			_dropTarget = new DefaultVisualEditorDropTarget(_clientPanel,_stateManager);
		}
		return _dropTarget;
	}
	
	public void paintOverlay(Graphics g) {
		_stateManager.paintOverlay(g);
	}	

	/**
	 * Returns true in two cases. One is a drill-down layout pane while isGridPainted holds. The
	 * other is an NScrollPane whose bridged element has the local name "textView". A missing
	 * bridge or element, and every other component, gives false.
	 */
	public boolean componentPaintsBackground(Component c) {
		if (VisualEditorUtils.isDrillDownLayoutPane(_clientPanel,c)) {
			if (isGridPainted()) {
				return true;
			}
		} else if (c instanceof NScrollPane) {
			AbstractTagImpl objHandler = VisualEditorUtils.getBridgeForComponent(_clientPanel,c);
			if (objHandler != null) {
				Element element = objHandler.getElement();
				if (element != null) {
					String strLocalName = element.getLocalName();
					if (strLocalName.equals("textView")) {
						return true;
					}
				}
			}
		}
		
		return false;
	}

	/**
	 * A component that draws a text border gets only the outline. Other containers may get a grid
	 * and a dotted border. Non-container components get nothing.
	 */
	public void paintBackground(Graphics g, Component c) {
		if (VisualEditorUtils.drawsTextBorder(_clientPanel,c)) {			
			PaintUtils.drawTextOutline(g,c);
		} else if (c instanceof Container) {
			// The bounds are moved to the component's own origin and shrunk by one pixel, so the
			// right and bottom edges stay inside. For example, a 100x50 container yields a 99x49
			// rectangle at 0,0.
			Rectangle rBounds = c.getBounds();
			rBounds.x = 0;
			rBounds.y = 0;
			rBounds.width--;
			rBounds.height--;
						
			LayoutManager layout = ((Container)c).getLayout();
			int layoutType = LayoutManagerType.getTypeFromLayout(layout);
			// The grid is drawn only for layouts mapped to LM_TYPE_FREE, and only while both
			// snapping and grid display are on.
			if (layoutType == LayoutManagerType.LM_TYPE_FREE && isGridPainted()) {				
				Color backgroundColor = c.getBackground();
				PaintUtils.paintGrid(g,rBounds,backgroundColor,_snapToGridSettings);
			} 
			
			if (VisualEditorUtils.drawsContainerBorder(_clientPanel,c)) {
				g.setColor(PaintUtils.s_layoutPanelBorderColor);
				PaintUtils.doDottedRectangle(g,rBounds,1);
			}
		}
	}

	public boolean processCreatedComponents(Vector v) {		
		boolean bSuccess = _stateManager.processCreatedComponents(v);
		return bSuccess;
	}
	
	/**
	 * Any open in-place edit is finished before the StateManager sees the key. Both steps share
	 * one try, so a failing finish also skips the StateManager call, and the exception is
	 * swallowed.
	 */
	public void processKeyEvent(KeyEvent e) {
		try {
	        if(inPlaceEditorManager != null){
	            inPlaceEditorManager.inPlaceEditFinish(e);
	        }
			_stateManager.processKeyEvent(e);
		} catch (Exception ex) {
		}
	}
	
	public void processMouseEvent(MouseEvent e) {		
        // Runs outside the try, so exceptions from focus handling propagate and the event is not
        // consumed.
        focusManager.processMouseEvent(e);        
		try {			
			// A failing in-place finish is ignored, so the StateManager still receives the event.
			_stateManager.inPlaceFinish(e);			
		} catch (Exception ex) {
		}
		
		_stateManager.processMouseEvent(e);	
		e.consume();
	}
	
	public void clearSelection() {
		_stateManager.clearSelection();
	}
	
	public void selectComponent(Element element) {
		_stateManager.selectComponent(element);
	}
	
	public void selectComponents(Vector v) {
		_stateManager.selectComponents(v);
	}
	
	public void selectComponents(Element element, Vector v) {		
	}

	public void refreshSelection() {
		_stateManager.refreshSelection();
	}
	
	public Element getReferenceComponent() {
		return _stateManager.getReferenceComponent();
	}
	
	public void setReferenceComponent(Element element) {
	}
	
	public java.util.Vector getSelectedComponents() {
		return _stateManager.getSelectedElements();
	}
	
	public void refreshStyles(Element rootElement) {
		_stateManager.refreshStyles(rootElement);
	}

	public void setAllowsVisualEditingDefault(boolean allowsVisualEditing) {
		_defaultAllowsVisualEditing = allowsVisualEditing;
	}

	public boolean allowsVisualEditingDefault() {
		return _defaultAllowsVisualEditing;
	}
	
	public void setCursor(Cursor c) {		
		_clientPanel.setCursor(c);
	}
	
	public void repaint() {		
		((NPanel)_clientPanel.getRootPane()).repaint();
	}
	
	public SnapToGridSettings getSnapToGridSettings() {
		return _snapToGridSettings;
	}

	/**
	 * Copies four values field by field, so the caller's object is not kept and later changes to
	 * it have no effect. A null argument throws NullPointerException. The repaint makes a grid
	 * that was shown or hidden take effect immediately.
	 */
	public void setSnapToGridSettings(SnapToGridSettings snapSettings) {
		
		// Covers an overriding init that never created the settings.
		if (_snapToGridSettings == null) {
			_snapToGridSettings = new SnapToGridSettings();
		}
		
		_snapToGridSettings.setShowGrid(snapSettings.isGridShowing());
		_snapToGridSettings.setSnapToGridEnabled(snapSettings.isSnapToGridEnabled());
		_snapToGridSettings.setSnapToGridSpacingX(snapSettings.getSnapToGridSpacingX());
		_snapToGridSettings.setSnapToGridSpacingY(snapSettings.getSnapToGridSpacingY());		
		repaint();
	}
	
	public void moveComponent(Element objectElement, Element newParent, int index) {
		_stateManager.changeIndexMoveToSelected(objectElement, newParent, index);
	}
		
	/**
	 * contains uses equals, so a listener equal to a registered one is not added again. Removing
	 * an unregistered listener does nothing.
	 */
	public void addVisualEditorListener(DefaultVisualEditorListener l) {
		if (!_listeners.contains(l)) {
			_listeners.addElement(l);
		}
	}
	
	public void removeVisualEditorListener(DefaultVisualEditorListener l) {
		if (_listeners.contains(l)) {
			_listeners.removeElement(l);
		}
	}
	
	/**
	 * The fire methods walk _listeners by index at call time. A callback that adds or removes
	 * listeners changes which later listeners are reached.
	 */
	public void fireClearSelection() {
		DefaultVisualEditorListener listener = null;
		for (int i = 0; i < _listeners.size(); i++) {
			listener = (DefaultVisualEditorListener)_listeners.elementAt(i);
			if (listener != null) {
				listener.clearSelection();
			}
		}
	}
	
	public void fireSelectionChange(Vector currentSelection) {
		DefaultVisualEditorListener listener = null;
		for (int i = 0; i < _listeners.size(); i++) {
			listener = (DefaultVisualEditorListener)_listeners.elementAt(i);
			if (listener != null) {
				listener.selectionChanged(currentSelection);
			}
		}
	}
	
	public void fireDoubleClick(Vector selectedComponents) {
		DefaultVisualEditorListener listener = null;
		for (int i = 0; i < _listeners.size(); i++) {
			listener = (DefaultVisualEditorListener)_listeners.elementAt(i);
			if (listener != null) {            
				listener.processDoubleClick(selectedComponents);
			}
		}
	}
	
	public void fireFocusGained() {
		DefaultVisualEditorListener listener = null;
		for (int i = 0; i < _listeners.size(); i++) {
			listener = (DefaultVisualEditorListener)_listeners.elementAt(i);
			if (listener != null) {            
				listener.processFocusGained();
			}
		}
	}
	
	public void fireResize(Element resizedElement, int flags) {
		DefaultVisualEditorListener listener = null;
		for (int i = 0; i < _listeners.size(); i++) {
			listener = (DefaultVisualEditorListener)_listeners.elementAt(i);
			if (listener != null) {
				listener.processResize(resizedElement, flags);
			}
		}
	}

	public void fireBorderPaneMove(Element oldParent, Vector sourceComps, Element newParent, Vector targetComps) {
		DefaultVisualEditorListener listener = null;
		for (int i = 0; i < _listeners.size(); i++) {
			listener = (DefaultVisualEditorListener)_listeners.elementAt(i);
			if (listener != null) {
				listener.processBorderPaneMove(oldParent, sourceComps, newParent, targetComps);
			}
		}
	}
	
	public void fireMove(Element oldParent, Vector sourceComps, Element newParent, Vector targetComps) {
		DefaultVisualEditorListener listener = null;
		for (int i = 0; i < _listeners.size(); i++) {
			listener = (DefaultVisualEditorListener)_listeners.elementAt(i);
			if (listener != null) {
				listener.processMove(oldParent, sourceComps, newParent, targetComps);
			}
		}
	}

	public void fireIndexMove(int index, Element oldParent, Vector sourceComps, Element newParent, Vector targetComps) {
		DefaultVisualEditorListener listener = null;
		for (int i = 0; i < _listeners.size(); i++) {
			listener = (DefaultVisualEditorListener)_listeners.elementAt(i);
			if (listener != null) {
				listener.processIndexMove(index, oldParent, sourceComps, newParent, targetComps);
			}
		}
	}	
	
	public void fireOnContextMenu(Vector currentSelection, Point mousePressed) {
		DefaultVisualEditorListener listener = null;
		for (int i = 0; i < _listeners.size(); i++) {
			listener = (DefaultVisualEditorListener)_listeners.elementAt(i);
			if (listener != null) {
				listener.processOnContextMenu(currentSelection, mousePressed);
			}
		}
	}
	/**
	 * True only when snapping is enabled and the grid is shown. Showing the grid alone does not
	 * paint it.
	 */
	protected boolean isGridPainted() {
		if (_snapToGridSettings.isSnapToGridEnabled() && _snapToGridSettings.isGridShowing()) {
			return true;
		}
		return false;
	}
	/**
	 * The per-panel check RuntimeVisualEditor uses to decide painting and event routing.
	 */
	protected boolean allowsVisualEditing(NPanel panel) {
		return panel.allowsVisualEditing();
	}
}
