/*
 * Decides whether a data request handler is offered for a project. The project's settings must
 * report data request support, and the inherited nature check must also pass for the two nature
 * IDs returned by getNatures.
 */
package com.obnonor.data.request.wizard.event;

import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.designer.wizards.event.NxConfigElementFilter;

import org.eclipse.core.resources.IProject;

public class AjaxDataRequestHandlerFilter extends NxConfigElementFilter{
	String[] natureIds = new String[]{"com.obnonor.arex.ObnonorArexProject", 
									  "com.obnonor.arex.AjaxToolkitNature"};
	@Override
	public boolean shouldShow(IProject project) {
		if (ObnonorProjectSettings.getInstance(project).hasDataRequestSupport() 
				&& shouldShowNature(project))
			return true;
		else
			return false;
	}
	public String[] getNatures() {
		return natureIds;
	}
	
}
