/*
 * Edits an ordered list of name/value pairs in a two-column SWT table, with a column of Add,
 * Remove, Up and Down buttons beside it. Clicking a cell selects its row and places a shared text
 * editor over that cell. Each keystroke in the editor is written straight into the selected row,
 * and a traversal key in the name editor jumps to the value cell. Changes through the buttons or
 * editors notify the registered IPropertyTableChangeListener objects with the table itself, which
 * is the only store of the data. After each selection or list change, updatePropertyButtons
 * recomputes which buttons are enabled.
 */
package com.obnonor.plugin.common.wizards;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.jdt.internal.ui.util.SWTUtil;
import org.eclipse.jdt.internal.ui.util.TableLayoutComposite;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class PropertiesTable extends Composite {

	 /**
     * The buttons for adding and removing properties
     */
    private Button mAddButton;

    private Button mRemoveButton;

    /**
     * The buttons for moving properties up and down.
     */
    private Button mDownButton;

    private Button mUpButton;

    /**
     * Contains the warning message
     */
    private String mWarning = null;


	private Table propertiesTable;
	
	private TableColumn nameColumn;
	private TableColumn valueColumn;
	
	/**
	 * One positioner shared by both columns; addCellEditor re-targets it to a cell each time
	 * editing starts there.
	 */
	private TableEditor _tableEditor;
	/**
	 * One editor per column, reused for every row; their listeners write into whichever row is
	 * currently selected.
	 */
	private TextCellEditor nameCellEditor;
	private TextCellEditor valueCellEditor;
	/**
	 * Kept in registration order; addPropertyTableChangeListener keeps duplicates out.
	 */
	private List<IPropertyTableChangeListener> propertyTableChangeListeners = new LinkedList<IPropertyTableChangeListener>();
	
	/**
	 * Suffix for the placeholder names given by Add; it only grows, so the first Add yields
	 * newName0/newValue0 and the next newName1/newValue1, even after rows are removed.
	 */
	private int count = 0;
	

	
	public PropertiesTable(Composite parent, int style){
		super(parent, style);
        
		// Two grid columns: the table on the left and the button stack on the right.
		GridLayout layout = new GridLayout(2, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        this.setLayout(layout);
        this.setLayoutData(new GridData(GridData.FILL_BOTH));

		// TableLayoutComposite sizes the columns by weight, so name and value split the width 45
		// to 55 as the table resizes.
		final TableLayoutComposite tableComposite = new TableLayoutComposite(
				this, SWT.NONE);
        tableComposite.addColumnData(new ColumnWeightData(45, true));
        tableComposite.addColumnData(new ColumnWeightData(55, true));

		// MULTI allows several selected rows, but Remove, Up, Down and both editors act only when
		// exactly one row is selected.
		propertiesTable = new Table(tableComposite, SWT.MULTI
				| SWT.BORDER | SWT.FULL_SELECTION);
		propertiesTable.setHeaderVisible(true);
		propertiesTable.setLinesVisible(true);

		nameColumn = new TableColumn(propertiesTable, SWT.NONE);
		nameColumn.setResizable(true);
		nameColumn.setText("Name");

		valueColumn = new TableColumn(propertiesTable, SWT.NONE);
		valueColumn.setResizable(true);
		valueColumn.setText("Value");

		// Keeps the button states in step with keyboard selection changes as well as mouse ones.
		propertiesTable.addSelectionListener(new SelectionAdapter() {
			
			public void widgetSelected(SelectionEvent e) {
				updatePropertyButtons();
			}

		});
		
		createCellEditors();
		
	       // Editing starts on mouse-up, and the hit row is made the only selection before an
	       // editor opens, because the editors' listeners write into the selection.
	       _tableEditor = new TableEditor(propertiesTable);
	        propertiesTable.addMouseListener(new MouseListener() {
	            public void mouseDoubleClick(MouseEvent e) {}

	            public void mouseDown(MouseEvent e) {
	            }
	            
	            public void mouseUp(MouseEvent e) {
	                // A click below the last row finds no item, so the selection is cleared
	                // instead.
	                TableItem tableItem = getSelectedTableItem(e.y);
	                
	                if (null != tableItem) {
	                    
	                	propertiesTable.setSelection(new TableItem[] { tableItem });
	                    
	                    // A result of -1, from a click right of the last column, leaves the row
	                    // selected with no editor opened.
	                    int columnNo = getSelectedColumn(e.x);
	                    
	                    if (columnNo == 0) {
	                    	addCellEditor(tableItem, nameCellEditor, columnNo);
	                    }
	                    else if (columnNo == 1) {
	                    	addCellEditor(tableItem, valueCellEditor, columnNo);
	                    }
	                }
	                else {
	                	propertiesTable.setSelection(-1);
	                }
	                
	                updatePropertyButtons();
	            }
	             
	            // Hit-tests against the bounds of column 0; both edges are inclusive, so a y
	            // exactly on the border between two rows matches the upper row first.
	            private TableItem getSelectedTableItem(int yPosition) {	               
	                TableItem[] items = propertiesTable.getItems();
	                
	                for (int i = 0; i < items.length; i++) {
	                    TableItem tableItem = items[i];
	                    Rectangle rectangle = tableItem.getBounds(0);
	                    
	                    if ( yPosition >= rectangle.y && yPosition <= rectangle.y + rectangle.height ) {
	                        return items[i];
	                    }
	                }
	                
	                return null;
	            }
	            
	            // Sums column widths from the left until x falls inside one. Example: widths 100
	            // and 120 with x = 150 gives 100 < 150, then 220 >= 150, so column 1.
	            private int getSelectedColumn(int xPosition) {
	                int lastColumnX = 0;
	                TableColumn[] columns = propertiesTable.getColumns();

	                for (int i = 0; i < columns.length; i++) {
	                    TableColumn column = columns[i];
	                    lastColumnX = lastColumnX + column.getWidth();
	                    
	                    if ( xPosition <= lastColumnX ) {
	                        return i;
	                    }
	                }

	                return -1;
	            }
	        });

		GridData gridData = new GridData(GridData.FILL_BOTH);
        // Makes the table tall enough for about five rows before it scrolls.
        gridData.heightHint = SWTUtil.getTableHeightHint(propertiesTable, 5);
        gridData.widthHint = 40;
        tableComposite.setLayoutData(gridData);

        Composite buttons = new Composite(this, SWT.NONE);
        buttons.setLayoutData(new GridData(GridData.FILL_VERTICAL));
        layout = new GridLayout();
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        buttons.setLayout(layout);

        mAddButton = new Button(buttons, SWT.PUSH);
        mAddButton.setText("Add");
        mAddButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        SWTUtil.setButtonDimensionHint(mAddButton);
        mAddButton.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(SelectionEvent e) {
            	// Adds a placeholder row and opens its name cell for editing, then advances the
            	// counter and notifies listeners.
            	addStringToList("newName" + count, "newValue" + count);
            	
            	count++;
            	firePropertyTableChangedEvent();
            }
        });
        
        mRemoveButton = new Button(buttons, SWT.PUSH);
        mRemoveButton.setText("Remove");
        mRemoveButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        SWTUtil.setButtonDimensionHint(mRemoveButton);
        mRemoveButton.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(SelectionEvent e) {
                removeFromList();
            	// Listeners are notified even when removeFromList changed nothing, since it acts
            	// only when exactly one row is selected; the Up and Down handlers behave the same
            	// way.
            	firePropertyTableChangedEvent();
            }
        });

        addSpacer(buttons);

        mUpButton = new Button(buttons, SWT.PUSH);
        mUpButton.setText("Up");
        mUpButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        SWTUtil.setButtonDimensionHint(mUpButton);
        mUpButton.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(SelectionEvent e) {
                moveUpInList();
            	firePropertyTableChangedEvent();
            }
        });

        mDownButton = new Button(buttons, SWT.PUSH);
        mDownButton.setText("Down");
        mDownButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        SWTUtil.setButtonDimensionHint(mDownButton);
        mDownButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                moveDownInList();
            	firePropertyTableChangedEvent();
            }
        });        
        // The table starts empty, so this leaves Remove, Up and Down disabled.
        updatePropertyButtons();
	}
	 
	/**
	 * The new row is selected before its editor opens, because the name editor's modify listener
	 * writes into the selected row, so typing then renames this row.
	 */
	private void addStringToList(String name, String value) {
		
		TableItem addProperty = addProperty(name, value);
		
		propertiesTable.setSelection(addProperty);
        addCellEditor(addProperty, nameCellEditor, 0);
     
	}
	
	/**
	 * Appends a row without selecting it or opening an editor, and no listener is notified here.
	 */
	public TableItem addProperty(String name, String value){
		TableItem tblItm = new TableItem(propertiesTable, SWT.NONE);	
		// The single-argument setText sets column 0, the name.
		tblItm.setText(name);
		tblItm.setText(1, value);	
		
		return tblItm;
	}
	 
    /**
     * Removes the selected property from the list.
     */
    private void removeFromList() {
        if (propertiesTable.getSelectionCount() == 1) {
            int index = propertiesTable.getSelectionIndex();
            // Example: with three rows and index 2 removed, getItem(2) below throws, so nothing is
            // selected; removing index 0 instead selects the row that moved up to 0.
            propertiesTable.remove(index);
            
            // After removing select the next item at the same index but only
            // if the item exists
            try {
                // This will throw if the item does not exist
                if (propertiesTable.getItem(index) != null) {
                    propertiesTable.select(index);
                }
            } catch (IllegalArgumentException e) {
                // Do nothing as there is no item at that index, so
                // there is no need to change the selection.
            }
        }
        // Focus goes back to the table so the keyboard acts on it again after a button press.
        this.propertiesTable.setFocus();
        updatePropertyButtons();
    }
    
    /**
     * Moves the selected property up in the list.
     */
    private void moveUpInList() {
        if (propertiesTable.getSelectionCount() == 1) {
            int selectedIndex = propertiesTable.getSelectionIndex();
            // Moves by copying: a copy is inserted one place higher and the original disposed.
            // Example: selecting index 2 inserts the copy at 1, pushing the original to 3, then
            // selects 1 and disposes 3.
            int newSelectedIndex = selectedIndex - 1;
            
            // Get the selected option
            TableItem option = propertiesTable.getItem(selectedIndex);
            
            // Add new TableItem before the selected item
            TableItem newOption = null;
            // Index 0 has no higher place, so the copy is appended at the end and index 0 stays
            // selected; updatePropertyButtons disables Up at index 0.
            if (selectedIndex == 0) {
                newSelectedIndex = selectedIndex;
                newOption = new TableItem(propertiesTable, SWT.NONE);
            } else {
                newOption = new TableItem(propertiesTable, SWT.NONE, newSelectedIndex);
            }
            // Only the two column texts are copied here, whereas moveDownInList also carries the
            // checked state, image and data.
            newOption.setText(option.getText());
            newOption.setText(1, option.getText(1));
            
            // Select the new TableItem
            propertiesTable.select(newSelectedIndex);
            
            // Remove the old option
            option.dispose();
        }
        this.propertiesTable.setFocus();
        updatePropertyButtons();
    }
    
    /**
     * Moves the selected property down in the list.
     */
    private void moveDownInList() {
        if (propertiesTable.getSelectionCount() == 1) {
            int selectedIndex = propertiesTable.getSelectionIndex();
            
            // Get the selected option
            TableItem option = propertiesTable.getItem(selectedIndex);
            
            // Add new TableItem after the selected item
            TableItem newOption = null;
            // The last row wraps to the top, with its copy inserted at 0; updatePropertyButtons
            // disables Down on the last row.
            if (selectedIndex == propertiesTable.getItemCount() - 1) {
                selectedIndex = 0;
                newOption = new TableItem(propertiesTable, SWT.NONE, selectedIndex);
            } else {
                // Index +2 is used because the copy must land after the next row while the
                // original is still present. Example: selecting 1 of 4 rows inserts the copy at 3
                // and selects it; disposing the original at 1 then leaves the copy at 2.
                int newSelectedIndex = selectedIndex + 2;
                newOption = new TableItem(propertiesTable, SWT.NONE, newSelectedIndex);
                selectedIndex = newSelectedIndex;
            }
            newOption.setText(option.getText());
            newOption.setText(1, option.getText(1));
            newOption.setChecked(option.getChecked());
            newOption.setImage(option.getImage());
            newOption.setData(option.getData());
            
            // Select the new TableItem
            propertiesTable.select(selectedIndex);
            
            // Remove the old option
            option.dispose();
        }
        this.propertiesTable.setFocus();
        updatePropertyButtons();
    }
            
    /**
     * Updates the buttons for manipulating properties. The remove button is
     * enabled when a single item is selected; the up/down buttons depend on
     * whether the selection is at the edge of the list.
     */
    private void updatePropertyButtons() {
        // Everything is switched off first, so any branch not taken below leaves its button
        // disabled; Add is never touched and stays enabled. Example: with three rows and index 2
        // selected, Remove and Up turn on and Down stays off.
        mDownButton.setEnabled(false);
        mUpButton.setEnabled(false);
        mRemoveButton.setEnabled(false);

        if (propertiesTable.getItemCount() > 0) {
            if (propertiesTable.getSelectionCount() == 1) {
                int index = propertiesTable.getSelectionIndex();
                mRemoveButton.setEnabled(true);
                if (index - 1 >= 0) {
                    mUpButton.setEnabled(true);
                }
                if (index + 1 < propertiesTable.getItemCount()) {
                    mDownButton.setEnabled(true);
                }
            }
        }
    }

	
    /**
     * Returns the warning message, <code>null</code> if there is no warning.
     * 
     * @return String with warning message
     */
    public String getWarning() {
        return mWarning;
    }

	
    /**
     * Returns the live table that holds the data, the same object passed to listeners; changes
     * made to it directly skip listener notification and button updates.
     */
    public Table getTable(){
    	return propertiesTable;
    }
    
    private void createCellEditors() {

        // Each editor is created on the table itself and placed over a cell by _tableEditor in
        // addCellEditor.
        nameCellEditor = new TextCellEditor(propertiesTable, SWT.SINGLE);
        ((Text)nameCellEditor.getControl()).addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                // Each keystroke is written into column 0 of the single selected row and fires the
                // listeners; with zero or several rows selected the text goes nowhere.
                TableItem[] selection = propertiesTable.getSelection();
                String newText = ((Text)nameCellEditor.getControl()).getText();

                if (selection.length == 1) {
                    TableItem selectedItem = selection[0];

                    selectedItem.setText(0, newText);
                    
                    firePropertyTableChangedEvent();

                }
            }
        }); 
        ((Text)nameCellEditor.getControl()).addTraverseListener(new TraverseListener() {

			// Any traversal key in the name editor, such as Tab or Return, moves editing to the
			// value cell of the selected row; the value editor has no such listener.
			public void keyTraversed(TraverseEvent e) {
				 TableItem[] selection = propertiesTable.getSelection();
				 if(selection.length == 1){
					 addCellEditor(selection[0], valueCellEditor, 1);
				 }
			}
			
		});
        
        
        valueCellEditor = new TextCellEditor(propertiesTable, SWT.SINGLE);
        ((Text)valueCellEditor.getControl()).addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                // Works like the name editor's listener, but writes into column 1.
                TableItem[] selection = propertiesTable.getSelection();
                String newText = ((Text)valueCellEditor.getControl()).getText();

                if (selection.length == 1) {
                    TableItem selectedItem = selection[0];

                    selectedItem.setText(1, newText);
                    
                    firePropertyTableChangedEvent();
                }
            }
        });   
		
	}
    
    /**
     * Opens cellEditor over one cell: it activates the editor, copies its layout preferences into
     * the shared _tableEditor, loads the cell's text, attaches the control there and gives it
     * focus.
     */
    private void addCellEditor(final TableItem selectedItem, final CellEditor cellEditor, int column) {
        cellEditor.activate();
        // The casts to Text in this class hold because both editor fields are TextCellEditor
        // instances.
        Control editorControl = cellEditor.getControl();

        // These fields tell _tableEditor how to fit the control into the cell, such as whether it
        // takes the full column width.
        CellEditor.LayoutData layoutData= cellEditor.getLayoutData();
        _tableEditor.horizontalAlignment= layoutData.horizontalAlignment;
        _tableEditor.grabHorizontal= layoutData.grabHorizontal;
        _tableEditor.minimumWidth= layoutData.minimumWidth;

        // Attach the cellEditor and give it focus
        cellEditor.setValue(selectedItem.getText(column));
        _tableEditor.setEditor(editorControl, selectedItem, column);        
        // After focus, the whole loaded text is selected, so the first keystroke replaces the old
        // value instead of appending to it.
        cellEditor.setFocus();  
    
        ((Text) cellEditor.getControl()).setSelection(0, selectedItem.getText(column).length());
        
    }

    public void addPropertyTableChangeListener(IPropertyTableChangeListener pListener){
    	// contains compares with equals, so registering the same listener twice has no effect.
    	if(!propertyTableChangeListeners.contains(pListener)){
    		propertyTableChangeListeners.add(pListener);
    	}
    }
    
    /**
     * Calls each listener in registration order, passing the table; public, so code that fills
     * rows through addProperty can also notify.
     */
    public void firePropertyTableChangedEvent(){
    	for(IPropertyTableChangeListener listener: propertyTableChangeListeners){
    		listener.propertyTableChanged(getTable());
    	}
    }
    
    /**
     * An empty Label with a 5-pixel height hint, used as a gap between Add/Remove and Up/Down.
     */
    private void addSpacer(Composite parent) {
        Label spacer = new Label(parent, SWT.NONE);
        GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
        gridData.heightHint = 5;
        spacer.setLayoutData(gridData);
    }

}
