/*
 * Handles a second pair of project natures, platform and toolkit, with the same flow as the other
 * nature class but no settings accessors. The static checks report whether an accessible project
 * carries a nature, and the add and remove helpers act only when that state would change. The
 * create methods pick the nature the project has, ensure it is added, resolve a Java project and
 * initialize the nature instance on first use.
 */
package com.obnonor.common.natures;

import com.obnonor.common.utils.ProjectHelper;

import org.eclipse.core.resources.IProject;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;

public class ObnonorDojoeProject extends ObnonorProject {
	
	public static final String NATURE_ID = "com.obnonor.dojoe.ObnonorDojoeProject";
	public static final String NATURE_ID_TOOLKIT = "com.obnonor.dojoe.DojoeToolkitNature";
	
	/**
	 * False for a null, closed or missing project and when hasNature throws; the exception is only
	 * printed.
	 */
	public static boolean isDojoePlatformProject(IProject project){
		try {
			if (project == null || !project.isAccessible()) {
				return false;
			}
			return project.hasNature(NATURE_ID);
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
		return false;		
	}
	public static boolean isDojoeToolkitProject(IProject project){
		try {
			if (project == null || !project.isAccessible()) {
				return false;
			}
			return project.hasNature(NATURE_ID_TOOLKIT);
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
		return false;		
	}	
	
	public static void addDojoePlatformNature(IProject project) {
		if (!isDojoePlatformProject(project)) {
			ProjectHelper.addNature(project, NATURE_ID);
		}
	}
	public static void removeDojoePlatformNature(IProject project) {
		if (isDojoePlatformProject(project)) {
			ProjectHelper.removeNature(project, NATURE_ID);
		}
	}	
	
	public static void addDojoeToolkitNature(IProject project) {
		if (!isDojoeToolkitProject(project)) {
			ProjectHelper.addNature(project, NATURE_ID_TOOLKIT);
		}
	}
	public static void removeDojoeToolkitNature(IProject project) {
		if (isDojoeToolkitProject(project)) {
			ProjectHelper.removeNature(project, NATURE_ID_TOOLKIT);
		}
	}

	/**
	 * Platform wins when both natures are present; the result is null for a null project, for a
	 * project with neither nature, or when a check throws.
	 */
	public static ObnonorDojoeProject createDojoeProject(IProject project){
		try
		{
			if (project.hasNature(NATURE_ID))
			{
				return createDojoePlatformProject(project);
			}
			else if (project.hasNature(NATURE_ID_TOOLKIT))
			{
				return createDojoeToolkitProject(project);
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		return null;		
	}	

	public static ObnonorDojoeProject createDojoePlatformProject(IProject project){
		ObnonorDojoeProject.addDojoePlatformNature(project);
		IJavaProject jProject = null;
		
		if (project instanceof ObnonorProject)
			jProject = ((ObnonorProject)project).getJavaProject();
		
		// JavaCore.create covers projects that are not an ObnonorProject, as well as those whose
		// stored Java project is null.
		if (jProject == null)
		{
			jProject = JavaCore.create(project);
		}
		if (jProject != null)
		{
			return createDojoeProject(project, jProject, NATURE_ID);
		}
		return null;
	}	

	public static ObnonorDojoeProject createDojoeToolkitProject(IProject project){
		ObnonorDojoeProject.addDojoeToolkitNature(project);
		IJavaProject jProject = null;
		
		if (project instanceof ObnonorProject)
			jProject = ((ObnonorProject)project).getJavaProject();
		
		if (jProject == null)
		{
			jProject = JavaCore.create(project);
		}
		if (jProject != null)
		{
			return createDojoeProject(project, jProject, NATURE_ID_TOOLKIT);
		}
		return null;
	}	
	public static ObnonorDojoeProject createDojoeProject(IProject project, IJavaProject jProject, String natureId){
		
		ObnonorDojoeProject dojoeProject = null;
		try {
			// A nature object of any other type fails the cast, so the method prints the trace and
			// returns null.
			dojoeProject = (ObnonorDojoeProject) project.getNature(natureId);
			if (dojoeProject != null){
				// The flag is set only after all three steps succeed, so an exception part way
				// leaves it false and the next call repeats the setup.
				if (!dojoeProject._bInitialized){
					dojoeProject.openClientDOM();
					dojoeProject.setJavaProject(jProject);
					dojoeProject.setProject(project);
					dojoeProject._bInitialized = true;
				}		
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return dojoeProject;
	}	
}
