/*
 * Supplies the colours, border widths and border styles for marking selections, with separate
 * values for the first item and for groups.
 */
package com.obnonor.visualeditor.adapters;

public interface SelectionDecorator
{
	public String getFirstSelectionColor();
	public String getSelectionColor();
	public int getSelectionBorderWidth();
	public String getSelectionBorderStyle();
	public String getFirstGroupColor();
	public String getGroupColor();
	public int getGroupBorderWidth();
	public String getGroupBorderStyle();
}
