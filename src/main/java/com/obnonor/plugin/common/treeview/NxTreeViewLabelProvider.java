/*
 * Supplies outline node images and labels by delegating to AbstractNxTreeViewObject, passing the
 * stored plugin ID for image lookup; any other element gets a null image and an empty label.
 */
package com.obnonor.plugin.common.treeview;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class NxTreeViewLabelProvider extends LabelProvider {
	private String pluginID;
	
	public NxTreeViewLabelProvider(String pluginID) 
	{
		this.pluginID = pluginID;
	}
	
	public Image getImage(Object element) 
	{
		if (element != null && element instanceof AbstractNxTreeViewObject)
		{
			return ((AbstractNxTreeViewObject)element).getImage(pluginID);	
		}
		return null;
	}

	public String getText(Object element) 
	{
		if (element != null && element instanceof AbstractNxTreeViewObject)
		{
			return ((AbstractNxTreeViewObject)element).getElementLabel();
		}
		return "";
	}
	
}
