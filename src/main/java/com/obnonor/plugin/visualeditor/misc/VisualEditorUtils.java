/*
 * Static helpers the visual editor uses to classify AWT components and to convert coordinates into
 * the client panel's space. Components are classified by instanceof checks on the N* component
 * classes and by layout type from LayoutManagerType. Toolbars, scroll panes and labels are also
 * judged by the local name of the XML element held by the tag handler registered for the
 * component. The predicates build on one another: isCompositeComponent and
 * componentAllowsDrillDown defer to isToolbar, which goes through checkTypeForMenuOrToolbar, and
 * componentAllowsDrillDown falls back to isDrillDownLayoutPane. The coordinate helpers walk up the
 * parent chain, adding each bounds offset until they reach the client panel.
 */
package com.obnonor.plugin.visualeditor.misc;

import com.obnonor.client.ClientSession;
import com.obnonor.client.applet.ClientPanel;
import com.obnonor.client.chart.NScrollChart;
import com.obnonor.client.component.NCombobox;
import com.obnonor.client.component.NDesktopPane;
import com.obnonor.client.component.NMenu;
import com.obnonor.client.component.NPanel;
import com.obnonor.client.component.NRichLabel;
import com.obnonor.client.component.NScrollbar;
import com.obnonor.client.component.NSplitter;
import com.obnonor.client.component.NTabbedPane;
import com.obnonor.client.component.NToggleButton;
import com.obnonor.client.component.NToolbar;
import com.obnonor.client.component.NWindow;
import com.obnonor.client.component.scrollpane.NScrollPane;
import com.obnonor.client.component.scrollpane.NViewport;
import com.obnonor.client.component.treetable.NTreeTable;
import com.obnonor.client.tags.AbstractTagImpl;
import com.obnonor.xml.Element;

import java.awt.Component;
import java.awt.Container;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

public class VisualEditorUtils
{
	/**
	 * Result codes of checkTypeForMenuOrToolbar, compared only inside this class by isMenubar,
	 * isToolbar and isDrillDownLayoutPane.
	 */
	private static final int UNKNOWN_COMPONENT = 0;
	private static final int TOOLBAR_COMPONENT = 1;
	private static final int MENUBAR_COMPONENT = 2;

	/**
	 * True only for an NPanel that has a layout manager and is not claimed by
	 * isCompositeComponent, so a panel with a null layout counts as no layout panel.
	 */
	public static boolean isLayoutPanel(ClientPanel cPanel, Component c)
	{
		boolean bReturn = false;

		if (c instanceof NPanel)
		{
			LayoutManager layoutMgr = ((NPanel)c).getLayout();
			if (layoutMgr != null && isCompositeComponent(cPanel, c) == false)
			{
				bReturn = true;
			}
		}

		return bReturn;
	}

	/**
	 * An NWindow is reported as a child of its grandparent rather than of its direct parent; a
	 * window with no parent throws NullPointerException here.
	 */
	public static Container getComponentParent(Component c)
	{
		if (c instanceof NWindow)
		{
			return c.getParent().getParent();
		}
		else
		{
			return c.getParent();
		}
	}

	/**
	 * Both tests must hold: an NCombobox is composite but allows no drill-down, so it yields
	 * false, while an NTabbedPane passes both.
	 */
	public static boolean isDrillDownCompositeComponent(ClientPanel cPanel, Component c)
	{
		if (isCompositeComponent(cPanel, c) && componentAllowsDrillDown(cPanel, c))
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * The fixed class list and every NScrollPane always count; an NToolbar counts only when its
	 * element carries one of the toolbar names accepted by isToolbar(Element).
	 */
	public static boolean isCompositeComponent(ClientPanel cPanel, Component c)
	{
		if (c instanceof NCombobox ||
				c instanceof NTabbedPane ||
				c instanceof NWindow ||
				c instanceof NDesktopPane ||
				c instanceof NMenu ||
				c instanceof NScrollbar ||
				c instanceof NSplitter ||
				c instanceof NTreeTable ||
				c instanceof NScrollChart)
		{
			return true;
		}
		else if (c instanceof NToolbar)
		{
			return isToolbar(cPanel, c);
		}
		else if (c instanceof NScrollPane)
		{
			return true;
		}
		else if (isMenubar(cPanel, c))
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Every element-based check in this class goes through this lookup, and each caller treats a
	 * null handler as meaning no element.
	 */
	public static AbstractTagImpl getBridgeForComponent(ClientPanel cPanel, Component c)
	{
		ClientSession clientSession = cPanel.getClientSession();
		// the content pane is represented by the root pane's handler
		if (c == cPanel.getRootPane().getContentPane())
			c = cPanel.getRootPane();
		return clientSession.getUiContentHandler().getHandlerForPeer(c);
	}

	/**
	 * The order of checks matters: tabbed panes, tabs and viewports never draw a border, and
	 * neither do direct children of a tabbed pane. Scroll panes draw one unless they are tree
	 * tables or backed by a textArea element. Any other container draws one when it has a layout
	 * manager.
	 */
	public static boolean drawsContainerBorder(ClientPanel cPanel, Component c)
	{
		if (c instanceof NTabbedPane ||
				c instanceof NTabbedPane.NTab ||
				c instanceof NViewport)
		{
			return false;
		}

		Container parent = c.getParent();
		if (parent != null)
		{
			if (parent instanceof NTabbedPane ||
					parent instanceof NTabbedPane.NTab)
			{
				// direct children of a tabbed pane draw no border
				return false;
			}
		}

		if (c instanceof NScrollPane)
		{
			if (c instanceof NTreeTable)
			{
				return false;
			}
			AbstractTagImpl objHandler = getBridgeForComponent(cPanel, c);
			if (objHandler != null)
			{
				// text areas draw no border
				Element e = objHandler.getElement();
				if (e != null)
				{
					String strLocalName = e.getLocalName();
					if (strLocalName.equals("textArea"))
					{
						return false;
					}
				}
			}
			return true;
		}

		if (c instanceof Container)
		{
			LayoutManager layoutMgr = ((Container) c).getLayout();
			if (layoutMgr != null && layoutMgr instanceof NTabbedPane == false)
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Climbs the ancestors but stops at cPanel, so a tabbed pane above the client panel is never
	 * found; if cPanel is not an ancestor, the walk runs up to the top-level container.
	 */
	protected static boolean parentIsTabbedPane(ClientPanel cPanel, Component c)
	{
		Container parent = c.getParent();
		while (parent != null)
		{
			if (parent == cPanel)
			{
				break;
			}
			else if (parent instanceof NTabbedPane)
			{
				return true;
			}
			else
			{
				parent = parent.getParent();
			}
		}
		return false;
	}

	/**
	 * A text border is drawn for check boxes and radio buttons, for label or link elements not
	 * placed inside a row element, and for scroll panes backed by a textView element; everything
	 * else returns false.
	 */
	public static boolean drawsTextBorder(ClientPanel cPanel, Component c)
	{
		if (c instanceof NToggleButton)
		{
			int type = ((NToggleButton) c).getButtonType();
			if (type == NToggleButton.CHECK_BOX ||
					type == NToggleButton.RADIO_BUTTON)
			{
				return true;
			}
		}
		else if (c instanceof NRichLabel)
		{
			AbstractTagImpl handler = getBridgeForComponent(cPanel, c);
			Element elem = (handler != null) ? handler.getElement() : null;
			if (elem != null)
			{
				String name = elem.getLocalName();
				if (name.equals("label") || name.equals("link"))
				{
					if (elem.getParent() != null)
					{
						String parentName = elem.getParent().getLocalName();
						if (parentName.equals("row"))
						{
							// labels inside a row get no text border
							return false;
						}
					}
					return true;
				}
			}
		}
		else if (c instanceof NScrollPane)
		{
			AbstractTagImpl objHandler = getBridgeForComponent(cPanel, c);
			if (objHandler != null)
			{
				Element e = objHandler.getElement();
				if (e != null)
				{
					String strLocalName = e.getLocalName();
					if (strLocalName.equals("textView"))
					{
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Same as componentAllowsDrillDown, except that border and card layout containers are refused.
	 */
	public static boolean componentAllowsMultiMoveDrillDown(ClientPanel cPanel, Component comp)
	{
		boolean allowsDrillDown = componentAllowsDrillDown(cPanel, comp);
		if (allowsDrillDown)
		{
			if (isBorderPane(comp))
			{
				allowsDrillDown = false;
			}
		}
		return allowsDrillDown;
	}

	/**
	 * The first matching branch decides. Scroll panes allow drill-down unless they are tree tables
	 * or show a textArea or textView element. Components that match no class branch fall through
	 * to the layout-based test in isDrillDownLayoutPane.
	 */
	public static boolean componentAllowsDrillDown(ClientPanel cPanel, Component comp)
	{
		if (comp instanceof NTabbedPane)
		{
			return true;
		}
		else if (comp instanceof NSplitter)
		{
			return true;
		}
		else if (comp instanceof NWindow)
		{
			return true;
		}
		else if (comp instanceof NDesktopPane)
		{
			return true;
		}
		else if (comp instanceof NToolbar)
		{
			return isToolbar(cPanel, comp);
		}
		else if (comp instanceof NScrollPane)
		{
			if (comp instanceof NTreeTable)
			{
				return false;
			}

			AbstractTagImpl objHandler = getBridgeForComponent(cPanel, comp);
			if (objHandler != null)
			{
				Element e = objHandler.getElement();
				if (e != null)
				{
					String strLocalName = e.getLocalName();
					if (strLocalName.equals("textArea") || strLocalName.equals("textView"))
					{
						return false;
					}
				}
			}
			return true;
		}
		else if (isDrillDownLayoutPane(cPanel, comp))
		{
			return true;
		}
		return false;
	}

	/**
	 * Border and card layouts are grouped together; the type is mapped through
	 * LayoutManagerType.getTypeFromLayout.
	 */
	public static boolean isBorderPane(Component c)
	{
		if (c instanceof Container)
		{
			LayoutManager lm = ((Container)c).getLayout();
			if (lm != null)
			{
				int layoutType = LayoutManagerType.getTypeFromLayout(lm);
				if (layoutType == LayoutManagerType.LM_TYPE_BORDER ||
						layoutType == LayoutManagerType.LM_TYPE_CARD_LAYOUT)
				{
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Returns UNKNOWN_COMPONENT for anything that is not an NToolbar, has no handler or element,
	 * or whose element name matches neither list; toolbar names are tested first.
	 */
	private static int checkTypeForMenuOrToolbar(ClientPanel cPanel, Component c)
	{
		int retType = UNKNOWN_COMPONENT;
		if (c instanceof NToolbar)
		{
			AbstractTagImpl objHandler = getBridgeForComponent(cPanel, c);
			if (objHandler != null)
			{
				Element e = objHandler.getElement();
				if (e != null)
				{
					if (isToolbar(e))
					{
						retType = TOOLBAR_COMPONENT;
					}
					else if (isMenubar(e))
					{
						retType = MENUBAR_COMPONENT;
					}
				}
			}
		}
		return retType;
	}

	/**
	 * Matches both "menuBar" and "menu" local names.
	 */
	public static boolean isMenubar(Element elem)
	{
		String strLocalName = elem.getLocalName();
		if (strLocalName.equals("menuBar") || strLocalName.equals("menu"))
		{
			return true;
		}
		return false;
	}

	/**
	 * Accepts the three toolbar element names; the name is read without a null check, so the
	 * element must have a local name.
	 */
	public static boolean isToolbar(Element elem)
	{
		String strLocalName = elem.getLocalName();
		if (strLocalName.equals("horizontalToolBar") || strLocalName.equals("verticalToolBar") || strLocalName.equals("toolBar"))
		{
			return true;
		}
		return false;
	}

	public static boolean isMenubar(ClientPanel cPanel, Component c)
	{
		int type = checkTypeForMenuOrToolbar(cPanel, c);
		return (type == MENUBAR_COMPONENT)?(true):(false);
	}

	public static boolean isToolbar(ClientPanel cPanel, Component c)
	{
		int type = checkTypeForMenuOrToolbar(cPanel, c);
		return (type == TOOLBAR_COMPONENT)?(true):(false);
	}

	/**
	 * Requires a container with a layout. Menu bars are refused and toolbars accepted before the
	 * layout is looked at. Otherwise one of eight layout types must match, and a component with no
	 * handler also needs a direct NWindow parent backed by a namespace-less element. Example: a
	 * grid panel without a handler directly inside such a window returns true.
	 */
	public static boolean isDrillDownLayoutPane(ClientPanel cPanel, Component c)
	{
		if (c instanceof Container)
		{
			LayoutManager lm = ((Container)c).getLayout();
			if (lm != null)
			{
				int type = checkTypeForMenuOrToolbar(cPanel, c);
				if (type == MENUBAR_COMPONENT)
				{
					return false;
				}
				else if (type == TOOLBAR_COMPONENT)
				{
					return true;
				}
				int layoutType = LayoutManagerType.getTypeFromLayout(lm);

				ClientSession clientSession = cPanel.getClientSession();
				if (clientSession.getUiContentHandler().getHandlerForPeer(c) != null)
				{
					if (layoutType == LayoutManagerType.LM_TYPE_FREE ||
							layoutType == LayoutManagerType.LM_TYPE_GRID ||
							layoutType == LayoutManagerType.LM_TYPE_HORIZONTAL_BOX ||
							layoutType == LayoutManagerType.LM_TYPE_HORIZONTAL_FLOW ||
							layoutType == LayoutManagerType.LM_TYPE_VERTICAL_BOX ||
							layoutType == LayoutManagerType.LM_TYPE_VERTICAL_FLOW ||
							layoutType == LayoutManagerType.LM_TYPE_BORDER ||
							layoutType == LayoutManagerType.LM_TYPE_CARD_LAYOUT)
					{
						return true;
					}
				}
				else
				{
					// No handler for this component: accept it only directly inside a markup window
					Component parent = c.getParent();
					if (parent instanceof NWindow &&
							isNxmlComponent(cPanel, parent))
					{
						if (layoutType == LayoutManagerType.LM_TYPE_FREE ||
								layoutType == LayoutManagerType.LM_TYPE_GRID ||
								layoutType == LayoutManagerType.LM_TYPE_HORIZONTAL_BOX ||
								layoutType == LayoutManagerType.LM_TYPE_HORIZONTAL_FLOW ||
								layoutType == LayoutManagerType.LM_TYPE_VERTICAL_BOX ||
								layoutType == LayoutManagerType.LM_TYPE_VERTICAL_FLOW ||
								layoutType == LayoutManagerType.LM_TYPE_BORDER ||
								layoutType == LayoutManagerType.LM_TYPE_CARD_LAYOUT)
						{
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * The event source is cast to Component, so an event from any other source throws
	 * ClassCastException.
	 */
	public static Point getAdjustedMousePoint(ClientPanel cPanel, MouseEvent e)
	{
		Point pt = e.getPoint();
		Component c = (Component) e.getSource();
		return getAdjustedMousePoint(cPanel, c, pt);
	}

	/**
	 * Adds the bounds offset of c and of each ancestor below cPanel. Example: point (5,5) in a
	 * button at (10,20) inside a panel at (100,0) that sits directly in cPanel gives (115,25). If
	 * cPanel is not an ancestor, offsets are summed up to the top.
	 */
	public static Point getAdjustedMousePoint(ClientPanel cPanel, Component c, Point pt)
	{
		int x = pt.x;
		int y = pt.y;
		Rectangle bounds = null;
		while (c != null && c != cPanel)
		{
			bounds = c.getBounds();
			x += bounds.x;
			y += bounds.y;
			c = c.getParent();
		}
		return new Point(x, y);
	}

	/**
	 * Starts from c's own bounds and adds only the ancestors' offsets, keeping width and height.
	 * Example: a child at (10,20) in a panel at (100,0) directly in cPanel yields x=110, y=20.
	 */
	public static Rectangle getAdjustedBounds(ClientPanel cPanel, Component c)
	{
		Rectangle parentBounds = null;
		Rectangle bounds = c.getBounds();
		Component parent = c.getParent();
		while (parent != null && parent != cPanel)
		{
			parentBounds = parent.getBounds();
			bounds.x += parentBounds.x;
			bounds.y += parentBounds.y;
			parent = parent.getParent();
		}
		return bounds;
	}

	/**
	 * Only dropping a window onto another window is refused; every other pairing returns true.
	 */
	public static boolean dragIntoAllowed(Component dropTarget, Component dropObject)
	{
		if (dropTarget instanceof NWindow &&
				dropObject instanceof NWindow)
		{
			return false;
		}
		return true;
	}

	/**
	 * A component counts as markup-backed when its element exists and has a null namespace URI; it
	 * is false when there is no handler or element.
	 */
	public static boolean isNxmlComponent(ClientPanel cPanel, Component c)
	{
		boolean retValue = false;
		Element element = getElementForComponent(cPanel, c);
		if ((element != null) &&
				(element.getNamespaceUri() == null))
		{
			retValue = true;
		}
		return retValue;
	}

	/**
	 * Returns null when no handler is registered for the component, or when the handler's element
	 * is null.
	 */
	public static Element getElementForComponent(ClientPanel cPanel, Component c)
	{
		Element retElement = null;
		AbstractTagImpl handler = getBridgeForComponent(cPanel, c);
		if (handler != null)
		{
			retElement = handler.getElement();
		}
		return retElement;
	}
}
