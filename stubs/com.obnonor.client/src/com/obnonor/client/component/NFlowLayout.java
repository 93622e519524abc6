// Stand-in for the client runtime's components (com.obnonor.client.component, not served by any
//  registry): a plain Swing renderer for the visual editor, only the members this project calls.
package com.obnonor.client.component;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Lines the children up at their preferred sizes, left to right (HORIZONTAL, wrapping) or top to
 * bottom (VERTICAL).
 */
public class NFlowLayout implements LayoutManager
{
	public static final int HORIZONTAL = 2;
	public static final int VERTICAL = 1;

	private static final int GAP = 4;
	private final int _orientation;

	public NFlowLayout(int orientation)
	{
		_orientation = orientation;
	}

	public int getOrientation()
	{
		return _orientation;
	}

	public void addLayoutComponent(String name, Component comp)
	{
	}

	public void removeLayoutComponent(Component comp)
	{
	}

	public Dimension preferredLayoutSize(Container parent)
	{
		return place(parent, Integer.MAX_VALUE, false);
	}

	public Dimension minimumLayoutSize(Container parent)
	{
		return preferredLayoutSize(parent);
	}

	public void layoutContainer(Container parent)
	{
		Insets in = parent.getInsets();
		place(parent, _orientation == HORIZONTAL ? parent.getWidth() - in.left - in.right : Integer.MAX_VALUE, true);
	}

	/** Lays out (or only measures) the children within the given line width. */
	private Dimension place(Container parent, int width, boolean apply)
	{
		Insets in = parent.getInsets();
		int x = 0, y = 0, lineHeight = 0, maxX = 0;
		for (Component c : parent.getComponents())
		{
			Dimension d = c.getPreferredSize();
			if (_orientation == HORIZONTAL && x > 0 && x + d.width > width)
			{
				x = 0;
				y += lineHeight + GAP;
				lineHeight = 0;
			}
			if (apply)
				c.setBounds(in.left + x, in.top + y, d.width, d.height);
			if (_orientation == HORIZONTAL)
			{
				x += d.width + GAP;
				lineHeight = Math.max(lineHeight, d.height);
				maxX = Math.max(maxX, x);
			}
			else
			{
				y += d.height + GAP;
				maxX = Math.max(maxX, d.width);
			}
		}
		return new Dimension(maxX + in.left + in.right, y + lineHeight + in.top + in.bottom);
	}
}
