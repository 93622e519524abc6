/*
 * Feeds the JFace tree viewer by passing each structural query to the element when it is an
 * IContentObject, and giving null or false for any other element. The map given to the constructor
 * is handed to getChildren and getElements, so elements can cache their child nodes in it across
 * calls.
 */
package com.obnonor.plugin.projectexplorer;

import java.util.HashMap;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class ContentProvider 
	implements IContentProvider, ITreeContentProvider
{
	/**
	 * The caller's map is kept by reference, not copied, so the clear in dispose also empties the
	 * caller's map.
	 */
	HashMap<IProject, IContentObject>	_contentObjects;
	
	public ContentProvider(HashMap<IProject, IContentObject> contentObjects)
	{
		_contentObjects = contentObjects;
	}
	
	/**
	 * Input changes need no work here, because every query asks the element again.
	 */
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) { }

	public Object[] getChildren(Object element)
	{
		Object[] children = null;
		if (element instanceof IContentObject)
			children = ((IContentObject)element).getChildren(_contentObjects);
		return children;
	}

	public Object getParent(Object element)
	{
		Object parent = null;
		if (element instanceof IContentObject)
			parent = ((IContentObject)element).getParent();
		return parent;
	}

	public boolean hasChildren(Object element)
	{
		boolean hasChildren = false;
		if (element instanceof IContentObject)
			hasChildren = ((IContentObject)element).hasChildren();
		return hasChildren;
	}

	public Object[] getElements(Object element)
	{
		Object[] elements = null;
		if (element instanceof IContentObject)
			elements = ((IContentObject)element).getElements(_contentObjects);
		return elements;
	}

	public void dispose()
	{
		_contentObjects.clear();
	}

}
