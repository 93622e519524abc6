// Stand-in for the client runtime's tag bridges (com.obnonor.client.tags, not served by any
//  registry): the plain Swing renderer of the visual editor, only the members this project calls.
package com.obnonor.client.tags;

import com.obnonor.client.component.NBorderLayout;
import com.obnonor.client.component.NBoxLayout;
import com.obnonor.client.component.NCardLayout;
import com.obnonor.client.component.NFlowLayout;
import com.obnonor.client.component.NFreeLayout;
import com.obnonor.client.component.NGridLayout;
import com.obnonor.xml.Element;

import java.awt.BorderLayout;
import java.awt.Rectangle;

/**
 * The bridges of the layouts: of the layout elements (borderLayout, ...) and of the panes that
 * carry their own layout (borderPane, ...).
 */
class LayoutBridges
{
	/** Children at their x, y, width and height. */
	static class Free extends LayoutBridge
	{
		protected void createLayoutManager()
		{
			setLayoutManager(new NFreeLayout());
		}

		public Object getConstraintForChild(ContainerBridge child)
		{
			Element e = child.getElement();
			return new Rectangle(Math.max(0, AttributeConverter.toPixels(e.getAttribute("x"))), Math.max(0, AttributeConverter.toPixels(e.getAttribute("y"))),
				AttributeConverter.toPixels(e.getAttribute("width")), AttributeConverter.toPixels(e.getAttribute("height")));
		}
	}

	/**
	 * The content of a root pane, desktop or window: children at their x, y, width and height; a
	 * child with none of them fills the content.
	 */
	static class Content extends Free
	{
		public Object getConstraintForChild(ContainerBridge child)
		{
			Element e = child.getElement();
			if (e.getAttribute("x") == null && e.getAttribute("y") == null && e.getAttribute("width") == null && e.getAttribute("height") == null)
				return null;
			return super.getConstraintForChild(child);
		}
	}

	/** Children at their borderPosition. */
	static class Border extends LayoutBridge
	{
		protected void createLayoutManager()
		{
			NBorderLayout layout = new NBorderLayout();
			layout.setHgap(Math.max(0, AttributeConverter.toPixels(getElement().getAttribute("gapHorizontal"))));
			layout.setVgap(Math.max(0, AttributeConverter.toPixels(getElement().getAttribute("gapVertical"))));
			setLayoutManager(layout);
		}

		public Object getConstraintForChild(ContainerBridge child)
		{
			String position = child.getElement().getAttribute("borderPosition");
			if ("north".equals(position) || "top".equals(position))
				return BorderLayout.NORTH;
			if ("south".equals(position) || "bottom".equals(position))
				return BorderLayout.SOUTH;
			if ("west".equals(position) || "left".equals(position))
				return BorderLayout.WEST;
			if ("east".equals(position) || "right".equals(position))
				return BorderLayout.EAST;
			return BorderLayout.CENTER;
		}
	}

	/** Children one above another, each with its cardName. */
	static class Card extends LayoutBridge
	{
		protected void createLayoutManager()
		{
			setLayoutManager(new NCardLayout());
		}

		public Object getConstraintForChild(ContainerBridge child)
		{
			return child.getElement().getAttribute("cardName");
		}
	}

	/** Children in a grid of the given rows and columns. */
	static class Grid extends LayoutBridge
	{
		protected void createLayoutManager()
		{
			int rows = AttributeConverter.toPixels(getElement().getAttribute("rows"));
			int columns = AttributeConverter.toPixels(getElement().getAttribute("columns"));
			setLayoutManager(new NGridLayout(rows > 0 || columns > 0 ? Math.max(0, rows) : 1, Math.max(0, columns)));
		}
	}

	/** Children in a row or column at their preferred sizes. */
	static class Flow extends LayoutBridge
	{
		private final Boolean _vertical;

		/** With null, the orientation attribute of the element decides. */
		Flow(Boolean vertical)
		{
			_vertical = vertical;
		}

		protected void createLayoutManager()
		{
			boolean vertical = _vertical != null ? _vertical.booleanValue() : "vertical".equals(getElement().getAttribute("orientation"));
			setLayoutManager(new NFlowLayout(vertical ? NFlowLayout.VERTICAL : NFlowLayout.HORIZONTAL));
		}
	}

	/** Children sharing a row or column. */
	static class Box extends LayoutBridge
	{
		private final Boolean _vertical;

		/** With null, the orientation attribute of the element decides. */
		Box(Boolean vertical)
		{
			_vertical = vertical;
		}

		protected void createLayoutManager()
		{
			boolean vertical = _vertical != null ? _vertical.booleanValue() : "vertical".equals(getElement().getAttribute("orientation"));
			setLayoutManager(new NBoxLayout(vertical ? NBoxLayout.VERTICAL : NBoxLayout.HORIZONTAL));
		}
	}
}
