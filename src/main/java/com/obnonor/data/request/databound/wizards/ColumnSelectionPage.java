package com.obnonor.data.request.databound.wizards;

import com.obnonor.common.utils.ElementUtil;
import com.obnonor.data.utils.DataUtil;
import com.obnonor.designer.utils.DesignerIDEHelper;
import com.obnonor.visualeditor.element.ElementModel;
import com.obnonor.visualeditor.ui.Designer;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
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
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.w3c.dom.Element;

/**
 * Page that will display what columns exist in the table selected
 * check all the columns that should be added to the object
 *
 */
public class ColumnSelectionPage extends WizardPage 
{
    // constant for this page
    public static final String PAGE_NAME = "ColumnSelectionPage";
    
    // the table viewer to show the columns
    private CheckboxTableViewer _checkboxTableViewer;
    /**
     * _table is the SWT control behind _checkboxTableViewer; both refer to the same widget.
     */
    private Table _table;
    private TableEditor _tableEditor;
    private TextCellEditor _textCellEditor;
    private Button _moveDownButton;
    private Button _moveUpButton;
    private Button _addTableItemButton;
    private Button _deleteTableItemButton;
    
    // hold on to the table
    protected org.eclipse.datatools.modelbase.sql.tables.Table table;

    // a checkbox enables/disables "replace existing column" during 
    // column creation
    private ElementModel targetElement;
    /**
     * Stays null when the target element cannot have columns; createColumns then treats null as
     * "replace".
     */
    private Button replaceColumnsButton;
    
    /**
     * The table argument is never stored, so the protected table field stays null.
     */
    protected ColumnSelectionPage(ElementModel targetElement, org.eclipse.datatools.modelbase.sql.tables.Table table) {
        super(PAGE_NAME);
        this.targetElement = targetElement;
         this.setTitle("Set columns for the Data Bounded Component");
         this.setDescription("Select or add columns that you want to add to the component");
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
     */
    public void createControl(Composite parent) 
    {
        Composite mainComposite = new Composite(parent, SWT.NONE);
        // Two columns: the column table on the left, the button panel on the right.
        GridLayout mainLayout = new GridLayout(2,false);
        mainLayout.horizontalSpacing = 10;
        mainLayout.verticalSpacing = 10;
        mainComposite.setLayout(mainLayout);
        mainComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
                
        // create the table and the table viewer
        createColumnTable(mainComposite);
        
        // create the cell editors to allow editing of the table
        createCellEditors();
        
        // create the table editor
        _tableEditor = new TableEditor(_table);
        
        // set up the buttons for editing the table
        createButtonPanel(mainComposite);   
        
        // use a checkbox to enable/disable "replace existing column" during
        // column creation by this wizard
        if (com.obnonor.common.utils.ElementUtil.canHaveColumns(
                targetElement.getFileElement())) {
                
            // Checked by default, so existing columns are removed unless the user clears it.
            replaceColumnsButton = new Button (mainComposite, SWT.CHECK);
            replaceColumnsButton.setText("Replace Exsiting Columns");
            replaceColumnsButton.setSelection(true);
        }
        
        // The page control must be set before the wizard can show this page.
        this.setControl(mainComposite);
    }
    
    /**
     * Creates the panel that contains all the buttons for editing
     * the Table Item for the Repetition.
     * @param parent
     */
    private void createButtonPanel(Composite parent)
    {
        // create Composite that will contain all the buttons
        Composite buttonComposite = new Composite(parent, SWT.NONE);
        GridLayout buttonLayout = new GridLayout();
        buttonLayout.marginHeight = 0;
        buttonLayout.marginWidth = 0;
        buttonComposite.setLayout(buttonLayout);
        // Buttons stay at the top, and the minimum width of 90 keeps the labels readable.
        GridData buttonData = new GridData(GridData.VERTICAL_ALIGN_BEGINNING); 
        buttonData.minimumWidth = 90;
        buttonComposite.setLayoutData(buttonData);
        
        // create the Move Up button and disable it
        _moveUpButton = new Button(buttonComposite, SWT.NONE);
        _moveUpButton.setText("Move Up");
        GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
        _moveUpButton.setLayoutData(gridData);
        // Move, Delete stay disabled until a row is clicked; the mouse listener turns them on.
        _moveUpButton.setEnabled(false);
        _moveUpButton.addSelectionListener(new SelectionListener()
        {
            public void widgetSelected(SelectionEvent se) 
            {
                // get the current position of the table item
                int position = _table.getSelectionIndex();
                
                // get the selected item
                TableItem selectedItem = _table.getItem(position);
                TableItem newItem = null;
                // Moving the first row up wraps it to the end: the copy is appended and the
                // original at index 0 is removed.
                if(position == 0)
                {
                    // The item count taken before the append equals the new item's index, so it is
                    // selected.
                    position = _table.getItemCount();
                    newItem = new TableItem(_table, SWT.NONE);
                }
                else
                {
                    // Inserting the copy at position-1 pushes the original down to position+1,
                    // which is disposed below.
                    newItem = new TableItem(_table, SWT.NONE, position-1);
                    position--;
                }
                
                // set the data the same as the selected one
                newItem.setText(selectedItem.getText());
                // Only columns 0 to 3 are copied; any further columns would be lost in the move.
                newItem.setText(1, selectedItem.getText(1));
                newItem.setText(2, selectedItem.getText(2));
                newItem.setText(3, selectedItem.getText(3));
                newItem.setChecked(selectedItem.getChecked());
                newItem.setImage(selectedItem.getImage());
                // The data must move with the text because getSelectedColumns reads the checked
                // items' data.
                newItem.setData(selectedItem.getData());
                
                // update the selection
                _table.select(position);
                
                // delete the selection
                selectedItem.dispose();
            }

            public void widgetDefaultSelected(SelectionEvent se) 
            {
            }
            
        });
        
        // create the Move Down button and disable it
        _moveDownButton = new Button(buttonComposite, SWT.NONE);
        _moveDownButton.setText("Move Down");
        gridData = new GridData(GridData.FILL_HORIZONTAL);
        _moveDownButton.setLayoutData(gridData);
        _moveDownButton.setEnabled(false);
        _moveDownButton.addSelectionListener(new SelectionListener()
        {
            public void widgetSelected(SelectionEvent se) 
            {
                // get the current position of the table item
                int position = _table.getSelectionIndex();
                
                // get the selected item
                TableItem selectedItem = _table.getItem(position);
                TableItem newItem = null;
                // Moving the last row down wraps it to the top by inserting the copy at index 0.
                if(position == (_table.getItemCount() - 1))
                {
                    position = 0;
                    newItem = new TableItem(_table, SWT.NONE, position);
                }
                else
                {
                    // The copy goes after the next row; the original is disposed below. Example:
                    // row 2 of 5 is copied to index 4 and the original at 2 is removed, so the
                    // copy ends at 3.
                    newItem = new TableItem(_table, SWT.NONE, position+2);
                    // The selected index is taken before the original is disposed, so for a middle
                    // row it is one past the copy's final index.
                    position+=2;
                }
                
                // set the data the same as the selected one
                newItem.setText(selectedItem.getText());
                newItem.setText(1, selectedItem.getText(1));
                newItem.setText(2, selectedItem.getText(2));
                newItem.setText(3, selectedItem.getText(3));
                newItem.setChecked(selectedItem.getChecked());
                newItem.setImage(selectedItem.getImage());
                newItem.setData(selectedItem.getData());
                
                // update the selection
                _table.select(position);
                
                // delete the selection
                selectedItem.dispose();
            }

            public void widgetDefaultSelected(SelectionEvent se) 
            {
            }
            
        });
        
        // create the Add button and enable it
        _addTableItemButton = new Button(buttonComposite, SWT.NONE);
        _addTableItemButton.setText("Add");
        gridData = new GridData(GridData.FILL_HORIZONTAL);
        _addTableItemButton.setLayoutData(gridData);
        _addTableItemButton.setEnabled(true);
        _addTableItemButton.addSelectionListener(new SelectionListener()
        {
            public void widgetSelected(SelectionEvent se) 
            {
                // add a new TableItem to the table
                TableItem newTableItem = new TableItem(_table, SWT.NONE);
                // The new row has no data Integer, so getSelectedColumns returns an empty string
                // for it.
                newTableItem.setText(1,"");
                newTableItem.setChecked(true);
                
                // set the selection
                _table.setSelection(_table.getItemCount()-1);
            }

            public void widgetDefaultSelected(SelectionEvent se) 
            {
            }
            
        });
        
        // create the Delete button and disable it
        _deleteTableItemButton = new Button(buttonComposite, SWT.NONE);
        _deleteTableItemButton.setText("Delete");
        gridData = new GridData(GridData.FILL_HORIZONTAL);
        _deleteTableItemButton.setLayoutData(gridData);
        _deleteTableItemButton.setEnabled(false);
        _deleteTableItemButton.addSelectionListener(new SelectionListener()
        {
            public void widgetSelected(SelectionEvent se) 
            {
                // get the selection from the table and dispose of the selection
                int itemIndex = _table.getSelectionIndex();
                TableItem selectedItem = _table.getItem(itemIndex);
                selectedItem.dispose();
                _moveUpButton.setEnabled(false);
                _moveDownButton.setEnabled(false);
                _deleteTableItemButton.setEnabled(false);
            }

            public void widgetDefaultSelected(SelectionEvent se) 
            {
            }
        });
    }
    
    private void createCellEditors()
    {
        // set the cell editor for the table
        _textCellEditor = new TextCellEditor(_table,SWT.SINGLE);
        ((Text) _textCellEditor.getControl()).addModifyListener(new ModifyListener()
        {
            public void modifyText(ModifyEvent modifyEvent) 
            {
                // get the selected row
                TableItem[] selectedTableItems = _table.getSelection();
                // get the text 
                String text = ((Text) _textCellEditor.getControl()).getText();
                // The typed name is written only when exactly one row is selected.
                if(selectedTableItems.length == 1)
                {
                    // Column 1 holds the editable column name; column 0 holds the source name.
                    selectedTableItems[0].setText(1,text);
                }
                
            }
        });
    }
    
    /**
     * Create the Checked Table Viewer
     * @param parent The parent composite to add the table viewer
     */
    private void createColumnTable(Composite parent)
    {
        // create the table viewer
        _checkboxTableViewer = CheckboxTableViewer.newCheckList(parent, 
                SWT.BORDER);
        _checkboxTableViewer.getControl().setLayoutData(
                new GridData(GridData.FILL_BOTH));
        _table = (Table)_checkboxTableViewer.getControl();
        _table.setHeaderVisible(true);
        _table.setLinesVisible(true);
        
        GridData tableData = new GridData(GridData.FILL_BOTH);
        // A height hint of 200 keeps the table from collapsing when there are few rows.
        tableData.heightHint = 200;
        _table.setLayoutData(tableData);
        
        // add mouse listener
        _table.addMouseListener(new MouseListener(){
            public void mouseDoubleClick(MouseEvent me) 
            {
            }

            public void mouseDown(MouseEvent me) 
            {
            }

            public void mouseUp(MouseEvent me) 
            {
                // check if row is selected
                TableItem selectedTableItem = getSelectedTableItem(me.y);
                if(selectedTableItem != null)
                {
                    // highlight the table item
                    _table.setSelection(new TableItem[]{selectedTableItem});
                   
                    // get the column and then actually open the editor
                    int columnIndex = getSelectedColumn(me.x);
                    // check which column should drop down the list
                    if(columnIndex == 1)
                    {
                        // need to display the text cell editor
                        addCellEditor(selectedTableItem, _textCellEditor, columnIndex);
                    }
                    
                    _moveUpButton.setEnabled(true);
                    _moveDownButton.setEnabled(true);
                    _deleteTableItemButton.setEnabled(true);
                }
                else
                {
                    _moveUpButton.setEnabled(false);
                    _moveDownButton.setEnabled(false);
                    _deleteTableItemButton.setEnabled(false);
                    // Clicking below the last row clears the selection and disables the row
                    // buttons.
                    _table.setSelection(-1);
                }
            }
            
            // get the selected TableItem
            private TableItem getSelectedTableItem(int y)
            {
                TableItem selectedTableItem = null;

                // check how many Table Item you have
                TableItem[] tableItems = _table.getItems();
                for (int i = 0; i < tableItems.length; i++)
                {
                    Rectangle bounds = tableItems[i].getBounds(0);
                    // Both edges count, so a y on the border between two rows goes to the upper
                    // row.
                    if (y >= bounds.y && y <= (bounds.y + bounds.height))
                    {
                        selectedTableItem = tableItems[i];
                        break;
                    }
                }

                return selectedTableItem;
            }

            // get the selected column
            private int getSelectedColumn(int x)
            {
                // Returns -1 when x lies beyond the total width of all columns.
                int columnIndex = -1;
                int bounds = 0;

                // get the total bounds for all the columns
                TableColumn[] columns = _table.getColumns();
                for (int i = 0; i < columns.length; i++)
                {
                    // Widths are summed from the left, so x is taken from the table's left edge
                    // with no scroll offset.
                    bounds += columns[i].getWidth();

                    // check if x is less than the bounds
                    if (x <= bounds)
                    {
                        columnIndex = i;
                        break;
                    }
                }

                return columnIndex;
            }
            
         // add the CellEditor to show 
            private void addCellEditor(TableItem item, CellEditor cellEditor,
                    int index)
            {
                // activate the cell editor
                cellEditor.activate();

                // get the control
                Control control = cellEditor.getControl();

                // get the layout data and setup the table editor
                CellEditor.LayoutData data = cellEditor.getLayoutData();

                // The table editor takes its placement from the cell editor so the text box fills
                // the cell.
                _tableEditor.horizontalAlignment = data.horizontalAlignment;
                _tableEditor.grabHorizontal = data.grabHorizontal;
                _tableEditor.minimumWidth = data.minimumWidth;

                // check which column should drop down the list
                if (index == 1)
                {
                    cellEditor.setValue(item.getText(index));
                }

                // set the editor
                _tableEditor.setEditor(control, item, index);

                // set the error message
                setErrorMessage(cellEditor.getErrorMessage());

                // set the focus for the editor
                cellEditor.setFocus();

                // select the text if column index is for the name
                if (index == 1)
                {
                    Text text = (Text) cellEditor.getControl();
                    // Selects the whole current name so typing replaces it.
                    text.setSelection(0, item.getText(index).length());
                }
                
            }
        });
        
        // create the column for the Checkbox
        TableColumn column = new TableColumn(_table, SWT.NONE);
        column.setText("Bind");
        // Column widths in pixels: 100 for Bind, 200 for Column Name.
        column.setWidth(100);

        // create the column for the column name
        column = new TableColumn(_table, SWT.NONE);
        column.setText("Column Name");
        column.setWidth(200);
    }
    
    public void updateColumnTable(List<String> columnList)
    {
        // remove all the items from the table viewer
        _table.removeAll();
        
        if(columnList != null)
        {
            int index=0;
            for(String column : columnList)
            {
                TableItem item = new TableItem(_table, SWT.NONE);
                // The zero-based position is stored as data; getSelectedColumns turns it into a
                // one-based binding index.
                item.setData(new Integer(index++));
                // Both the source name and the editable name start as the column name.
                item.setText(new String[]{column, column});
            }
            // check all the columns by default
            _checkboxTableViewer.setAllChecked(true);
        }
    }
    
    public String[] getSelectedColumns()
    {
        // collect all the selected elements
        Object[] items = _checkboxTableViewer.getCheckedElements();
        
        // create the string array to hold the selected items
        String[] selectedColumns = new String[items.length];
        // now take the selected rows and add the items to the table
        for(int i=0;i<items.length;i++)
        {
            if(items[i] instanceof Integer)
            {
                // The binding uses the one-based position. Example: data 0 gives "{*('*[1]')}".
                selectedColumns[i] = "{*('*[" + 
                    (((Integer)items[i]).intValue()+1) + "]')}";
            }
            else
            {
                // Rows without an Integer, such as added ones, still take a slot so the array
                // stays aligned with the checked items.
                selectedColumns[i] = "";
            }
        }
        
        return selectedColumns;
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.wizard.WizardPage#getNextPage()
     */
    public IWizardPage getNextPage() 
    {
        // The iterator page is rebuilt each time the user goes forward, so it reflects the current
        // column choices.
        updateIteratorSubElementPage();
        
        return super.getNextPage();
    }

    public void updateIteratorSubElementPage()
    {
        // check the page and update it
        IteratorSubElementPage iterPage = (IteratorSubElementPage)this.getWizard().getPage(
        "IteratorSubElementPage");

        // create data:iterator element
        Element element = targetElement.getDesigner().getFileDocument().createElementNS(
                DataUtil.getDataNamespace(targetElement.getDesigner().getProject()), "iterator");//$NON-NLS-1$
        // The prefix is set so the element is written as data:iterator in the data namespace.
        element.setPrefix("data");//$NON-NLS-1$

        // set iterator name
        String iterName = "rowIterator";
        element.setAttribute("name", iterName);//$NON-NLS-1$

        // set select
        element.setAttribute("select", "//sqlResult/resultSet/row");//$NON-NLS-2$

        // set iterator name
        iterPage.setOuterIterName(iterName);
        // The iterator name and element are set before the bindings, and the tree is updated last
        // once all inputs are in place.
        iterPage.setCreatedIterator(element);
        
        iterPage.setBindingSyntaxes(this.getSelectedColumns());

        // update tree binding syntax
        iterPage.updateSubElementsTree();
    }
    
    public void createColumns() 
    {
        if(com.obnonor.common.utils.ElementUtil.canHaveColumns(
                targetElement.getFileElement())) {
            // create the columns
            TableItem[] items = _table.getItems();
            // Only checked rows give a header, so the headers line up with the checked bindings.
            List<String> checkedHeaders = new ArrayList<String>();
            for(int i=0;i<items.length;i++)
            {
                if(items[i].getChecked())
                {
                    checkedHeaders.add(items[i].getText(1));
                }
            }
            String[] headers = checkedHeaders.toArray(new String[checkedHeaders.size()]);
            
            // you must have collected the header labels now create the columns for the repetition
            if(headers.length > 0)
            {
                // The length equals the checked row count, so this is skipped when no row is
                // checked.
                createColumns(headers);
            }
        }
    }
    
    public void createColumns(String[] headers){
        if(com.obnonor.common.utils.ElementUtil.canHaveColumns(
                targetElement.getFileElement())) {
            // A null button means no checkbox was shown, and then existing columns are always
            // replaced.
            if(replaceColumnsButton == null || replaceColumnsButton.getSelection()) {
                DataUtil.removeAllColumns(targetElement);
            }            
                // Each header becomes a column element with a header child holding its text,
                // appended to the target in order.
                Designer designer = targetElement.getDesigner();            
                for(int i=0;i<headers.length;i++){
                    String header = headers[i];
                    // form the xpath and create the element models for the columns
                    ElementModel column = designer.createElementModel(
                            "column",
                            targetElement.getNamespaceUri(),
                            null,
                            null,
                            i);
    
                    // create the ElementModel for the header and set its text
                    ElementModel columnHeader = designer.createElementModel(
                            "header",
                            targetElement.getNamespaceUri(),
                            null,
                            column,
                            0);
    
                    // set the text
                    columnHeader.setAttribute("text",header);
    
                    // add the column to the element
                    targetElement.appendChild(column, true);
    
                    // fire the column added and update the selection
                    designer.fireElementAdded(column, targetElement);
                    // Marks the editor dirty after each added column so the change can be saved.
                    DesignerIDEHelper.getEditorForDesigner(designer).updateIsDirty();
                }
        }        
    }
}
