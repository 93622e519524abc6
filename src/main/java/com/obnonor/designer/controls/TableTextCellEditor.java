package com.obnonor.designer.controls;

import org.eclipse.jface.viewers.TableViewer;

/**
 * A text cell editor of a table column that takes content assist: JDT's TableTextCellEditor, which
 * does the work.
 */
public class TableTextCellEditor extends org.eclipse.jdt.internal.ui.dialogs.TableTextCellEditor {
	/**
	 * The column is the index of the table column whose cells this editor edits.
	 */
	public TableTextCellEditor(TableViewer tableViewer, int column) {
		super(tableViewer, column);
	}
}
