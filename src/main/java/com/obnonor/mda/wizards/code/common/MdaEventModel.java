package com.obnonor.mda.wizards.code.common;

import org.eclipse.core.resources.IProject;

/**
 * 
 * Convenience class which contains the models for the different wizard page
 * 
 * Each Wizard Page will be class  which contains a fragment of this model
 * 
 *
 */
public class MdaEventModel
{

	/**
	 * Project the wizard was opened for; may be null when the no-argument constructor is used.
	 */
	private IProject activeProject;
	
	public IProject getActiveProject()
	{
		return activeProject;
	}

	public void setActiveProject(IProject activeProject)
	{
		this.activeProject = activeProject;
	}

	public MdaEventModel()
	{
		super();
	}
	
	

	/**
	 * Stores the given project as the active one shared by all wizard pages.
	 */
	public MdaEventModel(IProject activeProject)
	{
		super();
		this.activeProject = activeProject;
	}

	

}
