package com.obnonor.designer.properties.tabbed;

import org.eclipse.ui.internal.views.properties.tabbed.view.TabbedPropertyViewer;

/**
 * The viewer of the designer's tab list: its input is the part and selection, its elements the
 * tab descriptors; hands on to the workbench's tab list viewer.
 */
public class NxTabbedPropertyViewer extends TabbedPropertyViewer {

	/**
	 * Built over the designer's tab list rather than the workbench's. All else is the workbench
	 * viewer's.
	 */
	public NxTabbedPropertyViewer(NxTabbedPropertyList list) {
		super(list);
	}
}
