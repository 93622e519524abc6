package com.obnonor.designer.controls;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Widget;

/**
 * Layout for a composite whose first child is a Table; each column gets a share of the width by
 * weight, but never less than its minimum width.
 */
public class FixedTableLayout extends Layout {
	
	private boolean relayout = true;
	private boolean inUpdateMode = false;
	private List<ColumnWeightData> columns = new ArrayList<ColumnWeightData>();

	private ControlAdapter resizeListener = new ControlAdapter() {
		public void controlResized(ControlEvent e) {
			// Skips resize events raised by this layout's own setWidth calls, so they are not
			// taken as user resizes.
			if (!inUpdateMode)
				updateColumnData(e.widget);
		}
	};

	protected Point computeSize(Composite composite, int wHint, int hHint,
			boolean flushCache) {
		return computeTableSize(getTable(composite), wHint, hHint);
	}

	protected void layout(Composite composite, boolean flushCache) {
		Rectangle area = composite.getClientArea();
		Table table = getTable(composite);
		
		// Compared with the new area width to decide whether the table is resized before or after
		// its columns.
		int oldWidth = table.getSize().x;
		
		//Adjust size of table for trim/borders
		int width = area.width - 2* table.getBorderWidth();
		
		//If table now requires vertical scrollbar, take it into account (win32)
		if (computeTableSize(table, SWT.DEFAULT, SWT.DEFAULT).y > area.height)
			width -= table.getVerticalBar ().getSize().x;
		
		layoutTable(table, width, area, oldWidth < area.width);
		
		// Listeners are attached once, on the first layout, and then the composite is laid out
		// again.
		if (relayout) {
			relayout = false;
			configColumns(table);
			composite.layout();
		}
	}

	public void addColumnData(ColumnWeightData column) {
		columns.add(column);
	}
	
	private Table getTable(Composite parent) {
		return (Table) parent.getChildren()[0];
	}
	
	private void configColumns(Table table) {
		for (int i = 0; i < columns.size(); i++) {
			TableColumn column = table.getColumn(i);
			column.addControlListener(resizeListener);
		}
	}
	
	/**
	 * A user resize turns every column's current pixel width into its new weight, so the weights
	 * hold the user's proportions on later layouts.
	 */
	private void updateColumnData(Widget widget) {
		TableColumn column = (TableColumn)widget;
		Table table = column.getParent();
		int width = table.getClientArea().width;
		// A column is never kept wider than the table's client area.
		if (column.getWidth() > width) {
			column.setWidth(width);
		}			
		columns.clear();
		int itemCount = table.getColumnCount();
		for (int i = 0; i < itemCount; i++) {
			columns.add(new ColumnWeightData(table.getColumn(i).getWidth()));
		}
		layout(table.getParent(), true);		
	}
	
	private Point computeTableSize(Table table, int wHint, int hHint) {
		Point size = table.computeSize(wHint, hHint);
		
		//The table should not be as big as needed for the columns,
		//instead use the minimum width from constraint
		int totalMinWidth = 0;
		int numColumns = table.getColumnCount();
		for (int i=0; i<numColumns; i++) {
			// Indexes columns by table column, so at least as many column data entries as table
			// columns must have been added.
			totalMinWidth += columns.get(i).minimumWidth;
		}
		if(totalMinWidth > size.x) {
			size.x = totalMinWidth;
		}
		
		// in this case the horizontal bar 
		// seems to be included in the size
		if ((table.getStyle() & SWT.V_SCROLL) != 0) {
			// Subtracts the scrollbar's width from the height, taking it as roughly the horizontal
			// bar's height.
			size.y -= table.getVerticalBar().getSize().x;
		}
		
		return size;
	}

	private void layoutTable(Table table, int width, Rectangle area,
			boolean checkSizeFirst) {

		// Widths of 1 or less leave the columns as they are.
		if (width <= 1)
			return;

		TableColumn[] cols = table.getColumns();
		int size = cols.length;
		int[] widths = new int[size];
		
		//sum up the weights:
		//[a, b, c, d]
		//[1, 2, 1, 1] sum = 5
		
		int totalWeight = 0;
		for (int i = 0; i < size; i++)
			totalWeight += columns.get(i).weight;
		int rest = width;
		
		//this loop will only assign an approximate width
		for (int i = 0; i < size; i++) {
			ColumnWeightData column = columns.get(i);
			int weight = column.weight;
			
			//Each column gets its share of the width by weight,
			//but never less than its minimum width
			int pixels = totalWeight == 0? 0: weight * width/totalWeight;
			if (pixels < column.minimumWidth) {
				pixels = column.minimumWidth;
			}
			
			rest -= pixels;
			widths[i] = pixels;
		}
		
		//Together, the results of the previous loop could still not
		//occupy all the pixels of the table
		//rest > 0
		
		int start = 0;
		//we add a pixel to the column widths while there are still
		//some that are not treated. 
		while (rest > 0) {
			if (start == size)
				start = 0;
			widths[start++]++;
			rest--;
		}
		
		// When growing, the table is enlarged before the columns widen; when shrinking, the
		// columns narrow first.
		if (checkSizeFirst)
			table.setSize(area.width, area.height);

		inUpdateMode = true;
		for (int i = 0; i < size; i++) {
			cols[i].setWidth(widths[i]);
		}
		table.update();
		inUpdateMode = false;
		
		if (!checkSizeFirst)
			table.setSize(area.width, area.height);
	}
}
