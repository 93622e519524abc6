/*
 * Edits a caller-owned list of parameter objects in place through a three-column table viewer.
 * Columns that Visible leaves out still exist with zero width, so column indices 0, 1 and 2 always
 * match PROPERTIES and the cell editors. A cell is editable only when its column is visible and
 * Editing allows it. The buttons add, remove and reorder entries of the same list, refresh the
 * viewer, notify the listener and recompute which buttons are enabled. Cell edits go through the
 * cell modifier, which writes the trimmed text into the parameter and notifies the listener.
 */
package com.obnonor.designer.controls;

import com.obnonor.common.utils.SWTUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnPixelData;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;

/**
 * A table of parameters (IParameterObject: type, name and value) with Add, Remove, Up and Down
 * buttons, after JDT's change-signature parameter control. Which columns and buttons show is set
 * by Visible, which cells may be edited by Editing; every change goes to the
 * IParametersChangeListener.
 */
public class ChangeParametersControl extends Composite {

	/** What the control shows besides the name column. */
	public static enum Visible {
		/**
		 * SHOW_BUTTONS adds the Add, Remove, Up and Down buttons, and the name column always
		 * shows.
		 */
		SHOW_TYPE, SHOW_VALUE, SHOW_BUTTONS
	}

	/** Which cells may be edited. */
	public static enum Editing {
		/**
		 * EDIT_NAME also gates all four buttons, not only the name cells.
		 */
		EDIT_TYPE, EDIT_NAME, EDIT_VALUE
	}

	/**
	 * Column indices in the same order as PROPERTIES and the header titles, used to index fEditors
	 * and in the switches.
	 */
	protected static final int TYPE_COLUMN = 0;
	protected static final int NAME_COLUMN = 1;
	protected static final int VALUE_COLUMN = 2;
	/**
	 * Property names of the viewer's columns, which ParametersCellModifier maps back to a column
	 * by their position here.
	 */
	private static final String[] PROPERTIES = {"type", "name", "value"}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	protected final IParametersChangeListener fListener;
	protected TableViewer fTableViewer;
	/**
	 * The list given to setInput, changed in place by add, remove and move. It is null until
	 * setInput runs, which keeps Add disabled.
	 */
	protected List fParameterObjects;

	private final EnumSet<Visible> fVisible;
	/**
	 * Every cell kind is editable until setEditingMode says otherwise.
	 */
	private EnumSet<Editing> fEditing = EnumSet.allOf(Editing.class);
	private TableTextCellEditor[] fEditors;
	private Button fAddButton;
	private Button fRemoveButton;
	private Button fUpButton;
	private Button fDownButton;

	public ChangeParametersControl(Composite parent, IParametersChangeListener listener, EnumSet<Visible> flags) {
		this(parent, SWT.NONE, null, listener, flags);
	}

	public ChangeParametersControl(Composite parent, int style, String labelText, IParametersChangeListener listener, EnumSet<Visible> flags) {
		super(parent, style);
		fListener = listener;
		// A null flag set shows everything.
		fVisible = (flags != null) ? flags : EnumSet.allOf(Visible.class);

		// Two grid columns put the table and the button column side by side, and the optional
		// label spans both.
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		setLayout(layout);

		if (labelText != null) {
			Label label = new Label(this, SWT.NONE);
			label.setText(labelText);
			label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		}
		createParameterList(this);
		// Without buttons, fAddButton stays null and updateButtonsEnabledState does nothing.
		if (fVisible.contains(Visible.SHOW_BUTTONS)) {
			createButtonComposite(this);
		}
	}

	public void setInput(List parameterObjects) {
		fParameterObjects = parameterObjects;
		fTableViewer.setInput(fParameterObjects);
		// Selecting the first row gives the buttons a selection to act on, while an empty or null
		// list leaves nothing selected.
		if (fParameterObjects != null && !fParameterObjects.isEmpty()) {
			fTableViewer.setSelection(new StructuredSelection(fParameterObjects.get(0)));
		}
		updateButtonsEnabledState();
	}

	public void setEditingMode(EnumSet<Editing> editing) {
		fEditing = editing;
		updateButtonsEnabledState();
	}

	public void setColumnTitles(String nameTitle, String valueTitle) {
		// The type column's title is left as it is.
		getTable().getColumn(NAME_COLUMN).setText(nameTitle);
		getTable().getColumn(VALUE_COLUMN).setText(valueTitle);
	}

	public void editParameter(IParameterObject parameter) {
		fTableViewer.getControl().setFocus();
		fTableViewer.setSelection(new StructuredSelection(parameter), true);
		updateButtonsEnabledState();
		// Editing starts at the name column, or at the value column when names cannot be edited.
		editColumnOrNextPossible(NAME_COLUMN);
	}

	protected Table getTable() {
		return fTableViewer.getTable();
	}

	protected TableTextCellEditor getTypeEditor() {
		return fEditors[TYPE_COLUMN];
	}

	protected TableTextCellEditor getNameEditor() {
		return fEditors[NAME_COLUMN];
	}

	protected TableTextCellEditor getValueEditor() {
		return fEditors[VALUE_COLUMN];
	}

	private void createParameterList(Composite parent) {
		TableLayoutComposite layouter = new TableLayoutComposite(parent, SWT.NONE);
		addColumnLayoutData(layouter);
		final Table table = new Table(layouter, SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		GridData gd = new GridData(GridData.FILL_BOTH);
		// Sized to show six rows.
		gd.heightHint = SWTUtil.getTableHeightHint(table, 6);
		layouter.setLayoutData(gd);
		String[] titles = {"Type", "Name", "Value"};
		for (int i = 0; i < titles.length; i++) {
			TableColumn column = new TableColumn(table, SWT.NONE, i);
			column.setText(titles[i]);
			// Hidden columns are created too but cannot be resized, so the zero width set by
			// addColumnLayoutData stays.
			column.setResizable(isColumnVisible(i));
		}

		fTableViewer = new TableViewer(table);
		fTableViewer.setUseHashlookup(true);
		fTableViewer.setContentProvider(new ArrayContentProvider());
		fTableViewer.setLabelProvider(new ParameterObjectLabelProvider());
		fTableViewer.addSelectionChangedListener(event -> updateButtonsEnabledState());
		table.addTraverseListener(e -> {
			// Return with no modifier keys opens the first editable cell of the selected row.
			// Setting TRAVERSE_NONE stops the key from doing its default traversal, such as
			// pressing a dialog's default button.
			if (e.detail == SWT.TRAVERSE_RETURN && e.stateMask == SWT.NONE) {
				editColumnOrNextPossible(0);
				e.detail = SWT.TRAVERSE_NONE;
			}
		});
		addCellEditors();
	}

	private void addColumnLayoutData(TableLayoutComposite layouter) {
		for (int i = 0; i < PROPERTIES.length; i++) {
			if (isColumnVisible(i)) {
				// Visible columns each get weight 33 and so share the width equally: two visible
				// columns take half each, three take a third each.
				layouter.addColumnData(new ColumnWeightData(33, true));
			} else {
				layouter.addColumnData(new ColumnPixelData(0, false));
			}
		}
	}

	private boolean isColumnVisible(int column) {
		switch (column) {
		case TYPE_COLUMN: return fVisible.contains(Visible.SHOW_TYPE);
		case VALUE_COLUMN: return fVisible.contains(Visible.SHOW_VALUE);
		// The name column is always visible.
		default: return true;
		}
	}

	private boolean isColumnEditable(int column) {
		// A hidden column is never editable, whatever Editing holds.
		if (!isColumnVisible(column)) {
			return false;
		}
		switch (column) {
		case TYPE_COLUMN: return fEditing.contains(Editing.EDIT_TYPE);
		case NAME_COLUMN: return fEditing.contains(Editing.EDIT_NAME);
		default: return fEditing.contains(Editing.EDIT_VALUE);
		}
	}

	private void addCellEditors() {
		// These property names are what the cell modifier receives for each column.
		fTableViewer.setColumnProperties(PROPERTIES);
		fEditors = new TableTextCellEditor[PROPERTIES.length];
		// An editor is made for every column, hidden ones included, so fEditors lines up with the
		// column indices.
		for (int i = 0; i < PROPERTIES.length; i++) {
			fEditors[i] = new TableTextCellEditor(fTableViewer, i);
			installTextFieldNavigationHandler(fEditors[i].getText());
		}
		fTableViewer.setCellEditors(fEditors);
		fTableViewer.setCellModifier(new ParametersCellModifier());
	}

	/**
	 * Hook for subclasses that add keyboard navigation to the cell editors' text fields.
	 */
	protected void installTextFieldNavigationHandler(Text text) {
	}

	private void createButtonComposite(Composite parent) {
		Composite buttonComposite = new Composite(parent, SWT.NONE);
		buttonComposite.setLayoutData(new GridData(GridData.FILL_VERTICAL));
		GridLayout gl = new GridLayout();
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		buttonComposite.setLayout(gl);

		fAddButton = createAddButton(buttonComposite);
		fRemoveButton = createButton(buttonComposite, "&Remove");
		fRemoveButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				removeSelected();
			}
		});
		fUpButton = createButton(buttonComposite, "&Up");
		fUpButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				moveSelected(true);
			}
		});
		fDownButton = createButton(buttonComposite, "D&own");
		fDownButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				moveSelected(false);
			}
		});
		// Sets the starting state, and with no input yet all four buttons are disabled.
		updateButtonsEnabledState();
	}

	private Button createButton(Composite buttonComposite, String text) {
		Button button = new Button(buttonComposite, SWT.PUSH);
		button.setText(text);
		button.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		SWTUtil.setButtonDimensionHint(button);
		return button;
	}

	protected Button createAddButton(Composite buttonComposite) {
		// Protected so a subclass can build a different Add button.
		Button addButton = createButton(buttonComposite, "&Add");
		addButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				IParameterObject added = ParameterObject.createObjectForAddedParameter();
				// The new object is appended to the end of the list, and the listener hears of it
				// before the viewer refreshes.
				fParameterObjects.add(added);
				fListener.parameterAdded(added);
				fTableViewer.refresh();
				fTableViewer.getControl().setFocus();
				fTableViewer.setSelection(new StructuredSelection(added), true);
				updateButtonsEnabledState();
				// Editing starts in the first editable column of the new row.
				editColumnOrNextPossible(0);
			}
		});
		return addButton;
	}

	private void removeSelected() {
		List selected = ((IStructuredSelection) fTableViewer.getSelection()).toList();
		// Index of the first selected row, used to keep a row selected near the same place.
		int index = getTable().getSelectionIndex();
		fParameterObjects.removeAll(selected);
		fTableViewer.refresh();
		int count = getTable().getItemCount();
		if (count > 0) {
			// Selects the row now at the old index, or the last row. With five rows and the last
			// one removed, index 4 becomes 3. Selecting through the table sends no event, so the
			// buttons are updated by hand below.
			getTable().setSelection(Math.min(index, count - 1));
		}
		fListener.parameterListChanged();
		updateButtonsEnabledState();
	}

	private void moveSelected(boolean up) {
		List selected = ((IStructuredSelection) fTableViewer.getSelection()).toList();
		if (up) {
			moveUp(fParameterObjects, selected);
		} else {
			// Moving down is done as moving up in the reversed list, then reversing back.
			Collections.reverse(fParameterObjects);
			moveUp(fParameterObjects, selected);
			Collections.reverse(fParameterObjects);
		}
		fTableViewer.refresh();
		// The moved objects stay selected and are scrolled into view.
		fTableViewer.setSelection(new StructuredSelection(selected), true);
		fListener.parameterListChanged();
		updateButtonsEnabledState();
	}

	/**
	 * Each element to move swaps ahead of the nearest element before it that does not move.
	 */
	protected void moveUp(List elements, List move) {
		// Unmoved elements are held back in last and emitted only when the next unmoved one
		// arrives, so each moved element lands ahead of the unmoved one before it. With [A, B, C,
		// D] and C moved, the result is [A, C, B, D]. With B and D moved, it is [B, A, D, C]. A
		// moved element with no unmoved one before it stays in place.
		List res = new ArrayList(elements.size());
		Object last = null;
		for (Iterator iter = elements.iterator(); iter.hasNext();) {
			Object element = iter.next();
			if (move.contains(element)) {
				res.add(element);
			} else {
				if (last != null) {
					res.add(last);
				}
				last = element;
			}
		}
		// The last held element still has to be written out.
		if (last != null) {
			res.add(last);
		}
		// Replacing the contents keeps the caller's list object.
		elements.clear();
		elements.addAll(res);
	}

	protected boolean canMove(boolean isUp) {
		int[] indices = getTable().getSelectionIndices();
		if (fParameterObjects == null || indices.length == 0) {
			return false;
		}
		// If any selected row is already at the top (for up) or the bottom (for down), the whole
		// move is refused. With four rows and rows 1 and 3 selected, Down is disabled.
		int boundary = isUp ? 0 : fParameterObjects.size() - 1;
		for (int i = 0; i < indices.length; i++) {
			if (indices[i] == boundary) {
				return false;
			}
		}
		return true;
	}

	protected void updateButtonsEnabledState() {
		if (fAddButton == null) {
			return;
		}
		// Having a list and EDIT_NAME are both required for all four buttons, and Remove also
		// needs a selection.
		boolean editable = fParameterObjects != null && fEditing.contains(Editing.EDIT_NAME);
		boolean selected = fTableViewer.getTable().getSelectionCount() > 0;
		fAddButton.setEnabled(editable);
		fRemoveButton.setEnabled(editable && selected);
		fUpButton.setEnabled(editable && canMove(true));
		fDownButton.setEnabled(editable && canMove(false));
	}

	/**
	 * Opens the editor of the first editable column of the selected row from column on.
	 */
	protected void editColumnOrNextPossible(int column) {
		IParameterObject selected = getSelectedElement();
		// Nothing is edited unless exactly one row is selected.
		if (selected == null) {
			return;
		}
		// Columns from the given one rightward are tried in turn, and if none is editable nothing
		// opens.
		for (int i = column; i < PROPERTIES.length; i++) {
			if (isColumnEditable(i)) {
				fTableViewer.editElement(selected, i);
				return;
			}
		}
	}

	private IParameterObject getSelectedElement() {
		IStructuredSelection selection = (IStructuredSelection) fTableViewer.getSelection();
		return (selection.size() == 1) ? (IParameterObject) selection.getFirstElement() : null;
	}

	private class ParameterObjectLabelProvider extends LabelProvider implements ITableLabelProvider {
		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		public String getColumnText(Object element, int columnIndex) {
			IParameterObject parameter = (IParameterObject) element;
			switch (columnIndex) {
			case TYPE_COLUMN: return parameter.getType();
			case NAME_COLUMN: return parameter.getName();
			// A null value shows as an empty cell, while type and name are passed through as they
			// are.
			default: return (parameter.getValue() != null) ? parameter.getValue() : ""; //$NON-NLS-1$
			}
		}
	}

	private class ParametersCellModifier implements ICellModifier {
		public boolean canModify(Object element, String property) {
			return element instanceof IParameterObject && isColumnEditable(indexOf(property));
		}

		public Object getValue(Object element, String property) {
			// The editor starts from the same text the cell shows, with null turned into an empty
			// string.
			String value = ((ParameterObjectLabelProvider) fTableViewer.getLabelProvider()).getColumnText(element, indexOf(property));
			return (value != null) ? value : ""; //$NON-NLS-1$
		}

		public void modify(Object element, String property, Object value) {
			// The viewer hands over the table item here, so its data is unwrapped to reach the
			// parameter.
			if (element instanceof Item) {
				element = ((Item) element).getData();
			}
			// A null value from the editor changes nothing.
			if (!(element instanceof IParameterObject) || value == null) {
				return;
			}
			IParameterObject parameter = (IParameterObject) element;
			// Text is trimmed before it is stored.
			String text = ((String) value).trim();
			switch (indexOf(property)) {
			case TYPE_COLUMN: parameter.setType(text); break;
			case NAME_COLUMN: parameter.setName(text); break;
			default: parameter.setValue(text);
			}
			// The listener hears of each change before only the edited cell is redrawn.
			fListener.parameterChanged(parameter);
			fTableViewer.update(parameter, new String[] {property});
		}

		private int indexOf(String property) {
			for (int i = 0; i < PROPERTIES.length; i++) {
				if (PROPERTIES[i].equals(property)) {
					return i;
				}
			}
			return -1;
		}
	}
}
