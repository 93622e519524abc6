package com.obnonor.designer.wizards.data;

import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.designer.wizards.event.NxConfigElementFilter;

import org.eclipse.core.resources.IProject;

/**
 * 
 * @classdesc This class acts as a filter for data source wizards. They are
 * shown only for projects with data binding support.
 *
 */
public class DataSourceFilter extends NxConfigElementFilter {
	public boolean shouldShow(IProject project){
		// Wizards are shown only when the project's settings report data binding support.
		return ObnonorProjectSettings.getInstance(project).hasDataBindingSupport();
	}
}
