/*
 * Labels workspace resources in a viewer with their workbench icon and their name. The
 * table-column methods ignore the column index and return the same image and text for every
 * column.
 */
package com.obnonor.wizards;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.model.WorkbenchLabelProvider;

public final class ResourceLabelProvider extends LabelProvider implements ITableLabelProvider 
{
	WorkbenchLabelProvider _workbenchLabelProvider 	= new WorkbenchLabelProvider(); 
	public final Image getImage (Object element) 
	{
		return _workbenchLabelProvider.getImage(element);
	}

	public final String getText (Object element) 
	{
		// Anything that is not a resource gets an empty label.
		if (element instanceof IResource)
			return ((IResource) element).getName();
		else
			return "";
	}
    
	public final Image getColumnImage (Object element, int columnIndex) 
	{
		return getImage(element);
	}

	public final String getColumnText (Object element, int columnIndex) 
	{
		return getText(element);
	}
}
