// Stand-in for the client runtime's tag bridges (com.obnonor.client.tags, not served by any
//  registry): the plain Swing renderer of the visual editor, only the members this project calls.
package com.obnonor.client.tags;

import java.awt.LayoutManager;

/**
 * The bridge of a layout element: it gives its parent container a layout manager and the
 * constraint of each child.
 */
public abstract class LayoutBridge extends AbstractTagImpl
{
	private LayoutManager _layoutManager;

	protected abstract void createLayoutManager();

	protected void setLayoutManager(LayoutManager layoutManager)
	{
		_layoutManager = layoutManager;
	}

	public LayoutManager getLayoutManager()
	{
		return _layoutManager;
	}

	public Object getConstraintForChild(ContainerBridge child)
	{
		return null;
	}

	protected void attributeChanged(String name)
	{
		if (getParentBridge() != null)
			getParentBridge().layoutChanged();
	}
}
