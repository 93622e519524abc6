/*
 * Adds, removes and tests the reference framework nature on a project. Adding and removing first
 * check isRefProject, so adding a nature that is already present and removing one that is absent
 * both do nothing.
 */
package com.obnonor.common.natures;

import com.obnonor.common.utils.ProjectHelper;

import org.eclipse.core.resources.IProject;

/**
 * Nature marking a project as a reference framework project.
 */
public class ReferenceFrameworkProject extends ObnonorProject
{
    public static final String NATURE_ID = "com.obnonor.common.referenceFrameworkProject"; //$NON-NLS-1$
    
    public static void addRefNature(IProject project)
    {
        if (!isRefProject(project))
        { 
            ProjectHelper.addNature(project, NATURE_ID); 
        }
    }

    public static void removeRefNature(IProject project)
    {
        if (isRefProject(project))
        { 
            ProjectHelper.removeNature(project, NATURE_ID); 
        }
    }
    /**
     * Returns false for a null or inaccessible (missing or closed) project, and also when
     * hasNature throws, after printing the stack trace.
     */
    public static boolean isRefProject(IProject project)
    {
        try 
        {
            if (project != null && project.isAccessible())
            {
                return project.hasNature(NATURE_ID);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }

}
