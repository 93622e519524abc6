package com.obnonor.editors.core;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TableItem;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public abstract class MoveTableSection extends TableSection
{
	protected Button      _moveUpButton=null;
	protected Button      _moveDownButton=null;
	
	
	// Called with the new Table Item after the selected item has been moved up
	protected abstract void moveUp(TableItem item);
	
	// Hook for a Table Item that has been moved down
	protected abstract void moveDown(TableItem item);
	

	@Override
	protected void createButtonPanel(Composite client) 
	{
		super.createButtonPanel(client);
		_moveUpButton   = _formToolkit.createButton(client, "Move Up", SWT.NONE);
		_moveUpButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		_moveUpButton.setEnabled(false);
		_moveUpButton.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) 
			{
				// Requires exactly one selected row; with no selection the index is -1 and getItem
				// throws.
				int index = _table.getSelectionIndex();
				TableItem item = _table.getItem(index);
				TableItem movedItem = null;
				// Moving the first row up wraps it to the end of the table.
				if (index == 0) 
				{
					index = _table.getItemCount();
					movedItem = new TableItem(_table, SWT.NULL);
				}
				else 
				{
					index = index - 1;
					// The copy is inserted above the previous row, and the old row is disposed
					// afterwards, so the selected index stays correct.
					movedItem = new TableItem(_table, SWT.NULL, index);
				}	
				movedItem.setText(item.getText());
				movedItem.setImage(item.getImage());
				movedItem.setData(item.getData());
				_table.select(index);
				item.dispose();
				moveUp(movedItem);
			}
			 public void widgetDefaultSelected(SelectionEvent e) {}   	
		});
		
		_moveDownButton   = _formToolkit.createButton(client, "Move Down", SWT.NONE);
		_moveDownButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		_moveDownButton.setEnabled(false);
		_moveDownButton.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e)
			{
				int index  = _table.getSelectionIndex();
				TableItem item = _table.getItem(index);
				TableItem movedItem = null;
				// Moving the last row down wraps it to the top of the table.
				if (index == _table.getItemCount()-1)
				{
					index = 0;
					movedItem = new TableItem(_table, SWT.NULL, index);
				}
				else 
				{
					// Inserting at index+2 puts the copy after the next row, because the original
					// still sits at index. For example, with rows A,B,C and A selected, the insert
					// at 2 gives A,B,A',C, and disposing A leaves B,A',C.
					index = index + 2;
					movedItem = new TableItem(_table, SWT.NULL, index);
				}	
				//copy the text, image and data
				movedItem.setText(item.getText());
				movedItem.setImage(item.getImage());
				movedItem.setData(item.getData());
				// Selecting the index of the copy also covers the wrap cases at 0 and at the end.
				_table.select(index);
				item.dispose();
				moveDown(movedItem);
			}
			 public void widgetDefaultSelected(SelectionEvent e) {}   	
		});
	}

	public void updateButtons() 
	{
		super.updateButtons();
		int i = _table.getSelectionCount();
		int c = _table.getItemCount() ;
		// Both buttons need a selection and at least two rows, and wrap-around means the first and
		// last rows never disable them.
		_moveUpButton.setEnabled(i != 0 && c>1);
		_moveDownButton.setEnabled(i != 0 && c>1);
	}


	// Replaces the children of the element with the Elements stored as data of the table items
	@SuppressWarnings("unused")
	protected void rebuildDOM(Element docElement) 
	{
		Element       childElement    =null;
		org.w3c.dom.Node node=null;
		 // Remove all the children in the parent and then add them back from _table
		 node = docElement.getFirstChild();
		 // Removing all children also drops text and comment nodes, which are not put back.
		 while (node != null) {
			 docElement.removeChild(node);
			 node = docElement.getFirstChild();
		 }
		 // All of the children have been removed, now add them back from table
		 for (int ii = 0; ii < _table.getItemCount(); ii++) {
			 childElement = (Element) _table.getItem(ii).getData();
			 docElement.appendChild(childElement);
		 }
	}

	
}
