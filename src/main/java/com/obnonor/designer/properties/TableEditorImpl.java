package com.obnonor.designer.properties;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ICellEditorListener;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Item;

/**
 * Cell editing of a table viewer: a mouse down on a cell of the selected row opens the cell editor
 * that getCellEditor gives for that row and column, its value is read from and written back
 * through the cell modifier, under the column property of the column.
 */
abstract class TableEditorImpl {

	private CellEditor cellEditor;

	private ICellModifier cellModifier;

	private String[] columnProperties;

	private Item tableItem;

	private int columnNumber;

	private ICellEditorListener cellEditorListener;

	private FocusListener focusListener;

	private MouseListener mouseListener;

	private int doubleClickExpirationTime;

	/**
	 * @param viewer the viewer whose cells are edited
	 */
	TableEditorImpl(Viewer viewer) {
		cellEditorListener = new ICellEditorListener() {
			public void editorValueChanged(boolean oldValidState, boolean newValidState) {
			}

			public void cancelEditor() {
				TableEditorImpl.this.cancelEditing();
			}

			public void applyEditorValue() {
				TableEditorImpl.this.applyEditorValue();
			}
		};
	}

	/**
	 * Returns the cell editor for the given row and column, or null when the cell is not editable.
	 */
	protected abstract CellEditor getCellEditor(Item item, int columnNumber);

	private void activateCellEditor() {
		if (cellModifier == null || columnProperties == null || columnNumber >= columnProperties.length) {
			return;
		}
		cellEditor = getCellEditor(tableItem, columnNumber);
		if (cellEditor == null) {
			return;
		}
		Object element = tableItem.getData();
		String property = columnProperties[columnNumber];
		cellEditor.setValue(cellModifier.getValue(element, property));
		cellEditor.activate();
		final Control control = cellEditor.getControl();
		if (control == null) {
			return;
		}
		setLayoutData(cellEditor.getLayoutData());
		setEditor(control, tableItem, columnNumber);
		cellEditor.setFocus();
		if (focusListener == null) {
			focusListener = new FocusAdapter() {
				public void focusLost(FocusEvent e) {
					applyEditorValue();
				}
			};
		}
		control.addFocusListener(focusListener);
		mouseListener = new MouseAdapter() {
			public void mouseDown(MouseEvent e) {
				// a second click within the double click time ends the edit
				if (e.time <= doubleClickExpirationTime) {
					control.removeMouseListener(mouseListener);
					cancelEditing();
					handleDoubleClickEvent();
				} else if (mouseListener != null) {
					control.removeMouseListener(mouseListener);
				}
			}
		};
		control.addMouseListener(mouseListener);
		cellEditor.addListener(cellEditorListener);
	}

	/**
	 * Activates the cell editor of the column under the mouse, when the click is on the selected row.
	 */
	private void activateCellEditor(MouseEvent event) {
		if (tableItem == null || tableItem.isDisposed()) {
			return;
		}
		int columnToEdit;
		int columns = getColumnCount();
		if (columns == 0) {
			// If no TableColumn, Table acts as if it has a single column
			columnToEdit = 0;
		} else {
			columnToEdit = -1;
			for (int i = 0; i < columns; i++) {
				Rectangle bounds = getBounds(tableItem, i);
				if (bounds.contains(event.x, event.y)) {
					columnToEdit = i;
					break;
				}
			}
			if (columnToEdit == -1) {
				return;
			}
		}
		columnNumber = columnToEdit;
		activateCellEditor();
	}

	/**
	 * Writes the value of the open cell editor through the cell modifier and closes the editor.
	 */
	public void applyEditorValue() {
		CellEditor c = cellEditor;
		if (c != null) {
			// null the field first: modify may re-enter through a focus change
			cellEditor = null;
			Item t = tableItem;
			if (t != null && !t.isDisposed()) {
				saveEditorValue(c, t);
			}
			setEditor(null, null, 0);
			c.removeListener(cellEditorListener);
			Control control = c.getControl();
			if (control != null && !control.isDisposed()) {
				if (mouseListener != null) {
					control.removeMouseListener(mouseListener);
				}
				if (focusListener != null) {
					control.removeFocusListener(focusListener);
				}
			}
			c.deactivate();
		}
	}

	/**
	 * Closes the open cell editor without writing its value.
	 */
	public void cancelEditing() {
		if (cellEditor != null) {
			setEditor(null, null, 0);
			cellEditor.removeListener(cellEditorListener);
			CellEditor oldEditor = cellEditor;
			cellEditor = null;
			Control control = oldEditor.getControl();
			if (control != null && !control.isDisposed()) {
				if (mouseListener != null) {
					control.removeMouseListener(mouseListener);
				}
				if (focusListener != null) {
					control.removeFocusListener(focusListener);
				}
			}
			oldEditor.deactivate();
		}
	}

	/**
	 * Opens the cell editor of the given row (an Item) and column.
	 */
	public void editElement(Object element, int column) {
		if (cellEditor != null) {
			applyEditorValue();
		}
		if (element instanceof Item) {
			tableItem = (Item) element;
			columnNumber = column;
			showSelection();
			activateCellEditor();
		}
	}

	public ICellModifier getCellModifier() {
		return cellModifier;
	}

	/**
	 * A mouse down on the single selected row opens the editor of the clicked column; a double
	 * click ends any edit.
	 */
	public void handleMouseDown(MouseEvent event) {
		if (event.button != 1) {
			return;
		}
		if (cellEditor != null) {
			applyEditorValue();
		}
		// a double click shall not open the editor a second time
		doubleClickExpirationTime = event.time + Display.getCurrent().getDoubleClickTime();

		Item[] items = getSelection();
		// Do not edit if more than one row is selected.
		if (items.length != 1) {
			tableItem = null;
			return;
		}
		tableItem = items[0];
		activateCellEditor(event);
	}

	private void saveEditorValue(CellEditor cellEditor, Item tableItem) {
		if (cellModifier != null) {
			if (!cellEditor.isValueValid()) {
				return;
			}
			String property = null;
			if (columnProperties != null && columnNumber < columnProperties.length) {
				property = columnProperties[columnNumber];
			}
			cellModifier.modify(tableItem, property, cellEditor.getValue());
		}
	}

	public void setCellModifier(ICellModifier modifier) {
		cellModifier = modifier;
	}

	public void setColumnProperties(String[] columnProperties) {
		this.columnProperties = columnProperties;
	}

	abstract Rectangle getBounds(Item item, int column);

	abstract int getColumnCount();

	abstract Item[] getSelection();

	abstract void setEditor(Control w, Item item, int fColumnNumber);

	abstract void setSelection(StructuredSelection selection, boolean b);

	abstract void showSelection();

	abstract void setLayoutData(CellEditor.LayoutData layoutData);

	abstract void handleDoubleClickEvent();
}
