/*
 * Supplies a property-sheet descriptor whose cell editor is a TextComboCellEditor that offers the
 * given values, and that editor is read-only unless editing was switched on beforehand.
 */
package com.obnonor.plugin.properties;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.views.properties.PropertyDescriptor;

public class EditableComboBoxPropertyDescriptor extends PropertyDescriptor {
	
	private String[] _values;
	private boolean _editable;

	public EditableComboBoxPropertyDescriptor(Object id, String displayName, String[] values){
		super(id, displayName);
		_values = values;
	}

	public CellEditor createPropertyEditor(Composite parent) {
		int style = 1;
		// _editable starts false, so setEditable(true) must be called before the editor is
		// created, or free text will not be accepted.
		if(!_editable) style |= SWT.READ_ONLY;
		
		CellEditor editor = new TextComboCellEditor(parent, _values,style );
		if (getValidator() != null) {
			editor.setValidator(getValidator());
		}
		return editor;		
	}
	
	public boolean isEditable() {
		return _editable;
	}
	
	public void setEditable(boolean editable) {
		_editable = editable;
	}


}
