/*
 * Supplies a ButtonCellEditor whose button calls back into openDialogBox with the cell's current
 * text; subclasses override that hook to open their own dialog.
 */
package com.obnonor.designer.properties;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.views.properties.PropertyDescriptor;

public class ButtonPropertyDescriptor extends PropertyDescriptor {

	public ButtonPropertyDescriptor(Object id, String displayName) {
		super(id, displayName);
	}

	public CellEditor createPropertyEditor(Composite parent) {
		ButtonCellEditor editor = new ButtonCellEditor(parent);
		editor.setButtonPropertyDescriptor(this);
		if (getValidator() != null)
			editor.setValidator(getValidator());
		return editor;
	}

	/**
	 * The base hook returns null; subclasses return the new value.
	 */
	protected Object openDialogBox(String value) {
		return null;
	}
}
