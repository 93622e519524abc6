package com.obnonor.plugin.visualeditor.focus;

import java.awt.event.MouseEvent;

/**
 * This implementing classes of this interface will be responsible
 * for managing the focus events in the Obnonor Visual Editor.
 * It will be responsible for reacting to MouseEvents.
 */
public interface IFocusManager
{
	/**
	 * Processes the mouse events
	 * @param mouseEvent the mouse event to process
	 */	
	public void processMouseEvent(MouseEvent mouseEvent);
}
