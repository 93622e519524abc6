/*
 * A composite showing an editable one-column list, with an optional panel of Add, Remove, Up and
 * Down buttons. The table shows a List given through setInput, and TableValueHolder rows show and
 * edit their name. Button clicks and finished cell edits go to a ButtonsHandler, which changes the
 * list in place and refreshes the viewer. The handler needs the viewer, so it is built from
 * getTableViewer after the table exists, and it must be set before any button or cell edit is
 * used. The enabled state of Remove, Up and Down follows where the selection sits in the list.
 */
package com.obnonor.designer.wizards.macro.table;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class NameTable extends Composite {

	/**
	 * Viewer data key that holds the number used for the next default row name.
	 */
	private static final String DEFAULT_INDEX = "defaultIndex"; //$NON-NLS-1$

	private static final String DEFAULT_VALUE	= "value"; //$NON-NLS-1$

	// A single button handler serves the following buttons:
	// Add, Remove, Up, Down buttons
	private Button addButton;
	private Button removeButton;
	private Button upButton;
	private Button downButton;
	private TableViewer tableViewer;
	private Label headerLabel;
	/**
	 * Stays null until setButtonsHandler is called. Every click and cell edit calls it without a
	 * null check.
	 */
	private ButtonsHandler buttonsListener;

	/**
	 * Creates new parameterControl
	 * @param parent
	 * @param style SWT.LEFT or SWT.RIGHT places the button panel on that side
	 */
	public NameTable(Composite parent, int style) {
		// style only places the button panel, and the composite itself is always SWT.NONE.
		super(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2,false);
		layout.marginHeight = 0;
		layout.horizontalSpacing = 0;
		
		setLayout(layout);

		headerLabel = new Label(this, SWT.NONE);
		headerLabel.setText(""); //$NON-NLS-1$
		headerLabel.setLayoutData(new GridData(SWT.LEFT,SWT.TOP,true,false,2,1));		
		headerLabel.setFont(JFaceResources.getFontRegistry().getBold(
				JFaceResources.DEFAULT_FONT));

		// The grid has two columns, and the label spans both. The panel and the table then fill
		// the next row in creation order, so LEFT puts the buttons first. Any style other than
		// LEFT or RIGHT creates no panel, and the button fields stay null.
		if (style == SWT.LEFT){
			createButtonPanel(this);
		}
		
		createParameterControl(this);
		
		if (style == SWT.RIGHT){
			createButtonPanel(this);
		}
	}

	public TableViewer getTableViewer() {
		return tableViewer;
	}
	
	public void setInput(List input) {
		tableViewer.setInput(input);
	}
	
	public void setText(String text) {
		headerLabel.setText(text);
	}
	
	
	/**
	 * Make the table readonly.
	 */
	public void setReadOnly() {
		// Remove cell modifier
		tableViewer.setCellModifier(null);
	}

	/**
	 * Lines visible.
	 */
	public void setLinesVisible(boolean visible) {
		Table table = tableViewer.getTable();
		table.setLinesVisible(visible);			
	}

	/**
	 * Set column header.
	 */
	public void setColumnHeader(String header) {
		// A null or empty header hides the header row. Any other text goes on the single column.
		if (header == null || header.equals("")) { //$NON-NLS-1$
			tableViewer.getTable().setHeaderVisible(false);			
		} else {
			tableViewer.getTable().setHeaderVisible(true);			
			tableViewer.getTable().getColumn(0).setText(header);			
		}
	}

	public void setLabelProvider(ILabelProvider labelProvider) {
		tableViewer.setLabelProvider(labelProvider);
	}

	/**
	 * Sets the buttons listener.
	 * @param listener
	 */
	public void setButtonsHandler(ButtonsHandler listener) {
		buttonsListener = listener;
	}

	/**
	 * Creates parameter table.
	 * @param parent
	 */
	private void createParameterControl(final Composite parent) {
		// MULTI allows several selected rows. Remove deletes all of them, but Up and Down move
		// only the first.
		final Table table = new Table(parent,SWT.MULTI|SWT.H_SCROLL|SWT.FULL_SELECTION|SWT.BORDER);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);		
		
		GridData data = new GridData(SWT.FILL,SWT.FILL,true,true);
		data.widthHint = 100;
		table.setLayoutData(data);
		
		TableLayout tableLayout = new TableLayout();
		table.setLayout(tableLayout);
		
		TableColumn column = new TableColumn(table,SWT.NONE);
		column.setText(""); //$NON-NLS-1$
		column.setResizable(true);
		
		// A weight of 100 on the only column gives it the whole table width.
		tableLayout.addColumnData(new ColumnWeightData(100));
		
		tableViewer = new TableViewer(table);
		// TableValueHolder keeps Object identity for equals and hashCode, so two holders with the
		// same name are still separate rows.
		tableViewer.setUseHashlookup(true);
		tableViewer.setContentProvider(new ArrayContentProvider());
		tableViewer.setLabelProvider(new LabelProvider(){
			@Override
			public String getText(Object element) {
				if (element instanceof TableValueHolder) {
					TableValueHolder object = (TableValueHolder)element;
					return object.getName();
				}
				return super.getText(element);
			}
		});
		
		
		tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				updateButtons(event);
			}			
		});
		
		tableViewer.setCellModifier(new ICellModifier() {

			// Every cell can be edited. Editing is turned off only by removing the modifier in
			// setReadOnly.
			public boolean canModify(Object element, String property) {
				return true;
			}

			public Object getValue(Object element, String property) {
				if (element instanceof TableValueHolder) {
					TableValueHolder object = (TableValueHolder)element;
					return object.getName();
				} else {
					return element.toString();
				}
			}

			public void modify(Object element, String property, Object value) {
				// The modifier receives the TableItem, so the row object is its data. A row no
				// longer in the input is ignored. Otherwise the name is changed in place and the
				// table refreshed.
				Object tableItem = ((TableItem)element).getData();
				if (tableItem instanceof TableValueHolder) {
					List input = (List)tableViewer.getInput();
					int index = input.indexOf(tableItem);
					if (index == -1) {
						return;
					}
					((TableValueHolder)tableItem).setName((String)value);
					tableViewer.refresh();
					
					// Called only for TableValueHolder rows that are still in the input.
					buttonsListener.handleTableEdited();
				}
			}
		});
		
		// One text editor and one property name match the single column. The modifier never reads
		// the property string.
		tableViewer.setCellEditors(new CellEditor[] {new TextCellEditor(table)});
		tableViewer.setColumnProperties(new String[]{"Value"}); //$NON-NLS-1$
	}

	/**
	 * Create the Add, Remove Up and Down button panel.
	 * @param parent
	 */
	private void createButtonPanel(Composite parent) {
		Composite buttonComp = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		buttonComp.setLayout(layout);
		buttonComp.setLayoutData(new GridData(SWT.LEFT,SWT.TOP,false,true));

		// Each click builds a new holder named by getDefaultParameter and lets the handler add it.
		addButton = new Button(buttonComp, SWT.NONE);
		addButton.setText("  Add  "); //$NON-NLS-1$
		addButton.setLayoutData(new GridData(SWT.FILL,SWT.CENTER,false,true));
		addButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent evt) {
				buttonsListener.handleAddButtonClicked(
						new TableValueHolder(getDefaultParameter()));
			}
		});

		removeButton = new Button(buttonComp, SWT.NONE);
		removeButton.setText("  Remove  "); //$NON-NLS-1$
		removeButton.setLayoutData(new GridData(SWT.FILL,SWT.CENTER,false,true));
		removeButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent evt) {
				buttonsListener.handleRemoveButtonClicked();
			}
		});

		upButton = new Button(buttonComp, SWT.NONE);
		upButton.setText("  Up  "); //$NON-NLS-1$
		upButton.setLayoutData(new GridData(SWT.FILL,SWT.CENTER,false,true));
		upButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent evt) {
				buttonsListener.handleUpButtonClicked();
			}
		});

		downButton = new Button(buttonComp, SWT.NONE);
		downButton.setText("  Down  "); //$NON-NLS-1$
		downButton.setLayoutData(new GridData(SWT.FILL,SWT.CENTER,false,true));
		downButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent evt) {
				buttonsListener.handleDownButtonClicked();
			}
		});
	}

	/**
	 * A missing or unstructured selection disables Remove, Up and Down. A structured one enables
	 * Remove, and if nothing is selected, Up and Down keep their state. With three rows, index 0
	 * enables only Down, index 1 enables both, and index 2 enables only Up.
	 */
	private void updateButtons(SelectionChangedEvent event) {
		ISelection selection = event.getSelection();
		if (selection == null || !(selection instanceof IStructuredSelection)) {
			removeButton.setEnabled(false);
			upButton.setEnabled(false);
			downButton.setEnabled(false);
			return;
		} 
		removeButton.setEnabled(true);
		Object selected = ((IStructuredSelection)selection).getFirstElement();
		List input = (List)tableViewer.getInput();
		if (selected == null) {
			return;
		}
		int index = input.indexOf(selected);
		if (index > 0) {
			upButton.setEnabled(true);
		} else {
			upButton.setEnabled(false);
		}
		if (index < input.size() - 1) {
			downButton.setEnabled(true);
		} else {
			downButton.setEnabled(false);
		}
	}

	/**
	 * The counter lives on the viewer and is never reset when rows are removed. The first call
	 * stores 0 and returns "value", the second returns "value0" and stores 1, and the third
	 * returns "value1".
	 */
	private String getDefaultParameter() {
		Object data = tableViewer.getData(DEFAULT_INDEX);
		String parameter = DEFAULT_VALUE;
		if (data != null) {
			int index = ((Integer)data).intValue();
			parameter += index;
			tableViewer.setData(DEFAULT_INDEX, new Integer(++index));
		} else {
			tableViewer.setData(DEFAULT_INDEX, new Integer(0));	
		}
		return parameter;
	}

	/**
	 * Gives null for a missing or unstructured selection, and otherwise only the first selected
	 * element.
	 */
	private static Object getSelectedItem(ISelection selection) {
		if (selection == null || !(selection instanceof IStructuredSelection)) {
			return null;
		} 
		return ((IStructuredSelection)selection).getFirstElement();
	}

	/**
	 * A mutable holder, so a cell edit renames the row in place while the list keeps the same
	 * object.
	 */
	public static class TableValueHolder 
	{
		private String name;

		public TableValueHolder(String name) 
		{
			this.name = name;
		}

		public void setName(String name) 
		{
			this.name = name;
		}

		public String getName() 
		{
			return name;
		}
	}


	/**
	 * Default handling for the buttons works directly on the viewer's input List, and subclasses
	 * can override any step.
	 */
	public static class ButtonsHandler {
		protected TableViewer tableViewer;
		
		public ButtonsHandler(TableViewer tableViewer){
			this.tableViewer = tableViewer; 
		}
		
		/**
		 * Does nothing unless the input is a List. Otherwise it appends the value and selects it,
		 * and the selection change updates the buttons.
		 */
		public void handleAddButtonClicked(Object value) {
			Object input = tableViewer.getInput();
			if (input == null || !(input instanceof List)) {
				return;
			}
			((List)input).add(value);
			tableViewer.refresh();
			tableViewer.setSelection(new StructuredSelection(value));
		}

		/**
		 * Removes every selected element from the input list, refreshes, and then sets a null
		 * selection.
		 */
		public void handleRemoveButtonClicked() {
			IStructuredSelection selection = 
				(IStructuredSelection)tableViewer.getSelection();
			if (selection == null) {
				return;
			}
			Iterator it = selection.iterator();
			java.util.List input = (List)tableViewer.getInput();
			while (it.hasNext()) {
				input.remove(it.next());
			}
			tableViewer.refresh();
			tableViewer.setSelection(null);
		}

		public void handleUpButtonClicked() {
			Object selection = NameTable.getSelectedItem(tableViewer.getSelection());
			if (selection == null) {
				return;
			}
			List input = (List)tableViewer.getInput();
			// Removing the row and reinserting it at index - 1 swaps it with the row above. With
			// [a,b,c] and b selected the list becomes [b,a,c], and the first row never moves.
			int index = input.indexOf(selection);
			if (index == -1 || index <= 0) {
				return;
			}
			input.remove(index);
			input.add(index - 1, selection);
			tableViewer.refresh();
			tableViewer.setSelection(new StructuredSelection(selection));
		}

		public void handleDownButtonClicked() {
			Object selection = NameTable.getSelectedItem(tableViewer.getSelection());
			if (selection == null) {
				return;
			}
			List input = (List)tableViewer.getInput();
			// Removing the row and reinserting it at index + 1 swaps it with the row below. With
			// [a,b,c] and b selected the list becomes [a,c,b], and the last row never moves.
			int index = input.indexOf(selection);
			if (index == -1 || index >= input.size() - 1) {
				return;
			}
			input.remove(index);
			input.add(index + 1, selection);
			tableViewer.refresh();
			tableViewer.setSelection(new StructuredSelection(selection));
		}
		

		/**
		 * Called after each accepted name edit. It does nothing here, so subclasses override it to
		 * react to edits.
		 */
		public void handleTableEdited() {
		}
	}


}
