package com.obnonor.designer.properties;

import org.eclipse.jface.viewers.CellEditor;

/**
 * This interface can be used to be notified for all activated or deactivated
 * cell editors.
 */
public interface ICellEditorActivationListener {

	/**
	 * Notifies that the given cell editor has been activated.
	 * @param cellEditor this <code>cellEditor</code> can be of any type and may be null
	 */
	void cellEditorActivated(CellEditor cellEditor);

	/**
	 * Notifies that the given cell editor has been deactivated.
	 * @param cellEditor this <code>cellEditor</code> can be of any type and may be null
	 */
	void cellEditorDeactivated(CellEditor cellEditor);

}
