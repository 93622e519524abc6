package com.obnonor.plugin.visualeditor.misc;

import com.obnonor.client.applet.ClientPanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Rectangle;

/**
 * Hit test结果类 对ME的Hittest 进行封装
 * 
 * 
 */
public class HitTestResult {

	/**
	 * The hit-tested component, with the client panel used as the origin for coordinates.
	 */
	ClientPanel _clientPanel = null;
	Component _selectedComponent = null;

	public HitTestResult(ClientPanel clientPanel, Component object) {
		_clientPanel = clientPanel;
		_selectedComponent = object;
	}

	/**
	 * 获得ClientPanel
	 * 
	 * @return ClientPanel
	 */
	public ClientPanel getClientPanel() {
		return _clientPanel;
	}

	/**
	 * 获得相对于ClientPanel的 component-bounds
	 * 
	 * @return
	 */
	public Rectangle getHitTestBounds() {
		Rectangle parentBounds = null;
		// getBounds returns a new Rectangle, so adding to it leaves the component unchanged.
		Rectangle bounds = _selectedComponent.getBounds();
		// Adds each ancestor's offset until the client panel is reached; if the panel is not an
		// ancestor, the sum runs to the top-level container.
		for (Component parent = _selectedComponent.getParent(); parent != null && parent != _clientPanel; parent = parent
				.getParent()) {
			parentBounds = parent.getBounds();
			// For example, a child at (5,5) in a parent at (10,20) gives (15,25).
			bounds.x += parentBounds.x;
			bounds.y += parentBounds.y;
		}
		// Width and height shrink by one to give the last pixel inside, e.g. 100x50 becomes 99x49.
		bounds.width--;
		bounds.height--;
		return bounds;
	}

	/**
	 * getSize
	 * 
	 * @return Dimension
	 */
	public Dimension getSize() {
		return _selectedComponent.getBounds().getSize();
	}

	/**
	 * getSelectedComponent
	 * 
	 * @return Component
	 */
	public Component getSelectedComponent() {
		return _selectedComponent;
	}

	/**
	 * getParent
	 * 
	 * @return Container
	 */
	public Container getParent() {
		return _selectedComponent.getParent();
	}

	/**
	 * getDragOverComponent
	 * 
	 * @return Component
	 */
	public Component getDragOverComponent() {
		Component dragOverComponent = getSelectedComponent();

		// A plain component gives its parent as the drop target; layout panels and composites take
		// the drop themselves.
		if (!VisualEditorUtils.isLayoutPanel(_clientPanel, dragOverComponent)
				&& !VisualEditorUtils.isCompositeComponent(getClientPanel(),
						dragOverComponent))
			dragOverComponent = dragOverComponent.getParent();

		return dragOverComponent;
	}

	/**
	 * Gets the layout manager type of the selected component.
	 * 
	 * @return int; See LayoutManagerType class
	 */
	public int getLayoutManagerType() {
		return LayoutManagerType.getLayoutManagerType(_clientPanel,
				_selectedComponent);
	}

	/**
	 * Gets the layout manager type for Drag and Drop operation.
	 * 
	 * @param int dropObjectType; See DragDropOperation class
	 * @return int; See LayoutManagerType class
	 */
	public int getDragDropLayoutManagerType(int dropObjectType) {
		return LayoutManagerType.getDragDropLayoutManagerType(_clientPanel,
				dropObjectType, _selectedComponent);
	}

	/**
	 * Compares this hit test results component's parent to the other hit test
	 * result.
	 * 
	 * @return true if parents of both the components compares otherwise false.
	 */
	public boolean hasSameParent(HitTestResult htr) {
		// Compares by identity; two components with no parent count as having the same parent.
		Container c1 = getParent();
		Container c2 = htr.getParent();

		if (c1 == c2) {
			return true;
		}

		return false;
	}

	/**
	 * Returns the index of the component within the parent component.
	 * 
	 * @return int Index of the component within the parent component.
	 */
	public int getComponentIndex() {
		// Compares by identity; returns -1 when there is no parent or the component is not among
		// its children.
		Container parent = getParent();
		// if there is a parent
		if (parent != null) {
			int componentCount = parent.getComponentCount();
			// iterate thru each component and find child component index
			for (int i = 0; i < componentCount; i++) {
				// if there is a match return the index, else keep searching /
				// return
				if (parent.getComponent(i) == _selectedComponent) {
					return i;
				}
			}
		}

		return -1;
	}
}
