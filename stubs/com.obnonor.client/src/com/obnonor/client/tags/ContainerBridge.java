// Stand-in for the client runtime's tag bridges (com.obnonor.client.tags, not served by any
//  registry): the plain Swing renderer of the visual editor, only the members this project calls.
package com.obnonor.client.tags;

import com.obnonor.client.component.NDesktopPane;
import com.obnonor.client.component.NDialogPane;
import com.obnonor.client.component.NPanel;
import com.obnonor.client.component.NRichLabel;
import com.obnonor.client.component.NSplitter;
import com.obnonor.client.component.NTabbedPane;
import com.obnonor.client.component.NToggleButton;
import com.obnonor.client.component.NWindow;
import com.obnonor.client.component.scrollpane.NScrollPane;
import com.obnonor.xml.Element;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.Vector;

import javax.swing.JComponent;

/**
 * The bridge of an element shown by a component (its peer). When the peer holds other
 * components, the peers of the child elements are placed in it by the current layout: the one of
 * a layout child element, else the container's own.
 */
public class ContainerBridge extends AbstractTagImpl
{
	private final Component _peer;
	private final Container _childContainer;
	private final LayoutBridge _ownLayout;
	private LayoutBridge _layout;
	// the peer's own colours and opacity, shown again when the colour attributes are taken away
	private final Color _ownBackground;
	private final Color _ownForeground;
	private final boolean _ownOpaque;
	private boolean _showsBackground;

	/**
	 * @param peer what shows the element
	 * @param childContainer where the peers of child elements go; null when the element's
	 *        children are not shown
	 * @param ownLayout the layout of the container while no layout element is set; null keeps the
	 *        container's layout
	 */
	ContainerBridge(Component peer, Container childContainer, LayoutBridge ownLayout)
	{
		_peer = peer;
		_childContainer = childContainer;
		_ownLayout = ownLayout;
		_ownBackground = peer.isBackgroundSet() ? peer.getBackground() : null;
		_ownForeground = peer.isForegroundSet() ? peer.getForeground() : null;
		_ownOpaque = peer.isOpaque();
	}

	/**
	 * The bridge of a plugin's container tag, as the container bridge wizard generates it: a plain
	 * panel that holds the peers of the child elements.
	 */
	protected ContainerBridge()
	{
		this(new NPanel(null));
	}

	private ContainerBridge(NPanel panel)
	{
		this(panel, panel, null);
	}

	public Object getPeer()
	{
		return _peer;
	}

	boolean showsChildren()
	{
		return _childContainer != null || _peer instanceof NTabbedPane.NTab;
	}

	protected void create()
	{
		if (_ownLayout != null)
			_ownLayout.init(getDocumentHandler(), getElement(), this);
		showAttributes();
	}

	/** Shows the element's attributes on the peer and moves the peer where they say. */
	protected void attributeChanged(String name)
	{
		showAttributes();
		if (getParentBridge() != null)
			getParentBridge().placeChild(this);
	}

	private void showAttributes()
	{
		Element e = getElement();
		String text = e.getAttribute("text") != null ? e.getAttribute("text") : e.getFirstTextChild();
		if (text == null && _peer.getClass() == NRichLabel.class && !"label".equals(e.getLocalName()))
			text = "<" + e.getLocalName() + ">"; // an element the stand-in has no component for
		if (_peer instanceof NScrollPane && ((NScrollPane) _peer).getViewport().getView() instanceof NRichLabel)
			((NRichLabel) ((NScrollPane) _peer).getViewport().getView()).setText(text);
		else if (_peer instanceof NToggleButton)
		{
			((NToggleButton) _peer).setText(text);
			// a tab stays selected until another one is
			if ("true".equals(e.getAttribute("selected")) || !(_peer instanceof NTabbedPane.NTab))
				((NToggleButton) _peer).setSelected("true".equals(e.getAttribute("selected")), false);
		}
		else if (_peer instanceof NRichLabel)
			((NRichLabel) _peer).setText(text != null ? text : "");
		else if (_peer instanceof NWindow)
			((NWindow) _peer).setTitle(e.getAttribute("title"));
		else if (_peer instanceof NSplitter)
		{
			((NSplitter) _peer).setVertical("vertical".equals(e.getAttribute("orientation")));
			((NSplitter) _peer).setDividerLocation(AttributeConverter.toPixels(e.getAttribute("dividerLocation")));
		}
		Color background = AttributeConverter.toColor(e.getAttribute("bgColor") != null ? e.getAttribute("bgColor") : e.getAttribute("backgroundColor"));
		if (background != null)
		{
			_peer.setBackground(background);
			if (_peer instanceof JComponent)
				((JComponent) _peer).setOpaque(true);
		}
		else if (_showsBackground)
		{
			_peer.setBackground(_ownBackground);
			if (_peer instanceof JComponent)
				((JComponent) _peer).setOpaque(_ownOpaque);
		}
		_showsBackground = background != null;
		Color foreground = AttributeConverter.toColor(e.getAttribute("fgColor") != null ? e.getAttribute("fgColor") : e.getAttribute("color"));
		_peer.setForeground(foreground != null ? foreground : _ownForeground);
		int width = AttributeConverter.toPixels(e.getAttribute("width"));
		int height = AttributeConverter.toPixels(e.getAttribute("height"));
		_peer.setPreferredSize(null);
		if (width >= 0 || height >= 0)
		{
			Dimension size = _peer.getPreferredSize();
			_peer.setPreferredSize(new Dimension(width >= 0 ? width : size.width, height >= 0 ? height : size.height));
		}
		if (_ownLayout != null && (_layout == null || _layout == _ownLayout))
			setLayoutBridge(_ownLayout);
	}

	void addChild(AbstractTagImpl child)
	{
		if (child instanceof LayoutBridge)
			setLayoutBridge((LayoutBridge) child);
		else if (child instanceof ContainerBridge)
			placeChild((ContainerBridge) child);
	}

	void removeChild(AbstractTagImpl child)
	{
		if (child == _layout)
			setLayoutBridge(_ownLayout);
		else if (child instanceof ContainerBridge)
		{
			Component peer = ((ContainerBridge) child).getPeerComponent();
			if (_peer instanceof NTabbedPane && peer instanceof NTabbedPane.NTab)
				((NTabbedPane) _peer).removeTab((NTabbedPane.NTab) peer);
			else if (_peer instanceof NTabbedPane.NTab && peer == ((NTabbedPane.NTab) _peer).getView())
				((NTabbedPane.NTab) _peer).setView(null);
			else if (_peer instanceof NSplitter && peer == ((NSplitter) _peer).getLeftComponent())
				((NSplitter) _peer).setLeftComponent(null);
			else if (_peer instanceof NSplitter && peer == ((NSplitter) _peer).getRightComponent())
				((NSplitter) _peer).setRightComponent(null);
			else if (_peer instanceof NScrollPane && peer == ((NScrollPane) _peer).getViewport().getView())
				((NScrollPane) _peer).setViewportView(null);
			else if (peer.getParent() != null && !(peer instanceof NDialogPane))
				peer.getParent().remove(peer);
		}
	}

	/** The layout bridge's layout changed: the container is laid out anew. */
	void layoutChanged()
	{
		setLayoutBridge(_layout);
	}

	private void setLayoutBridge(LayoutBridge layout)
	{
		_layout = layout;
		if (layout == null || _ownLayout == null)
			return;
		layout.createLayoutManager();
		_childContainer.setLayout(layout.getLayoutManager());
		for (AbstractTagImpl child : children())
			if (child instanceof ContainerBridge)
				placeChild((ContainerBridge) child);
	}

	/** Puts the peer of a child bridge in its place in this container, with its constraint. */
	void placeChild(ContainerBridge child)
	{
		Component peer = child.getPeerComponent();
		if (peer instanceof NDialogPane)
			return; // the root pane stays in the client panel
		if (_peer instanceof NTabbedPane && peer instanceof NTabbedPane.NTab)
		{
			((NTabbedPane) _peer).removeTab((NTabbedPane.NTab) peer);
			((NTabbedPane) _peer).addTab((NTabbedPane.NTab) peer, indexOf(child, null));
		}
		else if (_peer instanceof NTabbedPane.NTab)
			((NTabbedPane.NTab) _peer).setView(peer);
		else if (_peer instanceof NSplitter && "left".equals(child.getElement().getLocalName()))
			((NSplitter) _peer).setLeftComponent(peer);
		else if (_peer instanceof NSplitter)
			((NSplitter) _peer).setRightComponent(peer);
		else if (_peer instanceof NScrollPane)
			((NScrollPane) _peer).setViewportView(peer);
		else if (_peer instanceof NDesktopPane && peer instanceof NWindow)
		{
			Container windows = ((NDesktopPane) _peer).getWindowLayer();
			if (peer.getParent() != windows)
				windows.add(peer, indexOf(child, windows));
			Rectangle bounds = (Rectangle) new LayoutBridges.Free().getConstraintForChild(child);
			peer.setLocation(bounds.x, bounds.y);
		}
		else if (_childContainer != null)
		{
			if (peer.getParent() != null)
				peer.getParent().remove(peer);
			Object constraint = _layout != null ? _layout.getConstraintForChild(child) : null;
			_childContainer.add(peer, constraint, indexOf(child, _childContainer));
		}
	}

	Component getPeerComponent()
	{
		return _peer;
	}

	/** The child bridges, in the order of their elements. */
	private Vector<AbstractTagImpl> children()
	{
		Vector<AbstractTagImpl> children = new Vector<AbstractTagImpl>();
		for (Object o : getElement().getChildren())
		{
			AbstractTagImpl child = o instanceof Element ? getDocumentHandler().getHandlerForElement((Element) o) : null;
			if (child != null)
				children.add(child);
		}
		return children;
	}

	/**
	 * Where the child's peer goes among the components of the target: after the peers of the
	 * child bridges before it that are there already (null target: all of them).
	 */
	private int indexOf(ContainerBridge child, Container target)
	{
		int index = 0;
		for (AbstractTagImpl sibling : children())
		{
			if (sibling == child)
				break;
			if (sibling instanceof ContainerBridge && (target == null || ((ContainerBridge) sibling).getPeerComponent().getParent() == target))
				index++;
		}
		return target == null ? index : Math.min(index, target.getComponentCount());
	}

	/** The peers of the children of a root pane go in its content pane. */
	static Container childContainerOf(Component peer)
	{
		if (peer instanceof NDialogPane)
			return ((NDialogPane) peer).getContentPane();
		if (peer instanceof NDesktopPane)
			return ((NDesktopPane) peer).getContentPane();
		if (peer instanceof NWindow)
			return ((NWindow) peer).getContentPane();
		return (Container) peer;
	}
}
