package com.obnonor.designer.properties.tabbed;

import org.eclipse.ui.internal.views.properties.tabbed.view.TabbedPropertyRegistryClassSectionFilter;
import org.eclipse.ui.views.properties.tabbed.ITypeMapper;

/**
 * Decides whether a section applies to a selection by the (mapped) types of the selected objects;
 * hands on to the workbench's filter.
 */
public class NxTabbedPropertyRegistryClassSectionFilter extends TabbedPropertyRegistryClassSectionFilter {

	/**
	 * The type mapper is passed on unchanged. It maps selected objects to the types sections are
	 * registered for.
	 */
	public NxTabbedPropertyRegistryClassSectionFilter(ITypeMapper typeMapper) {
		super(typeMapper);
	}
}
