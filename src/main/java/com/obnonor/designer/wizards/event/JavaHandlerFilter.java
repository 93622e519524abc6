/*
 * Shows Java handlers only in projects that have at least one of the two natures listed here,
 * using the base class nature check.
 */
package com.obnonor.designer.wizards.event;

import org.eclipse.core.resources.IProject;

/**
 * This is the filter for Java handlers
 *   
 */
public class JavaHandlerFilter extends NxConfigElementFilter
{
	String[] natureIds =
	{
			"com.obnonor.common.obnonorProject",
			"com.obnonor.common.JavaToolkitNature" };

	public boolean shouldShow( IProject project )
	{
		return shouldShowNature( project );
	}

	public String[] getNatures()
	{
		return natureIds;
	}
}
