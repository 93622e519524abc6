package com.obnonor.designer.wizards.event;

import org.eclipse.core.resources.IProject;

/**
 * Shows its elements only in projects that carry one of the listed natures.
 */
public class ArexHandlerFilter extends NxConfigElementFilter
{
    String[] natureIds = new String[] {
        "com.obnonor.arex.ObnonorArexProject", 
            "com.obnonor.arex.AjaxToolkitNature" };

    /**
     * @see com.obnonor.designer.wizards.event.NxConfigElementFilter#shouldShow(IProject)
     */
    public boolean shouldShow(IProject project)
    {
        // The nature test is done by the superclass using getNatures.
        return shouldShowNature(project);
    }

    /**
     * Return the required natures for these filters for the AJAX/AREX editor.
     */
    public String[] getNatures()
    {
        return natureIds;
    }

}
