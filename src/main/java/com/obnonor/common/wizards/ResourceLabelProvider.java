package com.obnonor.common.wizards;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.model.WorkbenchLabelProvider;

/**
 * A label provider for tables and trees used for project files.
 * 
 * @see ResourceContentProvider
 */
public final class ResourceLabelProvider extends LabelProvider implements ITableLabelProvider {
	/**
	 * Each instance creates its own workbench label provider, and dispose here does not release
	 * it.
	 */
	WorkbenchLabelProvider _workbenchLabelProvider = new WorkbenchLabelProvider();

	/**
	 * Returns the image the WorkbenchLabelProvider provides for the element.
	 * 
	 * @param element
	 *          Tree or table item for which to return an image
	 * @return The image for the element.
	 */
	public final Image getImage(Object element) {
		return _workbenchLabelProvider.getImage(element);
	}

	/**
	 * Return IResource name, or "" for any other element.
	 * 
	 * @param element
	 *          Tree or table item
	 * @return Resource name or "".
	 */
	public final String getText(Object element) {
		if (element instanceof IResource) {
			return ((IResource) element).getName();
		}
		return "";
	}

	/**
	 * Return image for the element in any column.
	 * 
	 * @param element
	 *          Table item
	 * @return image to display
	 */
	public final Image getColumnImage(Object element, int columnIndex) {
		// Every column shows the same image and text.
		return getImage(element);
	}

	/**
	 * Return column text for the element in any column.
	 * 
	 * @param element
	 *          Table item
	 * @param columnIndex
	 *          Column index.
	 * @return Text to show in column.
	 */
	public final String getColumnText(Object element, int columnIndex) {
		return getText(element);
	}
}
