/*
 * Runs an in-place text edit over a single component. inPlaceEditStart finds the element's peer
 * component, asks the action manager for a ComponentAction and the view-object manager for a
 * shared text editor, lets the action back up the component into the panel and editor, and focuses
 * the editor. inPlaceEditFinish routes key and mouse input to inPlaceFinish, which has the same
 * action restore the component and sends the resulting text for the modified attribute to the
 * state manager. The isFinish flag carries the edit state between these calls, and init and
 * setStateManager must run before any edit starts.
 */
package com.obnonor.plugin.visualeditor.inplaceeditor;

import com.obnonor.client.tags.AbstractTagImpl;
import com.obnonor.plugin.visualeditor.inplaceeditor.action.ComponentAction;
import com.obnonor.plugin.visualeditor.inplaceeditor.action.InplaceActionManager;
import com.obnonor.plugin.visualeditor.inplaceeditor.action.InplaceActionManagerImpl;
import com.obnonor.plugin.visualeditor.state.NoSelectState;
import com.obnonor.plugin.visualeditor.statemanager.StateManager;
import com.obnonor.xml.Element;

import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.text.JTextComponent;

public class InPlaceEditorManagerImpl implements InPlaceEditorManager
{
	private String text = null;
	private StateManager stateManager;
	private JPanel panel = null;
	private Component oldComponent = null;
	private String modifyAttributeName = null;
	private JTextComponent inplaceObject = null;
	private Element elements = null;
	private InplaceViewObjectManager inplaceObjects = null;
	private InplaceActionManager inplaceActionManager = null;
	private boolean isInitialized = false;
	/**
	 * isFinish starts true, so finishing or querying before any edit has started does nothing and
	 * reports that no edit is in progress.
	 */
	private boolean isFinish = true;
	private Component mouseComponent = null;
	/**
	 * Name of the action used at start, kept so inPlaceFinish can look up the same action without
	 * needing the component.
	 */
	private String actionName = "";

	public void inPlaceEditStart(Element elements)
	{
		this.elements = elements;
		AbstractTagImpl handler = stateManager.getBridgeForElement(this.elements);
		Element element = handler.getElement();
		
		// Don't do inplace editing on unknown components
		if (element.getAttribute("unknowComponent") != null)
			return;

		Component component = null;
		if (handler != null)
		    component = (Component)handler.getPeer();
	    
		ComponentAction componentAction = inplaceActionManager.getComponentAction(component);
		// A component with no registered action ends the call with no edit in progress, before the
		// shared editor is touched.
		if (componentAction == null)
		{
			isFinish = true;
			return;
		}

		actionName = componentAction.getName();
		inplaceObject = inplaceObjects.getInplaceObject(component);
		// The shared editor is emptied before backUp, so text from an earlier edit does not carry
		// into this one.
		clear();
		componentAction.setComponent(component);
		modifyAttributeName = componentAction.getModifyAttribute();
		
		componentAction.backUp(component, panel, inplaceObject);
		oldComponent = component;
		// The text read here, after backUp, is what a cancelled edit reports back; a null from the
		// editor becomes an empty string.
		text = inplaceObject.getText();
		if (text == null)
			text = "";
		inplaceObject.selectAll();
		inplaceObject.requestFocus();
		isFinish = false;
	}

	public void inPlaceEditFinish(InputEvent event) throws Exception
	{
		if (event instanceof MouseEvent)
			inPlaceFinishByMouse((MouseEvent) event);
		else if (event instanceof KeyEvent)
			inPlaceFinishByKey((KeyEvent) event);
	}
    
	private void inPlaceFinishByKey(KeyEvent e) throws Exception
    {
		int id = e.getID();
        switch (id)
        {
            case KeyEvent.KEY_PRESSED:
            {
                int keyCode = e.getKeyCode();
                // Escape cancels and Enter commits; any other pressed key leaves the edit open.
                if (keyCode == KeyEvent.VK_ESCAPE)
                    inPlaceFinish(true);
                else if (keyCode == KeyEvent.VK_ENTER || keyCode == 13) // 13: carriage return
                    inPlaceFinish(false);
                break;
            }
            // Other kinds of key event throw only while an edit is open; once the edit has
            // finished they are ignored.
            default : 
            	if(!isFinish)
            		throw new Exception("current state not accept mouseEvent");
            	break;
        }   
    }

	private void inPlaceFinishByMouse(MouseEvent event) throws Exception
    {
        switch (event.getID())
        {
            case MouseEvent.MOUSE_CLICKED:
				// Only a click made while the state manager is in NoSelectState commits the edit;
				// other mouse events leave it open.
				if (stateManager.getCurrentState() instanceof NoSelectState)
					inPlaceFinish(false);
				break;
            default :
            	break;
        }   
    }



	public void inPlaceFinish(boolean Cancel)
	{
	    // Without this guard a second finish, such as a key commit followed by a click, would
	    // restore the component and report the attribute a second time.
	    if (isFinish)
	        return;
		ComponentAction componentAction = inplaceActionManager.getComponentAction(actionName);	    
	    componentAction.restore(oldComponent, panel, inplaceObject);
	    isFinish = true;
	    Vector changedElements = new Vector();
	    changedElements.add(elements);
	    String inputText = inplaceObject.getText();
	    // Even on cancel the attribute change is still sent, but it carries the text captured at
	    // start instead of the typed text.
	    if (!Cancel)
	    {
	        text = inputText;
	    }
		stateManager.getBasePanel().getParent().getParent().getParent().requestFocus();
		stateManager.processInplaceChangedAttribute(changedElements,modifyAttributeName, text);
	}

	public void init()
	{
	    // Repeated calls keep the same panel and managers, so the editors handed out stay the same
	    // instances across edits.
	    if (!isInitialized)
        {
            panel = new JPanel();
            isInitialized = true;
            text = "";
            panel.setLayout(new GridLayout(1, 0));
            inplaceObjects = new InplaceViewObjectManagerImpl();
            inplaceObjects.init();
            inplaceActionManager = new InplaceActionManagerImpl();
            inplaceActionManager.init();
        }
	}
	
	private void clear()
	{
		panel.setVisible(false);
		inplaceObject.setVisible(false);
		inplaceObject.setText("");
		text = "";
		modifyAttributeName = "";
	}
     
	public void setStateManager(StateManager stateManager)
	{
		this.stateManager = stateManager;
	}

	public boolean isInplaceEditState()
	{
		return !isFinish;
	}

}
