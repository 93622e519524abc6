/*
 * Offers its handlers only for projects with the reference-framework nature; shouldShow just
 * applies the inherited nature check to the list returned by getNatures.
 */
package com.obnonor.designer.wizards.event;

import org.eclipse.core.resources.IProject;

public class EventPageHandlerFilter extends NxConfigElementFilter 
{
	String[] natures = { "com.obnonor.common.referenceFrameworkProject" };
	
    public EventPageHandlerFilter()
    {}

    public boolean shouldShow(IProject project) 
    {
        return shouldShowNature( project );
    }

	public String[] getNatures() {
		return natures;
	}
}
