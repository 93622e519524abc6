package com.obnonor.designer.properties.tabbed;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.ui.views.properties.tabbed.ITabDescriptor;

/**
 * Labels the tabs of the tab list with their descriptors' labels.
 */
public class NxTabbedPropertySheetPageLabelProvider extends LabelProvider {

	public String getText(Object element) {
		if (element instanceof ITabDescriptor) {
			return ((ITabDescriptor) element).getLabel();
		}
		// Elements that are not tab descriptors get no text (null), not their toString.
		return null;
	}
}
