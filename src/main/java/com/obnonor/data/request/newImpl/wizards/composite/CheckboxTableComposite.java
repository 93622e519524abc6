/*
 * Builds an SWT composite with a checkbox table that can be edited in place, Select All and
 * Deselect All buttons below it, and a column of Up, Down, Add and Remove buttons beside it. A
 * mouse click finds the row and column under the pointer and places a text cell editor over that
 * cell through one shared TableEditor. Modify listeners copy each keystroke into the selected row,
 * and traverse listeners move the editor between name column 0 and value column 1. A row is moved
 * by inserting a copy at its new position and disposing the original. updatePropertyButtons
 * recomputes button state after clicks, removals and moves, and it must run after
 * setShowAddRemoveButton before Add and Remove can appear.
 */
package com.obnonor.data.request.newImpl.wizards.composite;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class CheckboxTableComposite extends Composite {

	private CheckboxTableViewer checkboxTableViewer;
	private Button moveUpButton;
	private Button moveDownButton;
	private Table table;
	private TableEditor tableEditor;
	private Button addButton;
	private Button removeButton;
	private TextCellEditor nameCellEditor;
	private TextCellEditor valueCellEditor;
	private TableColumn[] columns;
	/**
	 * Both flags start false, so the constructor always hides Add and Remove. They also decide
	 * whether column 0 can be edited and where keyboard traversal goes.
	 */
	private boolean showAddButton = false;
	private boolean showRemoveButton = false;

	public CheckboxTableComposite(Composite parent, int style, String[] columnNames) {
		super(parent, style);

		GridLayout tableGridLayout = new GridLayout(2, false);
		tableGridLayout.marginHeight = 0;
		tableGridLayout.marginWidth = 0;
		setLayout(tableGridLayout);
		setLayoutData(new GridData(GridData.FILL_BOTH));

		Composite tableComposite = new Composite(this, SWT.NONE);
		GridLayout tableCompositeGridlayout = new GridLayout();
		tableCompositeGridlayout.marginHeight = 0;
		tableCompositeGridlayout.marginWidth = 0;
		tableComposite.setLayout(tableCompositeGridlayout);
		tableComposite.setLayoutData(new GridData(GridData.FILL_BOTH));

		checkboxTableViewer = CheckboxTableViewer.newCheckList(tableComposite, SWT.BORDER);
		checkboxTableViewer.setLabelProvider(new CheckTableLabelProvider());
		table = (Table)checkboxTableViewer.getControl();
		table.setLayoutData(new GridData(GridData.FILL_BOTH));
		table.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				updatePropertyButtons();
			}
		});

		table.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent event) {
				// Row and column are found by hit-testing the pointer coordinates, and the hit row
				// is forced to be the only selection before an editor is placed.
				TableItem item = getSelectedTableItem(event.y);
				if(item != null) {				
					table.setSelection(new TableItem[] {item});
					int columnIndex = getSelectedColumn(event.x);

					// The name column is editable only when add/remove is shown. Other columns
					// always get the shared value editor.
					if(columnIndex == 0) {
						if(showAddButton) {
							addCellEditor(item, nameCellEditor, columnIndex);
						}						
					}
					else {
						addCellEditor(item, createValueCellEditor(), columnIndex);
					}
				}
				else {
					// A click below the last row clears the selection, so the
					// updatePropertyButtons call below turns off move and remove.
					table.setSelection(-1);
				}
				updatePropertyButtons();
			}

			private TableItem getSelectedTableItem(int y) {
				for(TableItem item : table.getItems()) { 
					// Only the bounds of column 0 are tested, which is enough to get the row's
					// vertical extent. Both edges are inclusive, so a y on the line shared by two
					// rows matches the upper row first.
					Rectangle bounds = item.getBounds(0);
					if(y >= bounds.y && y <= bounds.y + bounds.height) {
						return item; 
					}
				}
				// haven't hit a cell that represents a TableItem
				return null;
			}

			private int getSelectedColumn(int mouseX) {
				// Column edges are summed from left to right. With two 100-pixel columns, x = 150
				// passes the first edge at 100 and returns 1 at the second edge, 200. A table with
				// no columns also returns 0.
				int endOfColumn = 0;
				TableColumn[] columns = table.getColumns();
				for(int i = 0; i < columns.length; i++) { 
					endOfColumn += columns[i].getWidth();
					if(mouseX <= endOfColumn) {
						return i;
					}
				}
				// clicked beyond the last column
				return 0;
			}
		});

		// With null or empty names the table gets no TableColumn and no header, and columns stays
		// null.
		if(columnNames != null && columnNames.length > 0) {
			columns = new TableColumn[columnNames.length];
			for(int i = 0; i < columnNames.length; i++) {
				TableColumn column = new TableColumn(table, SWT.NONE);
				column.setText(columnNames[i]);
				column.setWidth(100);
				table.setHeaderVisible(true);
				table.setLinesVisible(true);
				columns[i] = column;
			}
		}

		// This must run after the columns are built, because it only installs the name editor's
		// traverse listener when the columns array is filled.
		createCellEditors();
		// One TableEditor serves both cell editors, and each setEditor call moves whichever
		// control it is given onto the new cell.
		tableEditor = new TableEditor(table);

		Composite buttonComposite = new Composite(tableComposite, SWT.NONE);
		buttonComposite.setLayout(new FillLayout());
		Button selectAllButton = new Button(buttonComposite, SWT.NONE);
		selectAllButton.setText("Select All");
		selectAllButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				checkboxTableViewer.setAllChecked(true);
			}    			
		});
		Button deselectAllButton = new Button(buttonComposite, SWT.NONE);
		deselectAllButton.setText("Deselect All");
		deselectAllButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				checkboxTableViewer.setAllChecked(false);
			}    			
		});

		Composite rightComposite = new Composite(this, SWT.NONE);
		GridLayout rightCompositeGridLayout = new GridLayout();
		rightCompositeGridLayout.marginHeight = 0;
		rightCompositeGridLayout.marginWidth = 0;
		rightComposite.setLayout(rightCompositeGridLayout);
		rightComposite.setLayoutData(new GridData(GridData.FILL_VERTICAL));    		

		moveUpButton = new Button(rightComposite, SWT.NONE);
		moveUpButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		moveUpButton.setText("Up");
		moveUpButton.setEnabled(false);
		moveUpButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				moveUp();
			}
		});
		
		moveDownButton = new Button(rightComposite, SWT.NONE);
		moveDownButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		moveDownButton.setText("Down");
		moveDownButton.setEnabled(false);
		moveDownButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				moveDown();
			}
		});                

		addButton = new Button(rightComposite, SWT.NONE);
		addButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		addButton.setText("Add");
		addButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				add();
			}
		});
		// The flag is always false at this point, because it can only change after construction;
		// updatePropertyButtons applies it again later.
		addButton.setVisible(showAddButton);

		removeButton = new Button(rightComposite, SWT.NONE);
		removeButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		removeButton.setText("Remove");
		removeButton.setEnabled(false);
		removeButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				remove();
			}
		});
		removeButton.setVisible(showRemoveButton);
	}

	/**
	 * Hook for subclasses; does nothing by default.
	 */
	public void buttonSelected(int type) {
	}

	public CheckboxTableViewer getCheckboxTableViewer() {
		return checkboxTableViewer;
	}

	private void createCellEditors() {
		// The name editor is created here and always exists, while the value editor is built on
		// first use.
		nameCellEditor = new TextCellEditor(table, SWT.SINGLE);
		((Text)nameCellEditor.getControl()).addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent event) {
				TableItem[] items = table.getSelection();
				String name = ((Text)nameCellEditor.getControl()).getText();
				// Text is written on every keystroke, so the cell changes before editing ends.
				// When zero rows or several rows are selected, the typing is not stored in the
				// table.
				if(items.length == 1) {
					items[0].setText(0, name);					
				}
			}
		});

		if(columns != null && columns.length > 0) {
			((Text)nameCellEditor.getControl()).addTraverseListener(new TraverseListener() {
				public void keyTraversed(TraverseEvent event) {
					TableItem[] items = table.getSelection();
					if(items.length == 1) {
						// The comparison is exact, so Shift held with another modifier counts as a
						// plain traversal. Shift moves to the value column of the row above and
						// does nothing on the first row; otherwise the value column of the same
						// row is edited.
						if(event.stateMask == SWT.SHIFT) {
							int index = table.getSelectionIndex();
							if(index > 0) {
								TableItem previousItem = table.getItem(index - 1);
								table.setSelection(previousItem);
								addCellEditor(previousItem, createValueCellEditor(), 1);    						
							}
						}
						else {
							addCellEditor(items[0], createValueCellEditor(), 1);
						}
					}
				}    			
			});			
		}
	}

	/**
	 * The editor is created on the first call and reused afterwards. Its edits write into column 1
	 * of the single selected row.
	 */
	private TextCellEditor createValueCellEditor() {		
		if(valueCellEditor != null) {
			return valueCellEditor;
		}
		valueCellEditor = new TextCellEditor(table, SWT.SINGLE);
		((Text)valueCellEditor.getControl()).addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent event) {
				TableItem[] items = table.getSelection();
				String value = ((Text)valueCellEditor.getControl()).getText();
				if(items.length == 1) {
					items[0].setText(1, value);
				}
			}
		});

		((Text)valueCellEditor.getControl()).addTraverseListener(new TraverseListener() {
			public void keyTraversed(TraverseEvent event) {
				TableItem[] items = table.getSelection();
				if(items.length == 1) {
					int index = table.getSelectionIndex();
					// When names are editable, traversal alternates between the columns. Shift
					// goes back to column 0 of the same row, and a plain traversal goes to column
					// 0 of the next row, stopping at the last row.
					if(showAddButton) {
						if(event.stateMask == SWT.SHIFT) {
							if(index >= 0) {
								addCellEditor(items[0], nameCellEditor, 0);
							}
						}
						else {
							if(index < table.getItemCount() - 1) {
								TableItem next = table.getItem(index + 1);
								table.setSelection(next);		
								addCellEditor(next, nameCellEditor, 0);
							}
						}						
					}
					else {
						// When names are not editable, traversal moves up or down the value column
						// and stays put at the first or last row.
						if(event.stateMask == SWT.SHIFT) {
							if(index > 0) {
								TableItem previousItem = table.getItem(index - 1);
								table.setSelection(previousItem);
								addCellEditor(previousItem, createValueCellEditor(), 1); 
							}
						}
						else {
							if(index < table.getItemCount() - 1) {
								TableItem next = table.getItem(index + 1);
								table.setSelection(next);		
								addCellEditor(next, createValueCellEditor(), 1);
							}
						}
					}
				}
			}
		});

		return valueCellEditor;    	
	}

	private void addCellEditor(TableItem item, CellEditor cellEditor, int column) {
		// Layout hints are copied from the cell editor into the shared TableEditor before the
		// control is placed, and the current cell text is loaded as the starting value.
		cellEditor.activate();
		Control control = cellEditor.getControl();
		CellEditor.LayoutData data = cellEditor.getLayoutData();
		tableEditor.horizontalAlignment = data.horizontalAlignment;
		tableEditor.grabHorizontal = data.grabHorizontal;
		tableEditor.minimumWidth = data.minimumWidth;
		cellEditor.setValue(item.getText(column));
		tableEditor.setEditor(control, item, column);
		// After focus, the whole existing text is selected, for example characters 0 to 3 of
		// "abc", so typing replaces it. The cast holds because both editors here are
		// TextCellEditor instances.
		cellEditor.setFocus();
		((Text)cellEditor.getControl()).setSelection(0, item.getText(column).length());   	
	}

	private void add() {
		TableItem item = new TableItem(table, SWT.NONE);
		item.setText("");
		// New rows start empty and checked and go straight into name editing, which relies on
		// nameCellEditor having been built in the constructor.
		item.setChecked(true);
		
		table.setSelection(item);
		addCellEditor(item, nameCellEditor, 0);
	}

	public void updatePropertyButtons() {
		// Every button is disabled first and only enabled again when exactly one row is selected.
		moveDownButton.setEnabled(false);
		moveUpButton.setEnabled(false);
		removeButton.setEnabled(false);

		if(table.getItemCount() > 0 && table.getSelectionCount() == 1) {
			int index = table.getSelectionIndex();

			// enable the remove button if there are items
			// left to remove and one is selected
			removeButton.setEnabled(true);

			// enable the move up button if the table does not
			// have the first selected
			if(index - 1 >= 0) {
				moveUpButton.setEnabled(true);
			}

			// enable the move down button if the table does not
			// have the last selected
			if(index + 1 < table.getItemCount()) {
				moveDownButton.setEnabled(true);
			}
		}

		// Visibility follows the flags here, and this is how a call to setShowAddRemoveButton
		// takes effect.
		addButton.setVisible(showAddButton);
		removeButton.setVisible(showRemoveButton);
	}

	private void remove() {
		int index = table.getSelectionIndex();
		if(index >= 0) {
			table.remove(index);
		}
		// After the removal, the same index points at the row that moved up, or past the end if
		// the last row was removed. For example, with three rows and index 2 removed, 2 is not
		// below the new count of 2, so row 1 is selected.
		try {
			if(index < table.getItemCount()) {
				table.select(index);
			}
			else if(index > 0) {
				table.select(--index);
			}
		}
		catch(IllegalArgumentException ee) {
			// do nothing
		}
		updatePropertyButtons();
	}

	private void moveUp() {
		int index = table.getSelectionIndex();
		TableItem oldItem = table.getItem(index);
		TableItem newItem = null;

		// create the new table item
		if(index == 0) {
			index = table.getItemCount();
			newItem = new TableItem(table, SWT.NONE);
		}
		else {
			newItem = new TableItem(table, SWT.NONE, --index);
		}
		// copy the old item and dispose it
		newItem.setText(oldItem.getText());
		// The texts of the first two columns are copied, along with check state, image and data.
		newItem.setText(1, oldItem.getText(1));
		newItem.setChecked(oldItem.getChecked());
		newItem.setImage(oldItem.getImage());
		newItem.setData(oldItem.getData());
		
		table.select(index);
		// The original is disposed only after the copy exists and has been selected, which brings
		// the row count back to what it was.
		oldItem.dispose();
		updatePropertyButtons();
	}

	private void moveDown() {
		int index = table.getSelectionIndex();
		TableItem oldItem = table.getItem(index);
		TableItem newItem = null;

		// create the new table item
		if(index == table.getItemCount() - 1) {
			index = 0;
			newItem = new TableItem(table, SWT.NONE, index);
		}
		else {
			index += 2;
			newItem = new TableItem(table, SWT.NONE, index);
		}

		newItem.setText(oldItem.getText());
		newItem.setText(1, oldItem.getText(1));
		newItem.setChecked(oldItem.getChecked());
		newItem.setImage(oldItem.getImage());
		newItem.setData(oldItem.getData());

		table.select(index);
		oldItem.dispose();
		updatePropertyButtons();
	}

	private class CheckTableLabelProvider extends LabelProvider implements ITableLabelProvider {
	    public Image getColumnImage(Object element, int columnIndex) {
	    	return null;
	    }

		public String getColumnText(Object element, int columnIndex) {
			// A plain string fills only the first column and the other columns get an empty
			// string. Any other element type gets null.
			if(element instanceof String) {
				return columnIndex == 0 ? (String)element : "";
			}
			return null;
		}
	}

	/**
	 * Sets both flags together. Nothing changes on screen until updatePropertyButtons runs, and
	 * the flags also change how mouse clicks and traversal edit cells.
	 */
	public void setShowAddRemoveButton(boolean showAddRemoveButton) {
		this.showAddButton = showAddRemoveButton;
		this.showRemoveButton = showAddRemoveButton;
	}
}
