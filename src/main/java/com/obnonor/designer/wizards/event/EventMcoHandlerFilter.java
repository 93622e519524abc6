package com.obnonor.designer.wizards.event;

import org.eclipse.core.resources.IProject;

/**
 * Shown only for projects with one of the natures below and only while the Obnonor visual editor
 * is open.
 */
public class EventMcoHandlerFilter extends NxConfigElementFilter 
{
	String[] natureIds = { "com.obnonor.common.obnonorProject", 
                           "com.obnonor.common.JavaToolkitNature" };
                           
    public EventMcoHandlerFilter()
    {}

    public boolean shouldShow(IProject project) 
    {
        boolean result = false;

        if ( shouldShowNature(project) && isObnonorVisualEditorOpened() )
        {
            result = true;
        }    
        return result;
    }

	public String[] getNatures() {
		return natureIds;
	}
}
