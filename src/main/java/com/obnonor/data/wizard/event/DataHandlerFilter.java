/*
 * Shows data handler entries only for projects whose project settings report data binding support;
 * shouldShow delegates entirely to that one setting.
 */
package com.obnonor.data.wizard.event;

import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.designer.wizards.event.NxConfigElementFilter;

import org.eclipse.core.resources.IProject;

/**
 * Data Handler Filter
 */
public class DataHandlerFilter extends NxConfigElementFilter {
	public boolean shouldShow(IProject project) {
        ObnonorProjectSettings settings = ObnonorProjectSettings.getInstance(project);
        return settings.hasDataBindingSupport();
    }
}
