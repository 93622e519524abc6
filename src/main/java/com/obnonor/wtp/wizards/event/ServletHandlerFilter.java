/*
 * Shows an item only for projects that carry one of the listed facets, here just "jst.web". A
 * project that is not faceted, a facet id that is not registered, or a CoreException during the
 * lookup all give false; in the last case the stack trace is printed first.
 */
package com.obnonor.wtp.wizards.event;

import com.obnonor.designer.wizards.event.NxConfigElementFilter;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.IProjectFacet;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;

public class ServletHandlerFilter extends NxConfigElementFilter
{
	String[] facets = {"jst.web"};
	
	public ServletHandlerFilter()
	{
		
	}
	
	@Override
	public boolean shouldShow(IProject project)
	{
		try 
		{
			IFacetedProject facetedProject = ProjectFacetsManager.create(project);			
			if ( facetedProject != null)
			{				
				for ( String version : facets )
				{
					IProjectFacet pf = ProjectFacetsManager.getProjectFacet(version);
					if ( pf!= null && facetedProject.hasProjectFacet(pf))
					{
						return true;							
					}
				}				
				return false;
			}
		} catch (CoreException ce) { ce.printStackTrace();		
		}
		return false;
	}
}
