package com.obnonor.editors.core;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

/**
 * Table plus an Add/Delete/optional Edit button column; subclasses supply the add, delete and edit
 * behaviour.
 */
public abstract class TableSection extends GenericSection {

	// standard button width
	protected static int BUTTON_WIDTH = 60;

	// standard buttons
	protected Button _deleteButton = null;
	protected Button _editButton = null;
	protected Button _addButton = null;

	// table
	protected Table _table = null;

	// whether an Edit button is created
	protected boolean _bEditButton = true;

	// Life cycle
	/**
	 * Create composite with table and button panel
	 */
	public void createSectionBody(Composite parent) {
		// Two columns: the table on the left, the button panel on the right.
		GridLayout layout = new GridLayout(2, false);
		parent.setLayout(layout);
		_formToolkit.paintBordersFor(parent);
		createTableSection(parent);
	}

	// specific methods
	/**
	 * Create table section : table and button panel
	 * 
	 * @param parent
	 */
	protected void createTableSection(Composite parent) {
		// table
		_table = _formToolkit.createTable(parent, SWT.FLAT | SWT.FULL_SELECTION);
		GridData d = new GridData(GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL
				| GridData.FILL_HORIZONTAL | GridData.FILL_VERTICAL);
		_table.setLayoutData(d);
		_table.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				updateButtons();
				// Buttons are refreshed before subclasses see the selection, so selectionChanged
				// sees buttons already matching it.
				selectionChanged(e);
			}

			public void widgetDefaultSelected(SelectionEvent e) {
				updateButtons();
				selectionChanged(e);
			}
		});

		_table.addMouseListener(new MouseListener() {
			public void mouseDoubleClick(MouseEvent event) {
				editEvent();
			}

			public void mouseDown(MouseEvent event) {
			}

			public void mouseUp(MouseEvent event) {
			}
		});

		_table.addKeyListener(new KeyListener() {

			public void keyPressed(KeyEvent e) {
			}

			public void keyReleased(KeyEvent e) {
				// The Delete key does the same as the Delete button, including the button refresh
				// afterwards.
				if (e.keyCode == SWT.DEL) {
					deleteEvent();
					updateButtons();
				}
			}
		});

		// button panel
		Composite buttonPanel = _formToolkit.createComposite(parent, SWT.FLAT);

		GridLayout buttonLayout = new GridLayout(1, false);
		buttonPanel.setLayout(buttonLayout);
		buttonPanel.setLayoutData(new GridData(GridData.FILL_VERTICAL
				| GridData.HORIZONTAL_ALIGN_END));

		// This second layout replaces buttonLayout set just above; the panel ends with a
		// one-column layout with zero margins.
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		buttonPanel.setLayout(layout);

		createButtonPanel(buttonPanel);
	}

	/**
	 * Create Add, Delete and Edit button if needed
	 * 
	 * @param parent
	 */
	protected void createButtonPanel(Composite parent) {
		// add button
		_addButton = _formToolkit.createButton(parent, "Add...", SWT.NONE);
		_addButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		_addButton.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				addEvent();
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		// delete button
		_deleteButton = _formToolkit.createButton(parent, "Delete", SWT.NONE);
		_deleteButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Delete and Edit start disabled because nothing is selected yet; updateButtons enables
		// them.
		_deleteButton.setEnabled(false);
		_deleteButton.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				deleteEvent();
				updateButtons();
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		// setEditButton(false) has to be called before createButtonPanel runs, or the Edit button
		// is created anyway.
		if (_bEditButton) {
			// edit button
			_editButton = _formToolkit.createButton(parent, "Edit", SWT.NONE);
			_editButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			_editButton.setEnabled(false);
			_editButton.addSelectionListener(new SelectionListener() {
				public void widgetSelected(SelectionEvent e) {
					editEvent();
				}

				public void widgetDefaultSelected(SelectionEvent e) {
				}
			});
		}
	}

	/**
	 * Enable Delete and Edit buttons when a row is selected
	 */
	public void updateButtons() {
		// This is a count of selected rows, not an index; any selection of one or more enables the
		// buttons.
		int index = _table.getSelectionCount();
		_deleteButton.setEnabled(index != 0);
		// _editButton is null when the Edit button was turned off, so it is only touched under
		// this flag.
		if (_bEditButton) {
			_editButton.setEnabled(index != 0);
		}
	}

	// event management
	/**
	 * Manage addition of new element in table
	 */
	public abstract void addEvent();

	/**
	 * Manage deletion of element in table
	 */
	public abstract void deleteEvent();

	/**
	 * Manage edition of element or show pop up that allow do it
	 */
	public abstract void editEvent();

	/**
	 * Manage selection of element
	 */
	public void selectionChanged(SelectionEvent e) {
	}

	// public methods
	/**
	 * Set whether an Edit button is created
	 * 
	 * @param bEnable
	 */
	public void setEditButton(boolean bEnable) {
		_bEditButton = bEnable;
	}

	/**
	 * Return true if element is already present in table, selecting it
	 * 
	 * @param str
	 * @return true if an item with this text exists
	 */
	protected boolean alreadyExists(String str) {
		boolean bRetval = false;
		// Exact, case-sensitive match on the first column's text; the first hit is selected and
		// the search stops.
		for (int i = 0; i < _table.getItemCount(); i++) {
			TableItem item = _table.getItem(i);
			String tmp = item.getText();
			if (tmp.equals(str)) {
				_table.select(i);
				return true;
			}
		}
		return bRetval;
	}

}
