// Stand-in for the client runtime's components (com.obnonor.client.component, not served by any
//  registry): a plain Swing renderer for the visual editor, only the members this project calls.
package com.obnonor.client.component;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager2;
import java.awt.Rectangle;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Places each child at the bounds given as its constraint (a Rectangle); a width or height
 * below zero takes the child's preferred one. A child added without bounds fills the container
 * and gives it its preferred size.
 */
public class NFreeLayout implements LayoutManager2
{
	private final Map<Component, Rectangle> _bounds = new WeakHashMap<Component, Rectangle>();

	public void addLayoutComponent(Component comp, Object constraints)
	{
		if (constraints instanceof Rectangle)
			_bounds.put(comp, (Rectangle) constraints);
		else
			_bounds.remove(comp);
	}

	public void addLayoutComponent(String name, Component comp)
	{
		addLayoutComponent(comp, null);
	}

	public void removeLayoutComponent(Component comp)
	{
		_bounds.remove(comp);
	}

	private Rectangle boundsOf(Component c)
	{
		Rectangle r = _bounds.get(c);
		if (r == null)
			return new Rectangle(0, 0, c.getParent().getWidth(), c.getParent().getHeight());
		r = new Rectangle(r);
		Dimension preferred = c.getPreferredSize();
		if (r.width < 0)
			r.width = preferred.width;
		if (r.height < 0)
			r.height = preferred.height;
		return r;
	}

	public Dimension preferredLayoutSize(Container parent)
	{
		Rectangle all = new Rectangle();
		for (Component c : parent.getComponents())
			all.add(_bounds.containsKey(c) ? boundsOf(c) : new Rectangle(c.getPreferredSize()));
		return new Dimension(all.x + all.width, all.y + all.height);
	}

	public Dimension minimumLayoutSize(Container parent)
	{
		return preferredLayoutSize(parent);
	}

	public Dimension maximumLayoutSize(Container parent)
	{
		return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
	}

	public void layoutContainer(Container parent)
	{
		for (Component c : parent.getComponents())
			c.setBounds(boundsOf(c));
	}

	public float getLayoutAlignmentX(Container target)
	{
		return 0;
	}

	public float getLayoutAlignmentY(Container target)
	{
		return 0;
	}

	public void invalidateLayout(Container target)
	{
	}
}
