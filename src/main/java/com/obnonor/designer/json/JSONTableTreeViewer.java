package com.obnonor.designer.json;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TreeColumn;

/**
 * Two-column tree: structure names on the left and values on the right, both from
 * JSONObjectViewProvider's column methods.
 */
public class JSONTableTreeViewer extends TreeViewer
{
	public static final String STRUCTURE_PROPERTY= "Structure";
	public static final String VALUE_PROPERTY= "Value";
	
	public JSONTableTreeViewer(Composite parent)
	{
		super(parent, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		// Set up the tree
		getTree().setLinesVisible(true);
		getTree().setHeaderVisible(true);
		// The property names match the two column headers and are in column order.
		setColumnProperties(new String[] {
				STRUCTURE_PROPERTY, 
				VALUE_PROPERTY 
			});

		// Create the 1st column, AKA the tree column
		TreeColumn column= new TreeColumn(getTree(), SWT.NONE);
		column.setText(STRUCTURE_PROPERTY);
		column.setWidth(250);

		// Create the 2nd column
		column = new TreeColumn(getTree(), SWT.NONE);
		column.setText(VALUE_PROPERTY);
		column.setWidth(400);

		// Set up the tree viewer's content provider and label provider
		JSONObjectViewProvider provider= new JSONObjectViewProvider();
		setContentProvider(provider);
		setLabelProvider(provider);
	}

}
