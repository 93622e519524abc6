package com.obnonor.common.utils;

import com.obnonor.studio.log.LogFactory;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.CoreException;

/**
 * Adds and removes project natures. A failure is logged, not thrown.
 */
public class ProjectHelper
{
	/**
	 * Adds the nature at the end of the project's natures unless it is there already.
	 */
	public static void addNature(IProject project, String natureId)
	{
		try
		{
			// Accessibility is checked before hasNature, so hasNature is never asked of a closed
			// or missing project. A nature already present leaves the description unwritten.
			if (project == null || !project.isAccessible() || project.hasNature(natureId))
				return;
			IProjectDescription description = project.getDescription();
			String[] natures = description.getNatureIds();
			// One slot longer than before, with the new nature last: [a, b] becomes [a, b, n].
			String[] newNatures = new String[natures.length + 1];
			System.arraycopy(natures, 0, newNatures, 0, natures.length);
			newNatures[natures.length] = natureId;
			description.setNatureIds(newNatures);
			project.setDescription(description, null);
		}
		catch (CoreException e)
		{
			LogFactory.getLog(ProjectHelper.class.getName()).exception(e);
		}
	}

	/**
	 * Removes every occurrence of the nature from the project's natures.
	 */
	public static void removeNature(IProject project, String natureId)
	{
		try
		{
			if (project == null || !project.isAccessible())
				return;
			IProjectDescription description = project.getDescription();
			String[] natures = description.getNatureIds();
			// The first pass counts the natures to keep so the new array has the exact size. When
			// nothing matches, the count equals the length and the project is not rewritten.
			int count = 0;
			for (int i = 0; i < natures.length; i++)
			{
				if (!natures[i].equals(natureId))
					count++;
			}
			if (count == natures.length)
				return;
			String[] newNatures = new String[count];
			int j = 0;
			for (int i = 0; i < natures.length; i++)
			{
				if (!natures[i].equals(natureId))
					newNatures[j++] = natures[i];
			}
			description.setNatureIds(newNatures);
			project.setDescription(description, null);
		}
		catch (CoreException e)
		{
			LogFactory.getLog(ProjectHelper.class.getName()).exception(e);
		}
	}
}
