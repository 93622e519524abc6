// Stand-in for the client runtime's components (com.obnonor.client.component, not served by any
//  registry): a plain Swing renderer for the visual editor, only the members this project calls.
package com.obnonor.client.component;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;

/**
 * Gives every child the whole container, for panes whose children are layers.
 */
class FillLayout implements LayoutManager
{
	public void addLayoutComponent(String name, Component comp)
	{
	}

	public void removeLayoutComponent(Component comp)
	{
	}

	public Dimension preferredLayoutSize(Container parent)
	{
		Dimension size = new Dimension();
		for (Component c : parent.getComponents())
		{
			size.width = Math.max(size.width, c.getPreferredSize().width);
			size.height = Math.max(size.height, c.getPreferredSize().height);
		}
		return size;
	}

	public Dimension minimumLayoutSize(Container parent)
	{
		return new Dimension();
	}

	public void layoutContainer(Container parent)
	{
		for (Component c : parent.getComponents())
			c.setBounds(0, 0, parent.getWidth(), parent.getHeight());
	}
}
