/*
 * Shows data request handlers for any project whose settings report data request support, with no
 * project nature check.
 */
package com.obnonor.data.request.wizard.event;

import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.designer.wizards.event.NxConfigElementFilter;

import org.eclipse.core.resources.IProject;

public class DataRequestHandlerFilter extends NxConfigElementFilter {
	@Override
	public boolean shouldShow(IProject project) {
		return ObnonorProjectSettings.getInstance(project).hasDataRequestSupport();
	}
}
