/*
 * Declares the contract for in-place text editing of one element: set a state manager and call
 * init first, start an edit on an element, then end it through an input event or an explicit
 * cancel or commit.
 */
package com.obnonor.plugin.visualeditor.inplaceeditor;

import com.obnonor.plugin.visualeditor.statemanager.StateManager;
import com.obnonor.xml.Element;

import java.awt.event.InputEvent;

public interface InPlaceEditorManager
{
	public static final String TYPE_FIELD_TEXT = "fieldtext";
	public static final String TYPE_FIELD_AREA = "areatext";

	public void init();
	public void setStateManager(StateManager stateManager);
	public void inPlaceEditStart(Element elements);
	public boolean isInplaceEditState();
	public void inPlaceEditFinish(InputEvent evt) throws Exception;
	public void inPlaceFinish(boolean Cancel);
}
