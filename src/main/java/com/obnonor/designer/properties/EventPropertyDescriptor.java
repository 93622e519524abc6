package com.obnonor.designer.properties;

import com.obnonor.designer.utils.DesignerIDEHelper;
import com.obnonor.designer.views.ObnonorVisualEditor;

/**
 * The id must be a ObnonorPropertyObject. The button opens the event wizard of the active visual
 * editor.
 */
public class EventPropertyDescriptor extends ButtonPropertyDescriptor {

	private ObnonorPropertyObject _obnonorPropertyObject = null;
	public EventPropertyDescriptor(Object id, String displayName) {
		super(id, displayName);
		_obnonorPropertyObject = (ObnonorPropertyObject)id;
	}
	protected Object openDialogBox(String value) {
	  	ObnonorVisualEditor editor = DesignerIDEHelper.getActiveObnonorVisualEditor();
	  	if (editor != null) editor.eventWizard(_obnonorPropertyObject._element, getDisplayName(), value);
		// Always returns null, so the cell value is left unchanged by the button itself.
		return null;
	}
}
