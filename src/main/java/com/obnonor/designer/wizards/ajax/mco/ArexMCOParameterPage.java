/*
 * Wizard page that collects an ordered list of parameter names in a one-column editable table,
 * with Add, Remove, Move Up and Move Down buttons beside it and, unless the page is nested, an
 * options group holding one checkbox. The Vector parameters is the viewer's input: every button
 * and cell edit changes it first and then refreshes the viewer. Reading the result back goes the
 * other way, through the table's items in getParameters. createControl must run before init or any
 * button handler, since those touch widgets it builds. When not nested, the checkbox decides
 * whether the wizard can move on and whether getNextPage asks the wizard to finish.
 */
package com.obnonor.designer.wizards.ajax.mco;

import com.obnonor.common.dialog.InputDialog;
import com.obnonor.common.utils.IDEHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class ArexMCOParameterPage extends ArexMCOBasePage {
  
	/**
	 * Column property id that ties the cell modifier to the single text cell editor registered at
	 * the end of createParametersPanel.
	 */
	protected final String NAME_PROPERTY = "name";
	protected IProject project;
	
	protected Table table;
	protected TableViewer tableViewer;
	protected TableColumn tableColumn;
	protected TableEditor tableEditor;
	
	protected Button addButton;
	protected Button removeButton;	
	protected Button upButton;	
	protected Button downButton;
	
	/**
	 * Viewer input; element order here is the row order shown in the table.
	 */
	protected Vector<Object> parameters = new Vector<Object>();
	
	protected Button loopbackButton;
	
	/**
	 * When true, no options panel is built and navigation always goes to the wizard's next page.
	 */
	protected boolean nested = false;
	
	public ArexMCOParameterPage() {
		this(IDEHelper.getActiveProject(), false);
	}
	
	public ArexMCOParameterPage(boolean nested) {		
		this(IDEHelper.getActiveProject(), nested);
	}
	
	public ArexMCOParameterPage(IProject project) {
		this(project, false);
	}
	
	public ArexMCOParameterPage(IProject project, boolean nested) {
		super("ArexMCOParameterPage");
		this.project = project;
		this.nested = nested;
		setTitle(ArexMCOBundle.getString("ArexMCOParameterPage.page.title"));
		setDescription(ArexMCOBundle.getString("ArexMCOParameterPage.page.desc"));
	}
	
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		layout.marginLeft = 12;
		layout.marginTop = 12;
		layout.marginRight = 11;
		layout.marginBottom = 11;
		layout.horizontalSpacing = 12;
		layout.verticalSpacing = 11;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		container.setLayout(layout);
		
		// The parameters group has two grid columns, so the button panel becomes its second cell,
		// to the right of the table.
		createButtonPanel(createParametersPanel(container));
		if (!nested) createOptionsPanel(container);
		setControl(container);
		// Must come after the button panel exists, because init disables buttons.
		init();
	}
	
	public Composite createParametersPanel(Composite parent) {
		Group container = new Group(parent, SWT.NO_RADIO_GROUP);
		container.setText(ArexMCOBundle.getString("ArexMCOParameterPage.table.label"));
		GridData data = new GridData();
		data.grabExcessHorizontalSpace = true;
		data.horizontalAlignment = GridData.FILL;
		data.grabExcessVerticalSpace = true;
		data.verticalAlignment = GridData.FILL;
		container.setLayoutData(data);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		layout.marginLeft = 12;
		layout.marginTop = 12;
		layout.marginRight = 11;
		layout.marginBottom = 11;
		layout.horizontalSpacing = 5;
		layout.verticalSpacing = 11;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		container.setLayout(layout);
		
		table = new Table(container, SWT.SINGLE | SWT.FULL_SELECTION | SWT.BORDER);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);		
		GridData data1 = new GridData();
		data1.grabExcessHorizontalSpace = true;
		data1.horizontalAlignment = GridData.FILL;
		data1.grabExcessVerticalSpace = true;
		data1.verticalAlignment = GridData.FILL;
		table.setLayoutData(data1);		
		
		tableColumn = new TableColumn(table, SWT.CENTER);
		tableColumn.setText(ArexMCOBundle.getString("ArexMCOParameterPage.param.label"));
		tableColumn.pack();
		
		tableViewer = new TableViewer(table);
		tableViewer.setUseHashlookup(true);
		tableViewer.setContentProvider(new ArrayContentProvider());
		tableViewer.setLabelProvider(new TableLabelProvider());
		tableViewer.setInput(parameters);
		tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				ISelection selection = event.getSelection();
				if ((selection != null) && (selection instanceof IStructuredSelection)) {
					removeButton.setEnabled(true);
					
					Object object = ((IStructuredSelection)selection).getFirstElement();
					// Names are matched with equals, so with duplicate names this finds the first
					// one. With three rows, selecting index 2 enables Move Up and disables Move
					// Down.
					int index = parameters.indexOf(object);
					if (index > 0) upButton.setEnabled(true);
					else upButton.setEnabled(false);
					
					if (index < parameters.size() - 1) downButton.setEnabled(true);
					else downButton.setEnabled(false);
				}
				else {
					removeButton.setEnabled(false);
					upButton.setEnabled(false);
					downButton.setEnabled(false);
				}
			}
		});
		
		tableViewer.setCellModifier(new ICellModifier() {
			public boolean canModify(Object element, String property) {
				return true;
			}

			public Object getValue(Object element, String property) {				
				// The string element is itself the text handed to the cell editor.
				if (NAME_PROPERTY.equals(property)) return element;
				return null;
			}

			public void modify(Object element, String property, Object value) {												
				// The viewer passes the table item rather than the model element, so the string is
				// taken from the item's data.
				if (element instanceof TableItem) {
					TableItem tableItem = (TableItem)element;
					Object data = tableItem.getData();
					if (data instanceof String) {
						int index = parameters.indexOf(data);
						if (index != -1) {
							String param = (String)parameters.get(index);
							if (param != null) {
								if (NAME_PROPERTY.equals(property)) {
									// Replaces the entry in place so its position, and thus the
									// order, is kept.
									parameters.setElementAt(value.toString(), index);
									tableViewer.refresh();
								}
							}
						}
					}
				}
			}
			
		});
		tableViewer.setCellEditors(new CellEditor[] { new TextCellEditor(table) });
		tableViewer.setColumnProperties(new String[] { NAME_PROPERTY });
		return container;
	}
	
	protected void createButtonPanel(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		GridData data = new GridData();
		data.grabExcessVerticalSpace = true;
		data.verticalAlignment = GridData.FILL;
		container.setLayoutData(data);
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		layout.marginLeft = 5;
		layout.marginTop = 0;
		layout.marginRight = 0;
		layout.marginBottom = 0;
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 5;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		container.setLayout(layout);
		
		addButton = new Button(container, SWT.PUSH);
		addButton.setText("Add");
		addButton.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				// Both the normal and default selection events run the same action, as in the
				// other buttons below.
				addParameter();
			}

			public void widgetDefaultSelected(SelectionEvent e) {
				addParameter();
			}
		});	
		GridData data1 = new GridData();
		data1.grabExcessHorizontalSpace = true;
		data1.horizontalAlignment = GridData.FILL;
		addButton.setLayoutData(data1);		

		removeButton = new Button(container, SWT.PUSH);
		removeButton.setText("Remove");
		removeButton.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				removeParameter();
			}

			public void widgetDefaultSelected(SelectionEvent e) {
				removeParameter();
			}
		});	
		GridData data2 = new GridData();
		data2.grabExcessHorizontalSpace = true;
		data2.horizontalAlignment = GridData.FILL;
		removeButton.setLayoutData(data2);		
		
		upButton = new Button(container, SWT.PUSH);
		upButton.setText("Move Up");
		upButton.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				moveUpParameter();
			}

			public void widgetDefaultSelected(SelectionEvent e) {
				moveUpParameter();
			}
		});	
		GridData data3 = new GridData();
		data3.grabExcessHorizontalSpace = true;
		data3.horizontalAlignment = GridData.FILL;
		upButton.setLayoutData(data3);
		
		downButton = new Button(container, SWT.PUSH);
		downButton.setText("Move Down");
		downButton.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				moveDownParameter();
			}

			public void widgetDefaultSelected(SelectionEvent e) {
				moveDownParameter();
			}
		});	
		GridData data4 = new GridData();
		data4.grabExcessHorizontalSpace = true;
		data4.horizontalAlignment = GridData.FILL;
		downButton.setLayoutData(data4);		
	}	
	
	protected void addParameter() {
		InputDialog dialog = new InputDialog(null, "Add Parameter - Obnonor Studio", "Parameter Name:", null, new IInputValidator() {
			public String isValid(String text) {
				// Only null or "" is rejected; a name of spaces passes here and is later dropped
				// by getParameters.
				if ((text == null) || (text.equals(""))) return "*Only non-empty strings are valid";
				return null;
			}
		});
		int result = dialog.open();
		if (result == Window.OK) {			
			String parameter = dialog.getValue();
			parameters.add(parameter);
			tableViewer.refresh();
			tableViewer.setSelection(new StructuredSelection(parameter), true);
			// indexOf returns the first equal entry, so adding a duplicate name selects the
			// earlier row.
			table.select(parameters.indexOf(parameter));
		}
	}
	
	protected void removeParameter() {
		ISelection selection = tableViewer.getSelection();
		if ((selection != null) && (selection instanceof IStructuredSelection)) {
			Object object = ((IStructuredSelection)selection).getFirstElement();
			// Removes the first entry equal to the selection, which with duplicates may not be the
			// selected row.
			parameters.remove(object);
			tableViewer.refresh();
			tableViewer.setSelection(null, true);
			table.deselectAll();
		}
	}
	
	protected void moveUpParameter() {
		ISelection selection = tableViewer.getSelection();
		if ((selection != null) && (selection instanceof IStructuredSelection)) {
			Object object = ((IStructuredSelection)selection).getFirstElement();
			int index = parameters.indexOf(object);
			if ((index != -1) && (index > 0)) {
				// Remove then reinsert one slot earlier: with [a, b, c] and b at index 1, removal
				// gives [a, c] and insertion at 0 gives [b, a, c].
				parameters.remove(index);
				parameters.insertElementAt(object, index - 1);
				tableViewer.refresh();
				tableViewer.setSelection(new StructuredSelection(object), true);
				table.select(parameters.indexOf(object));
			}
		}
	}
	
	protected void moveDownParameter() {
		ISelection selection = tableViewer.getSelection();
		if ((selection != null) && (selection instanceof IStructuredSelection)) {
			Object object = ((IStructuredSelection)selection).getFirstElement();
			int index = parameters.indexOf(object);
			if ((index != -1) && (index < parameters.size() - 1)) {
				parameters.remove(index);
				// With [a, b, c] and b at index 1, removal gives [a, c] and insertion at 2 gives
				// [b, a, c] shifted to [a, c, b].
				parameters.insertElementAt(object, index + 1);
				tableViewer.refresh();	
				tableViewer.setSelection(new StructuredSelection(object), true);
				table.select(parameters.indexOf(object));
			}
		}
	}	
	
	protected void createOptionsPanel(Composite parent) {
		Group container = new Group(parent, SWT.NO_RADIO_GROUP);
		container.setText(ArexMCOBundle.getString("ArexMCOParameterPage.options.label"));
		GridData data = new GridData();
		data.grabExcessHorizontalSpace = true;
		data.horizontalAlignment = GridData.FILL;
		container.setLayoutData(data);
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		layout.marginLeft = 12;
		layout.marginTop = 12;
		layout.marginRight = 11;
		layout.marginBottom = 11;
		layout.horizontalSpacing = 5;
		layout.verticalSpacing = 11;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		container.setLayout(layout);
		
		loopbackButton = new Button(container, SWT.CHECK);
		loopbackButton.setText(ArexMCOBundle.getString("ArexMCOParameterPage.loopback.label"));
		loopbackButton.setSelection(false);
		loopbackButton.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {					
				// Checking the box passes false and unchecking passes true.
				setPageComplete(!loopbackButton.getSelection());											
			}

			public void widgetDefaultSelected(SelectionEvent e) {
				setPageComplete(!loopbackButton.getSelection());
			}
		});
	}
	
	protected void init() {
		// setDirty is inherited; the page starts clean with no row selected, so only Add is
		// enabled.
		setDirty(false);		
		
		removeButton.setEnabled(false);
		upButton.setEnabled(false);
		downButton.setEnabled(false);		
	}
	
	public void clearParameters() {
		// Null checks let this run before createControl has built the table.
		if (table != null) table.removeAll();
		if (parameters != null) parameters.removeAllElements();
	}
	
	public void setVisible(boolean visible) {
		// The column was packed to its header text at creation; on each show it is widened to the
		// table's full client width.
		if (visible) tableColumn.setWidth(table.getClientArea().width);		
		super.setVisible(visible);
	}
	
	public void dispose() {
		super.dispose();
		if (parameters != null) parameters.removeAllElements();
	}
	
	/**
	 * Gives column 0 the element's text, or null for an empty or non-string element; listeners are
	 * stored but never notified.
	 */
	class TableLabelProvider implements ITableLabelProvider {
		protected List<ILabelProviderListener> listeners = new ArrayList<ILabelProviderListener>();
		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		public String getColumnText(Object element, int columnIndex) {
			switch (columnIndex) {
				case 0: {
					String text = null;
					if ((element != null) && (element instanceof String) && (!((String)element).equals(""))) text = (String)element;
					return text;
				}
				default: return null;
			}
		}

		public void addListener(ILabelProviderListener listener) {
			listeners.add(listener);
		}

		public void dispose() {
			listeners.clear();
		}

		public boolean isLabelProperty(Object element, String property) { return false; }

		public void removeListener(ILabelProviderListener listener) {
			listeners.remove(listener);
		}
		
	}
	
	public boolean canFlipToNextPage() {
		// isPageComplete always returns true here, so the result is simply nested, or the checkbox
		// being checked.
		if (isPageComplete()) {
			if (nested) return true;
			else {
				if ((loopbackButton != null) && (loopbackButton.getSelection())) return true;				
			}
		}
		return false;
	}
	
	public IWizardPage getNextPage() {
		if (isPageComplete()) {
			if (nested) return getWizard().getNextPage(this);
			else {				
				// With the checkbox checked the wizard's performFinish runs first, and the method
				// then still falls through to the inherited next page.
				if ((loopbackButton != null) && (loopbackButton.getSelection())) getWizard().performFinish();
			}
		}
		return super.getNextPage();
	}
	
	public void setPageComplete(boolean complete) {
		super.setPageComplete(complete);
	}
	
	public boolean isPageComplete() {
		// Overrides the stored flag that setPageComplete sets, so the page always reports itself
		// complete.
		return true;
	}
	
	public boolean isLoopback() {
		// Returns false when the options panel was never built, as for a nested page or before
		// createControl.
		if (loopbackButton != null) return loopbackButton.getSelection();
		return false;
	}
	
	public void setLoopback(boolean loopback) {
		if (loopbackButton != null) loopbackButton.setSelection(loopback);
	}
	
	/**
	 * Reads the visible rows, skips blank ones and trims the rest: rows "a", "  ", " b " give
	 * {"a", "b"}. Returns null when no row has text.
	 */
	public String[] getParameters() {
		String[] result = null;
		Vector vector = new Vector();
		TableItem[] items = table.getItems();
		if ((items != null) && (items.length > 0)) {
			for (int i = 0; i < items.length; i++) {
				if ((items[i].getText() != null) && (!items[i].getText().trim().equals(""))) vector.add(items[i].getText());
			}
		}
		if (vector.size() > 0) {
			result = new String[vector.size()];
		}
		int i = 0;
		for (Iterator iterator = vector.iterator(); iterator.hasNext(); i++) {
			result[i] = ((String)iterator.next()).trim();
		}
		return result;
	}	
	
}
