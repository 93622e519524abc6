package com.obnonor.designer.properties.tabbed;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.internal.views.properties.tabbed.view.TabbedPropertyComposite;
import org.eclipse.ui.internal.views.properties.tabbed.view.TabbedPropertyList;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetWidgetFactory;

/**
 * The composite of the designer's tabbed property page: title, tab list and tab area; hands on to
 * the workbench's composite, with the designer's tab list in place of the workbench's.
 */
public class NxTabbedPropertyComposite extends TabbedPropertyComposite {

	private NxTabbedPropertyList list;

	public NxTabbedPropertyComposite(Composite parent, TabbedPropertySheetWidgetFactory factory, boolean displayTitle) {
		super(parent, factory, displayTitle);
		// The workbench's list is disposed. A designer list is built in the same parent with the
		// same layout data, so the layout is unchanged.
		TabbedPropertyList workbenchList = super.getList();
		Composite listParent = workbenchList.getParent();
		Object layoutData = workbenchList.getLayoutData();
		workbenchList.dispose();
		list = new NxTabbedPropertyList(listParent, factory);
		list.setLayoutData(layoutData);
	}

	/**
	 * Callers get the designer list, never the disposed workbench one.
	 */
	public NxTabbedPropertyList getList() {
		return list;
	}

	/**
	 * The designer list is disposed first, then the composite.
	 */
	public void dispose() {
		list.dispose();
		super.dispose();
	}
}
