/*
 * Describes a property chosen from a fixed list of strings, edited with a TextComboCellEditor
 * built from that list and the same validator.
 */
package com.obnonor.designer.properties;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.views.properties.PropertyDescriptor;

public class EditableComboBoxPropertyDescriptor extends PropertyDescriptor{

	private String[] _values;
	private boolean _editable = false;
	public EditableComboBoxPropertyDescriptor(Object id, String displayName, String[] values) {
		super(id, displayName);
		_values = values;
	}

	public CellEditor createPropertyEditor(Composite parent) {
		int style = 1;
		// The editable flag is read only here, at creation time, so setEditable affects only
		// editors created afterwards; it defaults to false, giving read-only combos.
		if (!_editable) style = style | SWT.READ_ONLY;
		CellEditor editor = new TextComboCellEditor(parent, _values, style);
		if (getValidator() != null)
			editor.setValidator(getValidator());
		return editor;
	}

	public boolean isEditable() {
		return _editable;
	}
	/**
	 * @param editable The editable to set.
	 */
	public void setEditable(boolean editable) {
		_editable = editable;
	}

}
