/*
 * Property descriptor whose dialog step delegates to the active visual editor's editText. Its
 * result becomes the new value, or null when no visual editor is active.
 */
package com.obnonor.designer.properties;

import com.obnonor.designer.utils.DesignerIDEHelper;
import com.obnonor.designer.views.ObnonorVisualEditor;

public class TextAttributePropertyDescriptor extends ButtonPropertyDescriptor {
	public TextAttributePropertyDescriptor(Object id, String name) {
		super(id, name);
	}
	protected Object openDialogBox(String value) {

		ObnonorVisualEditor nwEditor = DesignerIDEHelper.getActiveObnonorVisualEditor();
		if(nwEditor != null) {
			return nwEditor.editText();
		}
		else {
			return null;
		}
	}
}
