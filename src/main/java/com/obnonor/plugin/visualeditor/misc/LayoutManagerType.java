/*
 * Classifies a component's layout into the integer LM_TYPE codes. The main path reads a
 * container's layout manager and maps its class to a code. It uses the parent's layout instead
 * when the container has no layout or getLayoutFromParent says so. Desktop panes and windows are
 * classified by the first child of their content pane, with fallbacks when that pane is empty.
 */
package com.obnonor.plugin.visualeditor.misc;

import com.obnonor.client.applet.ClientPanel;
import com.obnonor.client.component.NBorderLayout;
import com.obnonor.client.component.NBoxLayout;
import com.obnonor.client.component.NCardLayout;
import com.obnonor.client.component.NDesktopPane;
import com.obnonor.client.component.NFlowLayout;
import com.obnonor.client.component.NFreeLayout;
import com.obnonor.client.component.NGridLayout;
import com.obnonor.client.component.NPanel;
import com.obnonor.client.component.NToolbar;
import com.obnonor.client.component.NWindow;
import com.obnonor.client.component.NWindowLayout;
import com.obnonor.client.component.scrollpane.NScrollPaneLayout;
import com.obnonor.client.component.treetable.NTreeTable;
import com.obnonor.client.tags.AbstractTagImpl;
import com.obnonor.plugin.visualeditor.dnd.VisualEditorDropHandler;
import com.obnonor.xml.Element;

import java.awt.Component;
import java.awt.Container;
import java.awt.LayoutManager;

/**
 * Utility methods to get the component layout manager type.
 * 
 * 
 */
public class LayoutManagerType {

	// for unknown layout manager types
	public static final int LM_TYPE_UNKNOWN = -1;

	public static final int LM_TYPE_FREE = 1;

	public static final int LM_TYPE_HORIZONTAL_FLOW = 2;

	public static final int LM_TYPE_VERTICAL_FLOW = 3;

	public static final int LM_TYPE_HORIZONTAL_BOX = 4;

	public static final int LM_TYPE_VERTICAL_BOX = 5;

	public static final int LM_TYPE_GRID = 6;

	public static final int LM_TYPE_BORDER = 7;

	public static final int LM_TYPE_SCROLLPANE = 8;

	/**
	 * Only the desktop pane and window fallbacks return this; getTypeFromLayout never does.
	 */
	public static final int LM_TYPE_DESKTOP_PANE_BORDER = 9;

	public static final int LM_TYPE_WINDOW_LAYOUT = 10;

	public static final int LM_TYPE_CARD_LAYOUT = 11;

	/**
	 * Components that are not containers give LM_TYPE_UNKNOWN.
	 */
	public static int getLayoutManagerType(ClientPanel clientPanel,
			Component c) {
		int retType = LayoutManagerType.LM_TYPE_UNKNOWN;

		if (c instanceof NDesktopPane) {
			retType = getDesktopPaneLayout(clientPanel, (NDesktopPane) c);
		} else if (c instanceof Container) {
			retType = getLayoutManagerType(clientPanel, (Container) c);
		}
		return retType;
	}

	/**
	 * Get the layout type of the container where the component will be dropped.
	 * 
	 * @param Component
	 *            c
	 * @return int See LayoutManagerType class
	 */
	public static int getDragDropLayoutManagerType(ClientPanel clientPanel,
			int dropObjectType, Component c) {
		// Unlike the method above, windows also go through their content pane, and for an empty
		// desktop pane the result depends on what is being dropped.
		int retType = LayoutManagerType.LM_TYPE_UNKNOWN;

		if (c instanceof NDesktopPane) {
			retType = getDesktopPaneDragDropLayout(clientPanel, dropObjectType,
					(NDesktopPane) c);
		} else if (c instanceof NWindow) {
			retType = getWindowDragDropLayout(clientPanel, dropObjectType,
					(NWindow) c);
		} else if (c instanceof Container) {
			retType = getLayoutManagerType(clientPanel, (Container) c);
		}
		return retType;
	}

	/**
	 * Get the layout manager type of the container.
	 * 
	 * @param Container
	 *            c
	 * @return int - obnonor model layout type.
	 */
	public static int getLayoutManagerType(ClientPanel clientPanel, Container c) {
		int retType = LayoutManagerType.LM_TYPE_UNKNOWN;

		LayoutManager layoutMgr = c.getLayout();

		// A container with no layout, or whose own layout getLayoutFromParent rejects, is
		// classified by its parent's layout, so a parent must exist here.
		if (layoutMgr == null || getLayoutFromParent(clientPanel, c, layoutMgr))
			layoutMgr = c.getParent().getLayout();
		// A null parent layout still reaches getTypeFromLayout, which returns LM_TYPE_UNKNOWN for
		// it.
		retType = getTypeFromLayout(layoutMgr);

		return retType;
	}

	/**
	 * For composite components, a scroll-pane layout defers to the parent only for NTreeTable or
	 * elements named textArea or textView. A menubar toolbar defers, and any other layout defers
	 * unless it is a border, card or scroll-pane layout. Non-composites defer only as menubar
	 * toolbars.
	 */
	protected static boolean getLayoutFromParent(ClientPanel clientPanel,
			Component c, LayoutManager layoutMgr) {
		if (VisualEditorUtils.isCompositeComponent(clientPanel, c)) {
			if (layoutMgr instanceof NScrollPaneLayout) {
				if (c instanceof NTreeTable)
					return true;
				// added following code for NTextArea and NTextView
				AbstractTagImpl objHandler = VisualEditorUtils.getBridgeForComponent(clientPanel, c);
				if (objHandler != null) {
					Element element = objHandler.getElement();
					if (element != null) {
						String strLocalName = element.getLocalName();

						// textArea and textView use the parent layout.
						if (strLocalName.equals("textArea")
								|| strLocalName.equals("textView"))
							return true;
					}
				}
			} else if (c instanceof NToolbar) {
			// A composite toolbar that is not a menubar returns false without reaching the broader
			// rule below.
			if (VisualEditorUtils.isMenubar(clientPanel, c))
			return true;
			} else if (!(layoutMgr instanceof NBorderLayout)
					&& !(layoutMgr instanceof NCardLayout)
			&& !(layoutMgr instanceof NScrollPaneLayout)) 	
			return true;
			} 
			else if (c instanceof NToolbar) {
			if (VisualEditorUtils.isMenubar(clientPanel, c)) 	
			return true;
			}
		return false;
		}

	/**
	 * Checks run in the order shown, so a subclass of an earlier type gets that earlier code; null
	 * and unlisted managers give LM_TYPE_UNKNOWN.
	 */
	public static int getTypeFromLayout(LayoutManager layout) {
		if (layout != null) {
			if (layout instanceof NFreeLayout) {
				return LM_TYPE_FREE;
			} else if (layout instanceof NBoxLayout) {
				int orientation = ((NBoxLayout) layout).getOrientation();

				// Any orientation other than HORIZONTAL counts as vertical.
				if (orientation == NBoxLayout.HORIZONTAL) {
					return LM_TYPE_HORIZONTAL_BOX;
				} else {
					return LM_TYPE_VERTICAL_BOX;
				}
			} else if (layout instanceof NBorderLayout) {
				return LM_TYPE_BORDER;
			} else if (layout instanceof NFlowLayout) {
				int orientation = ((NFlowLayout) layout).getOrientation();

				if (orientation == NFlowLayout.HORIZONTAL) {
					return LM_TYPE_HORIZONTAL_FLOW;
				} else {
					return LM_TYPE_VERTICAL_FLOW;
				}
			} else if (layout instanceof NGridLayout) {
				return LM_TYPE_GRID;
			} else if (layout instanceof NScrollPaneLayout) {
				return LM_TYPE_SCROLLPANE;
			} else if (layout instanceof NWindowLayout) {
				return LM_TYPE_WINDOW_LAYOUT;
			} else if (layout instanceof NCardLayout) {
				return LM_TYPE_CARD_LAYOUT;
			}
		}
		return LM_TYPE_UNKNOWN;
	}

	/**
	 * Returns true for every other int, including undefined codes; for example, LM_TYPE_GRID (6)
	 * gives true and LM_TYPE_BORDER (7) gives false.
	 */
	public static boolean isIndexLayout(int layoutType) {
		switch (layoutType) {
		case LM_TYPE_UNKNOWN:
		case LM_TYPE_FREE:
		case LM_TYPE_BORDER:
		case LM_TYPE_SCROLLPANE:
			return false;
		}

		return true;
	}

	/**
	 * Return the layout type of the Desktop pane.
	 * 
	 * @param NDesktopPane
	 *            desktopPane
	 * @return int See LayoutManagerType class
	 */
	protected static int getDesktopPaneLayout(ClientPanel clientPanel, NDesktopPane desktopPane) {
		NPanel contentPane = desktopPane.getContentPane();

		if (contentPane.getComponentCount() > 0) {
			// getComponent returns a Component, so this calls the Component overload, which again
			// resolves a nested desktop pane through its content pane.
			return getLayoutManagerType(clientPanel, contentPane
					.getComponent(0));
		}
		return LM_TYPE_FREE;
	}

	/**
	 * Return the layout type of the window.
	 * 
	 * @param NWindow
	 *            window
	 * @return int See LayoutManagerType class
	 */
	protected static int getWindowDragDropLayout(ClientPanel clientPanel,
			int dropObjectType, NWindow window) {
		NPanel contentPane = window.getContentPane();

		if (contentPane.getComponentCount() > 0) {
			return getLayoutManagerType(clientPanel, contentPane
					.getComponent(0));
		}
		// An empty window content pane always gives this code, whatever is being dropped.
		return LM_TYPE_DESKTOP_PANE_BORDER;
	}

	protected static int getDesktopPaneDragDropLayout(ClientPanel clientPanel,
			int dropObjectType, NDesktopPane desktopPane) {
		NPanel contentPane = desktopPane.getContentPane();

		if (contentPane.getComponentCount() > 0) {
			return getLayoutManagerType(clientPanel, contentPane
					.getComponent(0));
		}
		// With an empty content pane, only a dropped window gets LM_TYPE_FREE; anything else gets
		// LM_TYPE_DESKTOP_PANE_BORDER.
		if (dropObjectType != VisualEditorDropHandler.DROP_OBJECT_TYPE_WINDOW) {
			return LM_TYPE_DESKTOP_PANE_BORDER;
		}
		return LM_TYPE_FREE;
	}
}
