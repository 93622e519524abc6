package com.obnonor.designer.dialogs;

import com.obnonor.common.utils.ObnonorImages;
import com.obnonor.common.xml.SchemaParser;
import com.obnonor.visualeditor.element.ElementModel;
import com.obnonor.visualeditor.ui.Designer;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

/**
 * Opens a dialog to reorder the components in the container
 */
public class TabOrderDialog extends TitleAreaDialog {

	private static final String TITLE = "Obnonor Studio - Tab Order";

	// Components
	private Table _table = null;

	// Data
	private ElementModel _selectedElement = null;
	private Designer _designer = null;

	private Button _moveUpButton = null;
	private Button _moveDownButton = null;

	/**
	 * Display the dialog
	 *
	 * @param shell The shell
	 * @param model The container element whose children are ordered
	 * @param designer The designer notified of selection changes
	 */
	public TabOrderDialog(Shell shell, ElementModel model, Designer designer) {
		super(shell);
		setTitle(TITLE);
		_selectedElement = model;
		_designer = designer;
	}

	/**
	 * Creates the dialog contents
	 *
	 * @param parent The parent composite
	 * @return The created composite
	 */
	@Override
	protected Control createDialogArea(Composite parent) {

		setTitle("Set the tab order of the components in the container.");
		setMessage("The order of the components in the list show the tab order of the components. Use the " +
				"buttons to adjust the position of the components in the list.");

		Composite tableArea = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.marginHeight = 10;
		layout.marginWidth = 10;
		tableArea.setLayout(layout);
		tableArea.setLayoutData(new GridData(GridData.FILL_BOTH));

		_table = new Table(tableArea, SWT.FULL_SELECTION | SWT.BORDER);
		GridData data = new GridData(GridData.FILL_BOTH);
		data.heightHint = 200;
		_table.setLayoutData(data);

		_table.addSelectionListener(new SelectionListener() {
			/**
			 * Sent when default selection occurs in the control.  This is typically
			 * caused by a widget-specific gesture, such as hitting the <code>ENTER</code>
			 * key in a text field, or double-clicking a list item.
			 *
			 * @param e an event containing information about the default selection
			 */
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			/**
			 * Sent when selection occurs in the control.  In some cases, such as
			 * check boxes, selection also occurs when the mouse is double clicked.
			 * The exact behavior is platform specific.
			 *
			 * @param e an event containing information about the selection
			 */
			public void widgetSelected(SelectionEvent e) {
				// getSelectionIndex returns -1 when nothing is selected; the move buttons stay
				// enabled only while a row is selected, because their handlers index the table
				// with this value.
				int index = _table.getSelectionIndex();

				if (index != -1) {
					// Each row carries its ElementModel as data, set in initializeList, so the
					// cast holds for every row.
					ElementModel elementModel = (ElementModel) _table.getItem(index).getData();

					Vector models = new Vector();
					models.addElement(elementModel);
					// The designer receives a one-element selection, so picking a row also selects
					// that component in the editor.
					_designer.selectionChanged(models);
					_designer.fireSelectionChanged();

					_moveUpButton.setEnabled(true);
					_moveDownButton.setEnabled(true);

				} else {
					_moveUpButton.setEnabled(false);
					_moveDownButton.setEnabled(false);
				}
			}
		});

		Composite buttonArea = new Composite(tableArea, SWT.NONE);
		GridLayout buttonLayout = new GridLayout();
		buttonLayout.marginHeight = 0;
		buttonArea.setLayout(buttonLayout);
		buttonArea.setLayoutData(new GridData(GridData.FILL_VERTICAL));

		// Create the move up button
		_moveUpButton = new Button(buttonArea, SWT.NONE);
		_moveUpButton.setText("");
		_moveUpButton.setEnabled(false);
		_moveUpButton.setImage(ObnonorImages.createImage("icons/designer/tb_moveup.gif"));
		_moveUpButton.addSelectionListener(new SelectionListener() {
			/**
			 * Sent when default selection occurs in the control.  This is typically
			 * caused by a widget-specific gesture, such as hitting the <code>ENTER</code>
			 * key in a text field, or double-clicking a list item.
			 *
			 * @param e an event containing information about the default selection
			 */
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			/**
			 * Sent when selection occurs in the control.  In some cases, such as
			 * check boxes, selection also occurs when the mouse is double clicked.
			 * The exact behavior is platform specific.
			 *
			 * @param e an event containing information about the selection
			 */
			public void widgetSelected(SelectionEvent e) {

				// Only reached while a row is selected, since the button is disabled otherwise.
				int index = _table.getSelectionIndex();

				// Get the current table item
				TableItem item = _table.getItem(index);

				TableItem newItem = null;

				// Move the item up
				if (index == 0) {
					// Add the item to the end
					index = _table.getItemCount();
					newItem = new TableItem(_table, SWT.NONE);
				} else {
					index = index - 1;
					// Inserting at index - 1 puts the copy just above the row above it, e.g.
					// moving row 3 inserts at 2 and the original shifts to 4.
					newItem = new TableItem(_table, SWT.NONE, index);
				}

				newItem.setText(item.getText());
				newItem.setImage(item.getImage());
				newItem.setData(item.getData());
				// The copy is selected before the original is disposed; when the original sits
				// above the copy, disposing it shifts the copy up by one.
				_table.select(index);
				// Disposing the old item completes the move; text, image and data were already
				// copied to the new item.
				item.dispose();
			}
		});

		// Create the move down button
		_moveDownButton = new Button(buttonArea, SWT.NONE);
		_moveDownButton.setText("");
		_moveDownButton.setEnabled(false);
		_moveDownButton.setImage(ObnonorImages.createImage("icons/designer/tb_movedown.gif"));
		_moveDownButton.addSelectionListener(new SelectionListener() {
			/**
			 * Sent when default selection occurs in the control.  This is typically
			 * caused by a widget-specific gesture, such as hitting the <code>ENTER</code>
			 * key in a text field, or double-clicking a list item.
			 *
			 * @param e an event containing information about the default selection
			 */
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			/**
			 * Sent when selection occurs in the control.  In some cases, such as
			 * check boxes, selection also occurs when the mouse is double clicked.
			 * The exact behavior is platform specific.
			 *
			 * @param e an event containing information about the selection
			 */
			public void widgetSelected(SelectionEvent e) {
				int index = _table.getSelectionIndex();

				// Get the current table item
				TableItem item = _table.getItem(index);
				TableItem newItem = null;

				// Move the item down
				if (index == _table.getItemCount() - 1) {
					index = 0;
					newItem = new TableItem(_table, SWT.NONE, index);
				} else {
					// The copy goes two places on so it lands below the next row, e.g. row 1 with
					// row 2 below inserts at 3, and after row 1 is disposed it sits at 2.
					index = index + 2;
					newItem = new TableItem(_table, SWT.NONE, index);
				}

				newItem.setText(item.getText());
				newItem.setImage(item.getImage());
				newItem.setData(item.getData());
				// The original is above the copy here, so after dispose the selection may be one
				// row below the moved item.
				_table.select(index);
				item.dispose();
			}
		});

		initializeList();
		return tableArea;
	}

  /**
	 * Returns the preferred size for the dialog
	 *
	 * @return The initial size
	 */
	protected Point getInitialSize() {
		return new Point(500, 500);
	}

	/**
	 * User choose OK
	 */
	@Override
	protected void okPressed() {
		// Table order becomes the tabOrder value, numbered from 0, and is written only on OK.
		for (int count = 0; count < _table.getItemCount(); count++) {
			ElementModel model = (ElementModel) _table.getItem(count).getData();
			// Every listed element gets a new tabOrder attribute, including any that had none
			// before.
			model.setAttributeFire("tabOrder", String.valueOf(count));
		}
		super.okPressed();
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(TITLE);
	}

	/**
	 * Builds the list of child elements that support a tab order
	 */
	private void initializeList() {
		// Only children whose schema element declares a tabOrder attribute are listed.
		SchemaParser schemaParser = _selectedElement.getDesigner().getUiSchemaParser();

		Vector childNodes = _selectedElement.getChildren();
		Vector vec = new Vector();

		// Add the children to the vector
		for (int count = 0; count < childNodes.size(); count++) {

			ElementModel elementModel = (ElementModel) childNodes.elementAt(count);
			String elementName = elementModel.getLocalName();

			// Only add acceptable elements
			if (schemaParser.containsAttribute(elementName, "tabOrder")) {
				vec.addElement(elementModel);
			}
		}

		// Sort the elements
		try {
			// Sorting errors are printed and not rethrown; the list is then shown in whatever
			// order the sort left it.
			Collections.sort(vec, new TabOrderComparator());
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// Add the sorted elements to the table
		for (int count = 0; count < vec.size(); count++) {
			ElementModel model = (ElementModel) vec.elementAt(count);

			TableItem item = new TableItem(_table, SWT.NONE);
			item.setData(model);
			item.setText(model.getElementLabel());
		}
	}

	/**
	 * Sorts the components in the list by the tabOrder Attribute
	 */
	static class TabOrderComparator implements Comparator<ElementModel> {

		/**
		 * Compares two elements by the absolute value of their tabOrder attribute.
		 *
		 * @param model1 first element
		 * @param model2 second element
		 * @return int negative if first element is ordered first,
		 * positive if second element is ordered first
		 */
		@Override
		public int compare(ElementModel model1, ElementModel model2) {

			String strValue1 = model1.getAttribute("tabOrder");
			String strValue2 = model2.getAttribute("tabOrder");

			// Default to maximum value
			int value1 = Integer.MAX_VALUE;
			int value2 = Integer.MAX_VALUE;

			try {
				value1 = Integer.parseInt(strValue1);
			} catch (NumberFormatException ex) {
			}
			try {
				value2 = Integer.parseInt(strValue2);
			} catch (NumberFormatException ex) {
			}

			// The subtraction can overflow: MAX_VALUE minus a negative value wraps to a negative
			// result, so such elements may sort out of order.
			return Math.abs(value1) - Math.abs(value2);
		}
	}
}
