/*
 * A wizard page that lists one row per field checked on the previous page and lets the user set
 * each row's label and the schema attribute its value binds to. When the page becomes visible,
 * setVisible picks a schema parser, rebuilds the rows and fills a default binding for each one.
 * After that, mouse clicks open a shared TableEditor over column 0 (free text) or column 2 (a
 * read-only combo of attribute names), and listeners copy each edit straight into the selected
 * row. The wizard then reads the results back one row at a time through getLabelName and
 * getAttributeName.
 */
package com.obnonor.data.wizards;

import com.obnonor.common.schemas.SchemaManager;
import com.obnonor.common.xml.SchemaParser;
import com.obnonor.visualeditor.ui.Designer;

import java.util.ArrayList;
import java.util.Vector;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

class AttributeWizardPage extends WizardPage {
	/**
	 * A marker binding for elements with mixed content; it is written both as the row's column 2
	 * text and as the row's data.
	 */
	public static final String CHILD_TEXT = "#childText";

	/**
	 * A marker binding for elements that contain child elements, stored the same way as
	 * CHILD_TEXT.
	 */
	public static final String ITERATOR = "#iterator";
	
	protected TableViewer _tableViewer = null;
	protected Table _table = null;
	protected TextCellEditor _textCellEditor = null;
	protected ComboBoxCellEditor _comboCellEditor = null;
	protected IStructuredSelection _selection = null;
    /**
     * One editor shared by both cell editors, so only one cell is open for editing at a time.
     */
    private TableEditor _tableEditor = null;
	/**
	 * Set in setVisible, so the mouse handler and the row defaults depend on the page having been
	 * shown first.
	 */
	private SchemaParser _schemaParser = null;


	/**
	 * Constructor for the page.
	 */
	public AttributeWizardPage(IStructuredSelection selection) {
		super("Field Attribute Settings");
		setTitle("Field Settings");
		setDescription(
			"Choose the attributes for the fields to place in the form where the bindings occurs.");
		_selection = selection;
	}

	/**
	 * @see IDialogPage#createControl(Composite)
	 */
	public void createControl(Composite parent) {
        
        Composite pageComposite = new  Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.horizontalSpacing = 10;
        layout.verticalSpacing = 10;
        pageComposite.setLayout(layout);
        GridData gridData1 = new org.eclipse.swt.layout.GridData();
        gridData1.horizontalAlignment = GridData.FILL;
        gridData1.grabExcessHorizontalSpace = true;
        gridData1.grabExcessVerticalSpace = true;
        gridData1.verticalAlignment = org.eclipse.swt.layout.GridData.FILL;
        pageComposite.setLayoutData(gridData1);
        Label label1 = new Label(pageComposite, SWT.NONE);
        label1.setText("Binding locations");
        _tableViewer = new TableViewer(pageComposite, SWT.BORDER);
        _tableViewer.getControl().setLayoutData(new GridData(GridData.FILL_BOTH));
        _table = (Table)_tableViewer.getControl();
        _table.setHeaderVisible(true);
        _table.setLinesVisible(true);
        // Editing starts on mouse up: the listener finds the row and column under the pointer,
        // selects that row, then opens the matching cell editor. Column 1 (widget type) is never
        // editable.
        _table.addMouseListener(new MouseListener(){

			public void mouseDoubleClick(MouseEvent e) {
			}

			public void mouseDown(MouseEvent e) {
			}

			public void mouseUp(MouseEvent event) {
				TableItem item = getSelectedTableItem(event.y);
				if(item != null){
                    _table.setSelection(new TableItem[]{item});
					int column = getSelectedColumn(event.x);
                    // The combo items are the attribute names the schema gives for the row's
                    // widget type. A marker kept as the row's data is appended to them, so a
                    // default such as ITERATOR stays selectable.
                    if(column == 2) {
						String[] values = _schemaParser.getAttributeNames(item.getText(1), new ArrayList());
						Vector valuesV = new Vector();
						for(int i=0; i< values.length; i++) {
							valuesV.addElement(values[i]);
						}
						String data = (String)item.getData();
						if(data != null) {
							valuesV.addElement(data);
						}
							
						String[] temp = new String[valuesV.size()];
						valuesV.copyInto(temp);
						_comboCellEditor.setItems(temp);
                    	addCellEditor(item, _comboCellEditor, column);
                    }
                    else if(column == 0) {
                        addCellEditor(item, _textCellEditor, column);
                    }
				}
				
			}
        	// Only the y range of each row's first cell is compared, so a click anywhere across
        	// the row's height matches it. Returns null below the last row.
        	private TableItem getSelectedTableItem(int mouseY) {
				TableItem[] items = _table.getItems();
				
				for(int i = 0; i < items.length; i++) {
					Rectangle rect = items[i].getBounds(0);
					if(mouseY >= rect.y && mouseY <= (rect.y+rect.height)) {
						return items[i];
					}
				}
				
				
        		return null;
            }   
        
			// Adds up the column widths from the left. With widths 100, 200 and 200, x=150 gives
			// column 1 and x=350 gives column 2. Past x=500 the result is -1, and that opens no
			// editor.
			private int getSelectedColumn(int mouseX) {
				int width = 0;
				TableColumn[] columns = _table.getColumns();
				for(int i = 0; i < columns.length; i++) {
					width += columns[i].getWidth();
					if(mouseX <= width) {
						return i;
					}
				}
				return -1;
			}
            
			// The editor is activated first, then sized from its own layout data, given the cell's
			// current value and attached to the cell.
			private void addCellEditor(TableItem item, CellEditor cellEditor, int column) {
                cellEditor.activate();
				Control control = cellEditor.getControl();
				CellEditor.LayoutData data = cellEditor.getLayoutData();
				_tableEditor.horizontalAlignment = data.horizontalAlignment;
				_tableEditor.grabHorizontal = data.grabHorizontal;
				_tableEditor.minimumWidth = data.minimumWidth;
				
				// A combo editor takes an index, not a string, so the column 2 text is turned into
				// its position in the combo's items.
				if(column == 2) {
					int attrib = getSelectedAttribute(item.getText(column));
					cellEditor.setValue(new Integer(attrib));
				} else {
				    cellEditor.setValue(item.getText(column));
				}
				_tableEditor.setEditor(control, item, column);
                setErrorMessage(cellEditor.getErrorMessage());
        
        	}
        
        	// Looks in the combo items that were just set. When the text is not found, for example
        	// an empty binding, it falls back to index 0, the first item.
        	private int getSelectedAttribute(String text) {
        		CCombo combo = (CCombo)_comboCellEditor.getControl();
				for(int i = 0; i < combo.getItemCount(); i++) {
					if(combo.getItem(i).equals(text)) {
						return i;
					}
				}
				return 0;
			}

        });
        
        // The column order matters. Column 0 holds the label, column 1 the widget type and column
        // 2 the binding, and the handlers above use these indexes.
        TableColumn fieldNameTC = new TableColumn(_table, SWT.NONE);
        fieldNameTC.setText("Field Name");
        fieldNameTC.setWidth(100);
        TableColumn widgetTypeTC = new TableColumn(_table, SWT.NONE);
        widgetTypeTC.setText("Widget Type");
        widgetTypeTC.setWidth(200);
        TableColumn bindingLocationTC = new TableColumn(_table, SWT.NONE);
        bindingLocationTC.setText("Binding Location");
        bindingLocationTC.setWidth(200);
        
        _textCellEditor = new TextCellEditor(_table, SWT.SINGLE);
		Text textField = ((Text)_textCellEditor.getControl());
		// Every keystroke is written into column 0 of the selected row, so the table is updated
		// without waiting for the editor to commit. The write happens only when exactly one row is
		// selected.
		textField.addModifyListener(new ModifyListener() {
		
			public void modifyText(ModifyEvent e) {
				TableItem[] items = _table.getSelection();
				
				Text text = ((Text)_textCellEditor.getControl());
				String value = text.getText();
				
				if(items.length == 1) {
					items[0].setText(0, value);
				}
				
			}
		});
        _comboCellEditor = new ComboBoxCellEditor(_table, new String[0], SWT.READ_ONLY);
        CCombo comboField = ((CCombo)_comboCellEditor.getControl());
		// Picking an item writes its text into column 2 of the single selected row right away.
		comboField.addSelectionListener(new SelectionListener() {
		
			public void widgetSelected(SelectionEvent e) {
				TableItem[] items = _table.getSelection();
				CCombo combo = ((CCombo)_comboCellEditor.getControl());
				String value = combo.getText();
				if(items.length == 1) {
				    items[0].setText(2, value);
				}
			}
		
			public void widgetDefaultSelected(SelectionEvent e) {				
			}
		});
        _tableEditor = new TableEditor(_table);

		// Leaves the page incomplete until setVisible has filled the table.
		initialize();
		setControl(pageComposite);
	}
	
	/**
	 * Marks the page as incomplete until it is shown.
	 */
	protected void initialize() {
		setPageComplete(false);
	}
	
	/**
	 * @see WizardPage#setVisible(boolean)
	 */
	public void setVisible(boolean visible) {
		// The rows are rebuilt each time the page is shown, so they follow any change made on the
		// earlier pages.
		if (visible) {
			String binding = null;
			// The page two steps back must be a DataBoundWizardPage or a
			// GenerateBoundContainerPage. Only the second one can supply a designer.
			IWizardPage prevPage = getPreviousPage().getPreviousPage();
			IProject project = null;
			Designer designer = null;
			if(prevPage instanceof DataBoundWizardPage) {
				project = ((DataBoundWizardPage)prevPage).getSelectedProject();
			} else {
				project = ((GenerateBoundContainerPage)prevPage).getSelectedProject();
				designer = ((GenerateBoundContainerPage)prevPage)._elementModel.getDesigner();
			}
			// The parser comes from the designer when one is available. Otherwise it comes from
			// the project's schema repository.
			if(designer != null) {
				_schemaParser = designer.getUiSchemaParser();
			} else {
				_schemaParser = 
					SchemaManager.getSchemaRepository(project).getUiSchemaParser(project);
			}
			_table.removeAll();
			
			// The immediately previous page must be a FieldWizardPage. Its checked items are table
			// rows: column 1 holds a method name and column 3 holds the UI field type.
			Vector fieldNames = ((FieldWizardPage)getPreviousPage()).getCheckedItems();
			for(int i=0; i< fieldNames.size(); i++) {
				TableItem tableItem = (TableItem)fieldNames.elementAt(i);
                
				String methodName = tableItem.getText(1);
				String uiField = tableItem.getText(3);
				TableItem item = new TableItem(_table, SWT.NONE);
				item.setText(formatMethodName(methodName));
				item.setText(1, uiField);
				// The default binding is chosen in this order: a "text" attribute, then ITERATOR
				// when the element has child elements, then CHILD_TEXT for mixed content, then the
				// first attribute name. If none of these applies, column 2 is left empty.
				if(_schemaParser.containsAttribute(uiField, "text")) {
					item.setText(2, "text");
				} else if(_schemaParser.getElementCount(uiField) != 0) {
					item.setText(2, ITERATOR);
					item.setData(ITERATOR);
				} else if(_schemaParser.hasMixedType(uiField)) {
					item.setText(2, CHILD_TEXT);
					item.setData(CHILD_TEXT);
				} else {
					String[] attributes = _schemaParser.getAttributeNames(uiField, new ArrayList());
					if(attributes != null && attributes.length > 0) {
						item.setText(2, attributes[0]);
					} 
				}
			}
			
			// The page counts as complete as soon as it has been filled, even when no row was
			// produced.
			setPageComplete(true);

		}
		super.setVisible(visible);
	}
	/**
	 * Format the method name by removing "get", "is", "has", "on" or "contains",
	 * separating words at upper-case letters and cutting off anything from
	 * the first "(" or "[".
	 * @param methodName The method to format.
	 * @return is the modified method name free of any prefexes.
	 */
	public String formatMethodName(String methodName) {
		// At most one prefix is removed, and the first match in the order shown is the one used.
		String formattedName = methodName;
		if(methodName.startsWith("get")){
			formattedName = methodName.substring("get".length());
		} else if(methodName.startsWith("is")){
			formattedName = methodName.substring("is".length());
		} else if(methodName.startsWith("has")){
			formattedName = methodName.substring("has".length());
		} else if(methodName.startsWith("on")){
			formattedName = methodName.substring("on".length());
		} else if(methodName.startsWith("contains")){
			formattedName = methodName.substring("contains".length());
		}
		// The scan starts at index 1, so a leading capital gets no space in front of it. For
		// example, "getFirstName" becomes "FirstName" and then "First Name".
		for(int i=1; i<formattedName.length(); i++) {
			char c = formattedName.charAt(i);
			if(c >= 'A' && c <= 'Z') {
				formattedName = formattedName.substring(0,i) + " " + formattedName.substring(i);
				// Skips past the capital that just moved one place to the right. Without this step
				// the same letter would be found again and spaces would keep being added.
				i++;
			}
		}
		
		// The cut happens after the spaces are added. For example, "getItems(int)" becomes
		// "Items(int)" and then "Items".
		int index = formattedName.indexOf("(");
		if(index != -1) {
			formattedName = formattedName.substring(0, index);
		}
		index = formattedName.indexOf("[");
		if(index != -1) {
			formattedName = formattedName.substring(0, index);
		}
		return formattedName;
			
		
		
	}
	
	/**
	 * The row must exist in the table. Returns the binding, which is the column 2 text.
	 */
	public String getAttributeName(int row) {
		TableItem item = _table.getItem(row);
		return item.getText(2);
	}
	
	/**
	 * Returns the column 0 text, either the formatted method name or whatever the user typed over
	 * it.
	 */
	public String getLabelName(int row) {
		TableItem item = _table.getItem(row);
		return item.getText();
	}

}
