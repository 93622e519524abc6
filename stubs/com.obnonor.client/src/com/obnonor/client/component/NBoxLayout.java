// Stand-in for the client runtime's components (com.obnonor.client.component, not served by any
//  registry): a plain Swing renderer for the visual editor, only the members this project calls.
package com.obnonor.client.component;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Shares the container among the children in a row (HORIZONTAL) or column (VERTICAL), each
 * filling the other direction.
 */
public class NBoxLayout implements LayoutManager
{
	public static final int HORIZONTAL = 1;
	public static final int VERTICAL = 2;

	private final int _orientation;

	public NBoxLayout(int orientation)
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
		Insets in = parent.getInsets();
		Dimension size = new Dimension();
		for (Component c : parent.getComponents())
		{
			Dimension d = c.getPreferredSize();
			if (_orientation == HORIZONTAL)
			{
				size.width += d.width;
				size.height = Math.max(size.height, d.height);
			}
			else
			{
				size.height += d.height;
				size.width = Math.max(size.width, d.width);
			}
		}
		size.width += in.left + in.right;
		size.height += in.top + in.bottom;
		return size;
	}

	public Dimension minimumLayoutSize(Container parent)
	{
		return new Dimension();
	}

	public void layoutContainer(Container parent)
	{
		Component[] children = parent.getComponents();
		if (children.length == 0)
			return;
		Insets in = parent.getInsets();
		int w = parent.getWidth() - in.left - in.right, h = parent.getHeight() - in.top - in.bottom;
		for (int i = 0; i < children.length; i++)
		{
			if (_orientation == HORIZONTAL)
				children[i].setBounds(in.left + i * w / children.length, in.top, w / children.length, h);
			else
				children[i].setBounds(in.left, in.top + i * h / children.length, w, h / children.length);
		}
	}
}
