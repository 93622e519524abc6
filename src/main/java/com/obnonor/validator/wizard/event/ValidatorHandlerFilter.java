/*
 * Decides whether validator event handler config elements are offered for a project: shouldShow
 * returns true exactly when the project's settings report validation support.
 */
package com.obnonor.validator.wizard.event;

import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.designer.wizards.event.NxConfigElementFilter;

import org.eclipse.core.resources.IProject;

public class ValidatorHandlerFilter extends NxConfigElementFilter {

	@Override
	public boolean shouldShow(IProject project)  {
		if (ObnonorProjectSettings.getInstance(project).hasValidationSupport()) {
			return true;
		} else {
			return false;
		}
	}
}
