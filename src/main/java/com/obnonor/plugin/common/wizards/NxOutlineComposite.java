/*
 * Shows a tree of elements beside a two-column attribute table in a two-column grid, and refills
 * the table with the names and values of whichever element node is selected in the tree. In
 * show-all mode the rows come from the schema's attribute list for the element, otherwise from the
 * element's own attribute names, and an optional filter keeps only keys starting with "on". Two
 * optional modes change the table: a checkbox list where at most one row stays checked, and
 * in-place editing of the "id" value cell. The constructor flags must be stored before the table
 * is built, because createAttributeTable reads them.
 */
package com.obnonor.plugin.common.wizards;

import com.obnonor.common.schemas.SchemaManager;
import com.obnonor.common.xml.SchemaParser;
import com.obnonor.plugin.common.treeview.AbstractNxTreeViewObject;
import com.obnonor.plugin.common.treeview.NxElementTreeViewObject;
import com.obnonor.plugin.common.treeview.NxTreeViewContentProvider;
import com.obnonor.plugin.common.treeview.NxTreeViewLabelProvider;
import com.obnonor.plugin.common.treeview.RootNxTreeViewObject;
import com.obnonor.visualeditor.element.ElementModel;

import java.util.Iterator;

import org.eclipse.emf.common.util.EList;
import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.xsd.XSDAttributeDeclaration;
import org.eclipse.xsd.XSDAttributeUse;

public class NxOutlineComposite extends Composite
{
	public TreeViewer elementTreeViewer;
	public Table attributeTable;
	public CheckboxTableViewer attributeTableViewer;
    /**
     * When true, rows follow the schema's declared attributes, so attributes the element has not
     * set still appear with their current value.
     */
    private boolean showAllAttributes = false;
    /**
     * Changed after construction only through setShowEventAttributesOnly, which also refreshes the
     * table.
     */
    private boolean showEventAttributesOnly = false;
    private TableColumn fixedNameColumn;
    private TableColumn fixedValueColumn;	
    /**
     * Reassigned on every table refresh in show-all mode, so it always belongs to the last element
     * shown.
     */
    protected SchemaParser schemaParser;
    /**
     * Decides whether a CheckboxTableViewer is built; attributeTableViewer is assigned only in
     * that mode, and getSelectedAttribute relies on it.
     */
    private boolean attributeSelectable = false;
	private boolean idEditable = false;
	
    public NxOutlineComposite(Composite _parent, boolean showAllAttributes)
	{
        this(_parent, showAllAttributes, false);
	}
	
    public NxOutlineComposite(Composite _parent, boolean showAllAttributes, boolean attributeSelectable)
	{
        this(_parent, showAllAttributes, attributeSelectable, false);
	}
	
    public NxOutlineComposite(Composite _parent, boolean showAllAttributes, boolean attributeSelectable, boolean idEditable)
	{
		super(_parent, SWT.NONE);
        // These assignments must precede createAttributeTable below, which branches on
        // attributeSelectable and idEditable.
        this.showAllAttributes = showAllAttributes;
        this.attributeSelectable = attributeSelectable;
        this.idEditable = idEditable;
		// Two columns with no margins: the tree, created first, lands in column one and the table
		// in column two.
		GridLayout grid = new GridLayout(2, false);
		grid.marginHeight = 0;
		grid.marginWidth = 0;
		this.setLayout(grid);
		this.createElementTreeViewer(this);
		this.createAttributeTable(this);
	}
	
	private void createElementTreeViewer(Composite parent)
	{
		this.elementTreeViewer = new TreeViewer(parent, SWT.BORDER);
		this.elementTreeViewer.setContentProvider(new NxTreeViewContentProvider());
		this.elementTreeViewer.setLabelProvider(new NxTreeViewLabelProvider("com.obnonor.plugin.common"));
        // Expanding every level on setInput creates a TreeItem for every node, which the recursive
        // selectElementFromTree search depends on, since it walks TreeItems only.
        this.elementTreeViewer.setAutoExpandLevel(AbstractTreeViewer.ALL_LEVELS);
		Tree tree = this.elementTreeViewer.getTree();
		// Only selections whose first element is an NxElementTreeViewObject refill the table; any
		// other selection leaves the current rows in place.
		this.elementTreeViewer.addSelectionChangedListener(new ISelectionChangedListener()
		{
			public void selectionChanged(SelectionChangedEvent event)
			{
				if (event.getSelection() instanceof StructuredSelection)
				{
					StructuredSelection selection = (StructuredSelection) event.getSelection();
					Object object = selection.getFirstElement();
					if (object instanceof NxElementTreeViewObject)
					{
						NxElementTreeViewObject eto = (NxElementTreeViewObject)object;
						updateAttributeTable(eto.getElement());
					}
				}
			}
		});
        // The tree keeps a width hint of 250 and stretches only vertically, leaving the remaining
        // width to the table.
        GridData data = new GridData(GridData.FILL_VERTICAL);
        data.widthHint = 250;
		tree.setLayoutData(data);
    }
	
    /**
     * Starts a depth-first search from each top-level item.
     */
    public void selectElementFromTree(ElementModel elementModel)
	{
		TreeItem[] treeItems = this.elementTreeViewer.getTree().getItems();
		for (int i = 0; i < treeItems.length; i++)
		{
			selectElementFromTree(treeItems[i], elementModel);
		}
	}
	
    /**
     * Matches by object identity against each item's element and stops descending a branch once it
     * is found. Every item's data is cast to AbstractNxTreeViewObject, so the tree may hold only
     * such nodes.
     */
    private void selectElementFromTree(TreeItem treeItem, ElementModel elementModel)
	{
		if (treeItem == null ||  elementModel == null) return;
        if (elementModel == ((AbstractNxTreeViewObject) treeItem.getData()).getElement())
		{
			this.elementTreeViewer.setSelection(new StructuredSelection(treeItem.getData()), true);
			return;
		}
		TreeItem subTreeItems[] = treeItem.getItems();
		for (int i = 0; i < subTreeItems.length; i++)
		{
			selectElementFromTree(subTreeItems[i], elementModel);
		}
	}
	
    public void setTreeViewerInput(Object inputData)
	{
		this.elementTreeViewer.setInput(inputData);
		// The input must yield at least one top-level item, because getItem(0) is read without a
		// check.
		this.elementTreeViewer.setSelection(new StructuredSelection(this.elementTreeViewer.getTree().getItem(0).getData()), true);
		if (inputData instanceof RootNxTreeViewObject)
		{
			// For a root object, the first child's attributes are loaded directly from the model
			// rather than from the tree item.
			RootNxTreeViewObject rto = (RootNxTreeViewObject) inputData;
			Object children[] = rto.getChildren(null);
			if (children != null && children.length > 0)
			{
				updateAttributeTable(((AbstractNxTreeViewObject) children[0]).getElement());
			}
		}
	}
	
    private void createAttributeTable(Composite parent)
	{
        if (this.attributeSelectable) {
        	// The single-selection check list is what getSelectedAttribute reads from.
        	attributeTableViewer = org.eclipse.jface.viewers.CheckboxTableViewer.newCheckList(parent, SWT.SINGLE | SWT.FULL_SELECTION | SWT.BORDER);
            attributeTable = attributeTableViewer.getTable();
            attributeTableViewer.addCheckStateListener(new ICheckStateListener() {
				// Keeps at most one row checked. Example: row "a" is checked and the user checks
				// "b", so "a" is unchecked and "b" becomes the selection. Unchecking "b" clears
				// the selection.
				public void checkStateChanged(CheckStateChangedEvent event) {
					// Uncheck all checked attributes except that one of the event object
					Object[] checkedElements = attributeTableViewer.getCheckedElements();
					for (int i = 0; i < checkedElements.length; i++) {
						if (event.getElement() != checkedElements[i]) {
							attributeTableViewer.setChecked(checkedElements[i], false);
						}
					}
					if (event.getChecked()) {
						attributeTableViewer.setSelection(new StructuredSelection(event.getElement()));
					} else {
						attributeTableViewer.setSelection(null);						
					}
				}
            });
        } else {
        	// Without the selectable mode there is no viewer, only a plain table.
        	attributeTable = new Table(parent, SWT.FULL_SELECTION | SWT.BORDER);
        }
		this.attributeTable.setHeaderVisible(true);
		this.attributeTable.setLinesVisible(true);
		GridData data = new GridData(GridData.FILL_BOTH); 
		this.attributeTable.setLayoutData(data);
		// Name is column 0 and Value is column 1; the mouse handler and the id editor address
		// cells by these indices.
		this.fixedNameColumn = new TableColumn(this.attributeTable, SWT.NONE);
		this.fixedNameColumn.setText("Name");
		this.fixedNameColumn.pack();
		
		this.fixedValueColumn = new TableColumn(this.attributeTable, SWT.NONE);
		this.fixedValueColumn.setText("Value");
		this.fixedValueColumn.pack();

		
		// enable editing of id attribute
        if (this.idEditable) {
			// The TableEditor places idCellEditor's control over the clicked cell.
			_tableEditor = new TableEditor(this.attributeTable);
			idCellEditor = new TextCellEditor(this.attributeTable, SWT.SINGLE);
			((Text)idCellEditor.getControl()).addModifyListener(new ModifyListener()
			{
				// Mirrors each keystroke into column 1 of the single selected row, so the row
				// shows the new id while it is being typed.
				public void modifyText(ModifyEvent e)
				{
					TableItem[] selected = attributeTable.getSelection();
					String str = ((Text)e.widget).getText();
					if (selected.length == 1) selected[0].setText(1, str);
				}
			});
			
			this.attributeTable.addMouseListener(new MouseListener()
				{
					public void mouseDoubleClick(MouseEvent e) {}
					public void mouseDown(MouseEvent _e) {}
					// Hit-tests the release point itself, reselects that row, and opens the editor
					// only when the click falls in the Value column of the row named "id".
					public void mouseUp(MouseEvent _e) 
					{
						TableItem item = getSelectedTableItem(_e.y);
						attributeTable.deselectAll();
						if (item != null)
						{
							attributeTable.setSelection(new TableItem[]{item});
							int selectedColumn = getSelectedColumn(_e.x);
							String key = item.getText(0);
							if (selectedColumn == 1 && "id".equals(key))
							{
								addCellEditor(item, idCellEditor, selectedColumn);
							}
						}
					}
					// Compares y against each row's column-0 bounds, edges included; a click below
					// the last row gives null.
					private TableItem getSelectedTableItem(int y)
					{
						TableItem[] items = attributeTable.getItems();
						for (int i = 0; i < items.length; i++)
						{
							Rectangle rect = items[i].getBounds(0);
							if (y >= rect.y && y <= rect.y + rect.height) return items[i];
						}
						return null;
					}
					
					// Sums column widths left to right. Example: widths 80 and 120 with x = 150
					// give 80 (not reached), then 200 ≥ 150, so the result is column 1. A point
					// past the total width falls back to 0.
					private int getSelectedColumn(int x)
					{
						int growth = 0;
						TableColumn[] columns = attributeTable.getColumns();
						for (int i = 0; i < columns.length; i++)
						{
							growth += columns[i].getWidth();
							if (x <= growth) return i;
						}
						return 0;
					}
				}
			);
        }
	}

	private TableEditor _tableEditor;
	public TextCellEditor idCellEditor;
	
	// prepare cell editor for editing cell
	private void addCellEditor(TableItem item, final CellEditor cellEditor, int column)
	{
		cellEditor.activate();
		Control control = cellEditor.getControl();
		CellEditor.LayoutData data = cellEditor.getLayoutData();
		_tableEditor.horizontalAlignment = data.horizontalAlignment;
		_tableEditor.grabHorizontal = data.grabHorizontal;
		_tableEditor.minimumWidth = data.minimumWidth;
		cellEditor.setValue(item.getText(column));
		_tableEditor.setEditor(control, item, column);
		cellEditor.setFocus();
		// The cast holds because a TextCellEditor's control is a Text.
		Text text = (Text)cellEditor.getControl();
		// Selecting the whole current value lets typing replace it.
		text.setSelection(0, item.getText(column).length());
	}

	/**
	 * Clears all rows, then rebuilds them from either the schema or the element, and repacks both
	 * columns to fit.
	 */
	private void updateAttributeTable(ElementModel element)
	{
		this.attributeTable.removeAll();
        // with all attributes shown, the schema's attribute list defines the rows
        if (this.showAllAttributes) {
			// The schema parser is looked up on each call through the element's designer project
			// and its namespace URI.
			this.schemaParser = SchemaManager.getSchemaRepository(element.getDesigner().getProject()).getSchemaParser(element.getNamespaceUri());
            EList props = this.schemaParser != null ? this.schemaParser.getProperties(element.getLocalName()) : null;
            // When no parser or no property list is found, control falls through to the element's
            // own attribute names below.
            if (props != null) {
				Iterator iter = props.iterator();
                XSDAttributeUse attUse = null;
                XSDAttributeDeclaration attDecl = null;
                TableItem item = null;
                while(iter.hasNext()) {
                    attUse = (XSDAttributeUse) iter.next();
                    attDecl = attUse.getAttributeDeclaration();
					String key = attDecl.getName();
                    // Show only event attributes (attr. with "on" prefix)
                    if (this.showEventAttributesOnly && !key.startsWith("on")) continue;
                    String value = element.getAttribute(key);
                    item = new TableItem(this.attributeTable, SWT.NONE);
                    // The row data is the attribute key; the check list reports this data back,
                    // and getSelectedAttribute casts it to String.
                    item.setData(key);
                    item.setText(new String[]{key, value});
                }
				this.fixedNameColumn.pack();
				this.fixedValueColumn.pack();
                // Skips the fallback, which would otherwise add the element's attributes a second
                // time.
                return;
            }
        }
		// Used when show-all mode is off or the schema yields no attribute list; a null name array
		// leaves the table empty.
		String[] attributeKeys = element.getAttributeNames();
		if (attributeKeys != null) {
			for (int i = 0; i < attributeKeys.length; i++) {
				String key = attributeKeys[i];
                // Show only event attributes (attr. with "on" prefix)
                if (this.showEventAttributesOnly && !key.startsWith("on")) continue;
				TableItem item = new TableItem(this.attributeTable, SWT.NONE);
				String value = element.getAttribute(key);
				item.setData(key);
				item.setText(new String[]{key, value});
			}
		}
		// Repacking after the rows are filled sizes each column to its widest entry.
		this.fixedNameColumn.pack();
		this.fixedValueColumn.pack();
	}
	
	public Table getAttributeTable()
	{
		return this.attributeTable;
	}
	
	public TreeViewer getTreeViewer()
	{
		return this.elementTreeViewer;
	}

	/**
	 * Method returns selected element or null
	 */
	public Object getSelectedElement()
	{
		// Only the first element of a multi-element selection is returned.
		if (this.elementTreeViewer.getSelection() != null 
				&& this.elementTreeViewer.getSelection() instanceof StructuredSelection) {
			return ((StructuredSelection) this.elementTreeViewer.getSelection()).getFirstElement();
		} else {
			return null;
		}
	}

	/**
	 * Method returns selected attribute of event object or null (just single attribute can be selected)
	 */
	public String getSelectedAttribute()
	{
		// Thanks to the check listener at most one row is checked, so the first checked element is
		// the only one.
		Object[] checkedElements = this.attributeTableViewer.getCheckedElements();
		if (checkedElements != null && checkedElements.length > 0) {
			return (String) checkedElements[0];
		} else {
			return null;
		}
	}

	public void setShowEventAttributesOnly(boolean showEventAttributesOnly) {
		this.showEventAttributesOnly = showEventAttributesOnly;
		
		// Update Attribute table when value changed and there is any selected tree item
		if (this.getSelectedElement() != null) {
		    // The cast assumes the selected tree node is an AbstractNxTreeViewObject.
		    updateAttributeTable(((AbstractNxTreeViewObject) this.getSelectedElement()).getElement());
		}
	}
}
