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
	private IProject activePorject;
	
	public IProject getActivePorject()
	{
		return activePorject;
	}

	public void setActivePorject(IProject activePorject)
	{
		this.activePorject = activePorject;
	}

	public MdaEventModel()
	{
		super();
	}
	
	

	/**
	 * Stores the given project as the active one shared by all wizard pages.
	 */
	public MdaEventModel(IProject activePorject)
	{
		super();
		this.activePorject = activePorject;
	}

	

}
