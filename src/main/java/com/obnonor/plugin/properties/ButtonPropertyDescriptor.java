package com.obnonor.plugin.properties;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.views.properties.PropertyDescriptor;

/**
 * Property descriptor whose cell editor has a text field plus a button; subclasses override
 * openDialogBox to supply the button's dialog.
 */
public class ButtonPropertyDescriptor extends PropertyDescriptor {

	/**
	 * The constructor
	 *
	 * @param id property id
	 * @param displayName name shown for the property
	 */
	public ButtonPropertyDescriptor(Object id, String displayName)
	{
		super(id, displayName);
	}

/**
  * Creates an CellEditor including a button and text field
  * for the property of a element in the treeviewer.
  *
  * @param parent the parent control
  * @return the new cell editor
  */

public CellEditor createPropertyEditor(Composite parent) {
	ButtonCellEditor editor = new ButtonCellEditor(parent);
	// The editor calls back into this descriptor when its button is pressed.
	editor.setButtonPropertyDescriptor(this);
	if (getValidator() != null) {
		editor.setValidator(getValidator());
	}
	return editor;
}

/**
 * Open editor button was pressed ask user for a new value
 *
 * @return new value selected or null if no value was selected
 */
protected Object openDialogBox()
{
    // The base descriptor opens no dialog and reports no selected value.
    return null;
}

}
