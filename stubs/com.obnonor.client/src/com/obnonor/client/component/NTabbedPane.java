// Stand-in for the client runtime's components (com.obnonor.client.component, not served by any
//  registry): a plain Swing renderer for the visual editor, only the members this project calls.
package com.obnonor.client.component;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.util.Vector;

/**
 * A tabbed pane: a strip of tabs above the views; only the view of the selected tab shows.
 * The views are children of the pane itself.
 */
public class NTabbedPane extends NPanel
{
	/**
	 * A tab of a tabbed pane; its view is the component shown while it is selected.
	 */
	public static class NTab extends NToggleButton
	{
		private NTabbedPane _pane;
		private Component _view;

		public NTab()
		{
			super(TAB);
		}

		public Component getView()
		{
			return _view;
		}

		public void setView(Component view)
		{
			if (_view != null && _pane != null)
				_pane.remove(_view);
			_view = view;
			if (view != null && _pane != null)
				_pane.add(view);
			if (_pane != null)
				_pane.showSelected();
		}

		public void setSelected(boolean selected, boolean notify)
		{
			super.setSelected(selected, notify);
			if (selected && _pane != null)
				_pane.select(this);
		}
	}

	private final NPanel _tabStrip = new NPanel(new NFlowLayout(NFlowLayout.HORIZONTAL));

	public NTabbedPane()
	{
		super(null);
		setLayout(new TabsLayout());
		add(_tabStrip);
	}

	public Vector getTabs()
	{
		Vector<Component> tabs = new Vector<Component>();
		for (Component c : _tabStrip.getComponents())
			tabs.add(c);
		return tabs;
	}

	public NTab getSelectedTab()
	{
		for (Component c : _tabStrip.getComponents())
			if (((NTab) c).isSelected())
				return (NTab) c;
		return null;
	}

	public void addTab(NTab tab, int index)
	{
		tab._pane = this;
		_tabStrip.add(tab, Math.min(index, _tabStrip.getComponentCount()));
		if (tab.getView() != null)
			add(tab.getView());
		if (getSelectedTab() == null)
			tab.setSelected(true, false);
		showSelected();
	}

	public void removeTab(NTab tab)
	{
		_tabStrip.remove(tab);
		if (tab.getView() != null)
			remove(tab.getView());
		tab._pane = null;
		if (getSelectedTab() == null && _tabStrip.getComponentCount() > 0)
			((NTab) _tabStrip.getComponent(0)).setSelected(true, false);
		showSelected();
	}

	void select(NTab tab)
	{
		for (Component c : _tabStrip.getComponents())
			if (c != tab && ((NTab) c).isSelected())
				((NTab) c).setSelected(false, false);
		showSelected();
	}

	void showSelected()
	{
		NTab selected = getSelectedTab();
		for (Component c : _tabStrip.getComponents())
			if (((NTab) c).getView() != null)
				((NTab) c).getView().setVisible(c == selected);
		revalidate();
		repaint();
	}

	/** The tab strip on top, every view below it. */
	private class TabsLayout implements LayoutManager
	{
		public void addLayoutComponent(String name, Component comp)
		{
		}

		public void removeLayoutComponent(Component comp)
		{
		}

		public Dimension preferredLayoutSize(Container parent)
		{
			Dimension size = new Dimension(_tabStrip.getPreferredSize());
			NTab tab = getSelectedTab();
			if (tab != null && tab.getView() != null)
			{
				size.width = Math.max(size.width, tab.getView().getPreferredSize().width);
				size.height += tab.getView().getPreferredSize().height;
			}
			return size;
		}

		public Dimension minimumLayoutSize(Container parent)
		{
			return new Dimension();
		}

		public void layoutContainer(Container parent)
		{
			int stripHeight = _tabStrip.getPreferredSize().height;
			_tabStrip.setBounds(0, 0, getWidth(), stripHeight);
			for (Component c : getComponents())
				if (c != _tabStrip)
					c.setBounds(0, stripHeight, getWidth(), getHeight() - stripHeight);
		}
	}
}
