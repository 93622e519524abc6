package com.obnonor.data.wizards.iterator;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;

/**
 * Content and labels of the iterator wizard's component trees, shown from the node the page
 * gives as the top one.
 */
abstract class ComponentTreeProvider extends LabelProvider implements ITreeContentProvider
{
	/** The top node of the tree, read each time the tree is filled. */
	protected abstract ComponentNode getTopNode();

	public Object[] getChildren(Object parentElement)
	{
		// Every element of these trees is a ComponentNode.
		return ((ComponentNode) parentElement).getChildren().toArray();
	}
	public Object getParent(Object element)
	{
		return ((ComponentNode) element).getParent();
	}
	public boolean hasChildren(Object element)
	{
		return ((ComponentNode) element).getChildren().size() > 0;
	}
	public Object[] getElements(Object inputElement)
	{
		// The input is ignored. The single root is the top node itself, so it shows as a row with
		// its children below it.
		return new Object[] { getTopNode() };
	}
	public String getText(Object element)
	{
		return ComponentHelper.getComponentLabel((ComponentNode) element);
	}
}
