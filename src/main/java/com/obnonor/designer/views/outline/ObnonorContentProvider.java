/*
 * Feeds a JFace TreeViewer from ContentOutlineObject nodes by passing every structural query to
 * the node itself. Child and top-level lists are computed against the outline's shared
 * _contentObjects collection. Objects of any other type get null arrays, no parent and no
 * children.
 */
package com.obnonor.designer.views.outline;

import com.obnonor.designer.outline.ContentOutlineObject;
import com.obnonor.designer.views.ObnonorContentOutline;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;

public class ObnonorContentProvider implements ITreeContentProvider
{
	private final ObnonorContentOutline outline;
	public ObnonorContentProvider(ObnonorContentOutline outline)
	{
		this.outline = outline;
	}
	
	/**
	 * Set on each inputChanged call and cleared on dispose; nothing else in this class reads it.
	 */
	TreeViewer _treeViewer = null;

	public void dispose()
	{
		_treeViewer = null;
	}

	public Object[] getChildren(Object parentElement)
	{
		if (parentElement != null && parentElement instanceof ContentOutlineObject)
		{
			ContentOutlineObject object = (ContentOutlineObject)parentElement;
			return object.getChildren(outline._contentObjects);
		}
		return null;
	}

	public Object getParent(Object element)
	{
		if (element != null && element instanceof ContentOutlineObject)
		{
			ContentOutlineObject object = (ContentOutlineObject)element;
			return object.getParent();
		}
		return null;
	}

	public boolean hasChildren(Object element)
	{
		if (element != null && element instanceof ContentOutlineObject)
		{
			ContentOutlineObject object = (ContentOutlineObject)element;
			return object.hasChildren();
		}
		return false;
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
	{
		// The cast throws ClassCastException unless the viewer is a TreeViewer.
		_treeViewer = (TreeViewer)viewer;
		if (oldInput != null && oldInput instanceof ContentOutlineObject)
		{
			ContentOutlineObject object = (ContentOutlineObject)oldInput;
			// The old and the new roots each receive the same three arguments, the old root first.
			object.inputChanged(viewer, oldInput, newInput);
		}

		if (newInput != null && newInput instanceof ContentOutlineObject)
		{
			ContentOutlineObject object = (ContentOutlineObject)newInput;
			object.inputChanged(viewer, oldInput, newInput);
		}
	}

	public Object[] getElements(Object element)
	{
		if (element != null && element instanceof ContentOutlineObject)
		{
			ContentOutlineObject object = (ContentOutlineObject)element;
			return object.getElements(outline._contentObjects);
		}
		return null;
	}
}
