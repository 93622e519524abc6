package com.obnonor.designer.views.outline;

import com.obnonor.designer.outline.ContentOutlineObject;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class ObnonorLabelProvider extends LabelProvider
{
	/** 
	 * Returns the image for the specified element. 
	 * <p>The specified element should be a ContentOutlineObject.</p> */
	@Override
	public Image getImage(Object element)
	{
		if (element != null && element instanceof ContentOutlineObject)
		{
			ContentOutlineObject object = (ContentOutlineObject)element;
			return object.getImage();
		}
		// Non-outline objects get no image.
		return null;
	}

	/** 
	 * Returns the text for the specified element. 
	 * <p>The specified element should be a ContentOutlineObject.</p> */
	@Override
	public String getText(Object element)
	{
		if (element != null && element instanceof ContentOutlineObject)
		{
			ContentOutlineObject object = (ContentOutlineObject)element;
			return object.getElementLabel();
		}
		// An empty string keeps the tree from showing a null label for non-outline objects.
		return "";
	}
}
