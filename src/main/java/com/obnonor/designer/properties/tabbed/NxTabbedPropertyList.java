package com.obnonor.designer.properties.tabbed;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.internal.views.properties.tabbed.view.TabbedPropertyList;
import org.eclipse.ui.views.properties.tabbed.ITabItem;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetWidgetFactory;

/**
 * The list of tabs on the left of the designer's tabbed property page; hands on to the
 * workbench's tab list. Its elements are given as ListElements, which tell their tab's category.
 */
public class NxTabbedPropertyList extends TabbedPropertyList {

	public NxTabbedPropertyList(Composite parent, TabbedPropertySheetWidgetFactory factory) {
		super(parent, factory);
	}

	/**
	 * Returns the element at the given index, or null.
	 */
	public Object getElementAt(int index) {
		// Each call wraps the workbench element in a new ListElement. ListElement keeps identity
		// equality, so two calls for one index give unequal objects.
		Object element = super.getElementAt(index);
		if (element instanceof TabbedPropertyList.ListElement) {
			return new ListElement(((TabbedPropertyList.ListElement) element).getTabItem());
		}
		return element;
	}

	/**
	 * Selects the element at the given index and tells the list's selection listeners.
	 */
	public void select(int index, boolean reveal) {
		// The reveal flag is ignored; the one-argument select does the work.
		select(index);
	}

	/**
	 * An element of the tab list: the tab it shows.
	 */
	public static class ListElement {

		private ITabItem tab;

		ListElement(ITabItem tab) {
			this.tab = tab;
		}

		public ITabItem getTabItem() {
			return tab;
		}

		/**
		 * The category of the element's tab (its full name), or its label.
		 */
		public String getCategory() {
			// Tabs that are not designer descriptors fall back to their label.
			if (tab instanceof NxTabDescriptor) {
				return ((NxTabDescriptor) tab).getCategory();
			}
			return tab.getText();
		}
	}
}
