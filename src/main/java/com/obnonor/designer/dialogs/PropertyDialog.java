/*
 * Lets the user reorder the children of an element model that carry a tabOrder attribute, then
 * writes that order back to them. The table is filled once in createDialogArea, sorted with
 * TabOrderDialog's comparator, and each row keeps its ElementModel as item data. Selecting a row
 * hands that element to the designer as its selection and enables the two move buttons. Each move
 * button shifts a row by rebuilding it at a new position. On OK, each row's position becomes the
 * element's tabOrder.
 */
package com.obnonor.designer.dialogs;

import com.obnonor.common.utils.ObnonorImages;
import com.obnonor.common.xml.SchemaParser;
import com.obnonor.visualeditor.element.ElementModel;
import com.obnonor.visualeditor.ui.Designer;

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

public class PropertyDialog extends TitleAreaDialog 
{
	private static final String TITLE = "Obnonor Studio - Properties";
	
	private Table _table = null;
	
	/**
	 * Parent whose children are listed; when it is null the table stays empty.
	 */
	private ElementModel _model = null;
	private Designer _designer = null;
	
	private Button _moveUpButton = null;
	private Button _moveDownButton = null;
	
	/**
	 * Constructor
	 */
	public PropertyDialog(Shell parent, ElementModel vector, Designer designer) 
	{	
		super(parent);
		
		setTitle(TITLE);		
		_model = vector;
		_designer = designer;
	}
	
	/**
	 * Brings up the dialog box
	 */
	protected Control createDialogArea(Composite parent) 
	{
		setTitle("Set the object contained in the vector.");
		setMessage("Add objects to the vector using the table below and then change there order using the buttons.");		
		
		Composite c = new Composite(parent, SWT.NONE);
		
		GridLayout layout = new GridLayout(2, false);
		layout.marginHeight = 10;
		layout.marginWidth = 10;		
		
		c.setLayout(layout);
		c.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		_table = new Table(c, SWT.FULL_SELECTION | SWT.BORDER);
		
		GridData gridData = new GridData(GridData.FILL_BOTH);
		gridData.heightHint = 200;
		_table.setLayoutData(gridData);
		_table.addSelectionListener(new SelectionListener()
		{
			public void widgetSelected(SelectionEvent e)
			{
				// getSelectionIndex gives -1 when no row is selected, and then both move buttons
				// are turned off.
				int index = _table.getSelectionIndex();
				if(index != -1)
				{
					ElementModel model = (ElementModel)(_table.getItem(index).getData());
					
					// The designer's selectionChanged takes a vector, so the one selected element
					// is wrapped in a list of one.
					Vector list = new Vector();
					list.addElement(model);
					
					_designer.selectionChanged(list);
					_designer.fireSelectionChanged();
					
					_moveUpButton.setEnabled(true);
					_moveDownButton.setEnabled(true);
				}
				else
				{
					_moveUpButton.setEnabled(false);
					_moveDownButton.setEnabled(false);
				}
			}
			public void widgetDefaultSelected(SelectionEvent e) {}			
		});
		
		Composite hContainer = new Composite(c, SWT.NONE);
		
		GridLayout containerLayout = new GridLayout();
		containerLayout.marginHeight = 0;		
		hContainer.setLayout(containerLayout);
		hContainer.setLayoutData(new GridData(GridData.FILL_VERTICAL));
		
		_moveUpButton = new Button(hContainer, SWT.NONE);
		_moveUpButton.setText("");
		_moveUpButton.setEnabled(false);
		_moveUpButton.setImage(com.obnonor.common.utils.ObnonorImages.createImage("icons/designer/tb_moveup.gif"));
		_moveUpButton.addSelectionListener(new SelectionListener()
		{
			public void widgetSelected(SelectionEvent e)
			{
				int index = _table.getSelectionIndex();
				TableItem item = _table.getItem(index);
				
				// SWT table items cannot be moved, so a copy with the same text, image and data is
				// inserted and the old item is disposed. From row 0 the copy is appended, so the
				// row wraps to the bottom. Otherwise the copy goes in at index-1, which pushes the
				// old item down one row. Example: with rows A,B,C and C selected (2), inserting at
				// 1 gives A,C,B,C, and disposing the old C leaves A,C,B.
				TableItem moveToItem = null;
				if(index == 0)
				{
					index = _table.getItemCount();
					moveToItem = new TableItem(_table, SWT.NONE);
				}
				else
				{
					index--;
					moveToItem = new TableItem(_table, SWT.NONE, index);
				}
				
				moveToItem.setText(item.getText());	
				moveToItem.setImage(item.getImage());
				moveToItem.setData(item.getData());
				_table.select(index);
				item.dispose();
			}
			public void widgetDefaultSelected(SelectionEvent e) {}			
		});
		
		_moveDownButton = new Button(hContainer, SWT.NONE);
		_moveDownButton.setText("");
		_moveDownButton.setEnabled(false);
		_moveDownButton.setImage(com.obnonor.common.utils.ObnonorImages.createImage("icons/designer/tb_movedown.gif"));
		_moveDownButton.addSelectionListener(new SelectionListener()
		{
			public void widgetSelected(SelectionEvent e)
			{
				int index = _table.getSelectionIndex();
				TableItem item = _table.getItem(index);
				
				TableItem moveToItem = null;
				// The copy is inserted at index+2 because the old item still holds its row.
				// Disposing the old item then shifts the copy to index+1. Example: with rows A,B,C
				// and A selected (0), inserting at 2 gives B at 1 and A,B,A,C in all; disposing
				// the first A leaves B,A,C. From the last row the copy goes to row 0, wrapping to
				// the top.
				if(index == _table.getItemCount()-1)
				{
					index = 0;
					moveToItem = new TableItem(_table, SWT.NONE, index);
				}
				else
				{
					index+=2;
					moveToItem = new TableItem(_table, SWT.NONE, index);
				}
				
				moveToItem.setText(item.getText());	
				moveToItem.setImage(item.getImage());
				moveToItem.setData(item.getData());
				_table.select(index);
				item.dispose();
			}
			public void widgetDefaultSelected(SelectionEvent e) {}			
		});
		
		// One row for each child of the model that takes a tab order, in its current tab order.
		if(_model != null)
		{
			SchemaParser schemaParser = _model.getDesigner().getUiSchemaParser();
			Vector<ElementModel> children = new Vector<ElementModel>();
			for(ElementModel child : _model.getChildren())
			{
				// Only children whose schema element has a tabOrder attribute are listed, so OK
				// leaves the tabOrder of the other children untouched.
				if(schemaParser.containsAttribute(child.getLocalName(), "tabOrder"))
					children.addElement(child);
			}
			children.sort(new TabOrderDialog.TabOrderComparator());
			for(ElementModel child : children)
			{
				TableItem item = new TableItem(_table, SWT.NONE);
				item.setData(child);
				item.setText(child.getElementLabel());
			}
		}
		
		return c;
	}
	
	protected Point getInitialSize() 
	{
		return new Point(500, 500);
	}
	
	/**
     * Writes the table order back to each element as its tabOrder,
     * then closes the dialog.
     */
	protected void okPressed()
	{
		//ensure we are using the proper order of the elements in UI
		for(int i=0; i<_table.getItemCount(); i++)
		{
			// Rows are numbered from 0 in table order, so the top row gets tabOrder "0".
			// setAttributeFire runs for every row, including rows whose position did not change.
			ElementModel model = (ElementModel)(_table.getItem(i).getData());
			model.setAttributeFire("tabOrder", String.valueOf(i));
		}
		
		super.okPressed();
	}
	
	/** 
	 * Sets the title of the dialog box
	 */
	protected void configureShell(Shell shell) 
	{
		super.configureShell(shell);
		shell.setText(TITLE);
	}
}
