package com.obnonor.plugin.visualeditor.focus;

import com.obnonor.plugin.visualeditor.DefaultVisualEditor;

import java.awt.event.MouseEvent;

/**
 * This manager handles mouse events for the DefaultVisualEditor
 * panel and notifies the visual editor when its client panel
 * gains focus.
 */
public class VisualEditorFocusManager implements IFocusManager
{
	/**
	 * Target of focus notifications; the constructor does not check it for null.
	 */
	private DefaultVisualEditor visualEditor = null;
	
	public VisualEditorFocusManager(DefaultVisualEditor visualEditor)
	{
		this.visualEditor = visualEditor;
	}
	
	/**
	 * Processes the mouse events
	 * @param mouseEvent the Mouse Event to process
	 */	
	public void processMouseEvent(MouseEvent mouseEvent)
	{		
		// Only mouse presses are handled; every other mouse event id is ignored.
		switch (mouseEvent.getID())
		{
		case MouseEvent.MOUSE_PRESSED:
			mousePressed(mouseEvent);
			break;
		}	
	}
	
	/**
	 * Whenever the mouse is pressed the visual editor fires a focus gained event
	 * @param mouseEvent the Mouse Event to process
	 */
	public void mousePressed(MouseEvent mouseEvent)
	{
		// Tell the VisualEditor to Fire a Focus Gained Event
		visualEditor.fireFocusGained();
	}
}
