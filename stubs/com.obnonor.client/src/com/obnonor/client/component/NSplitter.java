// Stand-in for the client runtime's components (com.obnonor.client.component, not served by any
//  registry): a plain Swing renderer for the visual editor, only the members this project calls.
package com.obnonor.client.component;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;

/**
 * A split pane: a left (or top) and a right (or bottom) component around a drag bar that holds
 * the two lock buttons.
 */
public class NSplitter extends NPanel
{
	private static final int BAR = 8;

	private final NButton _dragBar = new NButton();
	private final NButton _lockLeftButton = new NButton();
	private final NButton _lockRightButton = new NButton();
	private Component _left;
	private Component _right;
	private boolean _vertical;
	private int _dividerLocation = -1;

	public NSplitter()
	{
		super(null);
		setLayout(new SplitLayout());
		_dragBar.setLayout(null);
		_dragBar.add(_lockLeftButton);
		_dragBar.add(_lockRightButton);
		add(_dragBar);
	}

	public Component getLeftComponent()
	{
		return _left;
	}

	public Component getRightComponent()
	{
		return _right;
	}

	public NButton getDragBar()
	{
		return _dragBar;
	}

	public NButton getLockLeftButton()
	{
		return _lockLeftButton;
	}

	public NButton getLockRightButton()
	{
		return _lockRightButton;
	}

	public void setLeftComponent(Component left)
	{
		_left = replace(_left, left);
	}

	public void setRightComponent(Component right)
	{
		_right = replace(_right, right);
	}

	public void setVertical(boolean vertical)
	{
		_vertical = vertical;
		revalidate();
	}

	/** The offset of the drag bar in pixels; below zero, the middle. */
	public void setDividerLocation(int location)
	{
		_dividerLocation = location;
		revalidate();
	}

	private Component replace(Component old, Component c)
	{
		if (old != null)
			remove(old);
		if (c != null)
			add(c);
		revalidate();
		repaint();
		return c;
	}

	private class SplitLayout implements LayoutManager
	{
		public void addLayoutComponent(String name, Component comp)
		{
		}

		public void removeLayoutComponent(Component comp)
		{
		}

		public Dimension preferredLayoutSize(Container parent)
		{
			Dimension l = _left == null ? new Dimension() : _left.getPreferredSize();
			Dimension r = _right == null ? new Dimension() : _right.getPreferredSize();
			return _vertical ? new Dimension(Math.max(l.width, r.width), l.height + BAR + r.height)
				: new Dimension(l.width + BAR + r.width, Math.max(l.height, r.height));
		}

		public Dimension minimumLayoutSize(Container parent)
		{
			return new Dimension();
		}

		public void layoutContainer(Container parent)
		{
			int length = _vertical ? getHeight() : getWidth();
			int at = _dividerLocation >= 0 ? Math.min(_dividerLocation, Math.max(0, length - BAR)) : (length - BAR) / 2;
			if (_vertical)
			{
				if (_left != null)
					_left.setBounds(0, 0, getWidth(), at);
				_dragBar.setBounds(0, at, getWidth(), BAR);
				if (_right != null)
					_right.setBounds(0, at + BAR, getWidth(), getHeight() - at - BAR);
				_lockLeftButton.setBounds(getWidth() / 2 - 2 * BAR, 0, BAR, BAR);
				_lockRightButton.setBounds(getWidth() / 2 + BAR, 0, BAR, BAR);
			}
			else
			{
				if (_left != null)
					_left.setBounds(0, 0, at, getHeight());
				_dragBar.setBounds(at, 0, BAR, getHeight());
				if (_right != null)
					_right.setBounds(at + BAR, 0, getWidth() - at - BAR, getHeight());
				_lockLeftButton.setBounds(0, getHeight() / 2 - 2 * BAR, BAR, BAR);
				_lockRightButton.setBounds(0, getHeight() / 2 + BAR, BAR, BAR);
			}
		}
	}
}
