package com.obnonor.mda.wizards.code;

import com.obnonor.mda.wizards.code.common.MdaEventModel;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.wizard.Wizard;

/**
 * Wizard for MDA code generation; both pages share one MdaEventModel so settings chosen on one
 * page are visible to the other.
 */
public class MdaCodeGenerationWizard extends Wizard
{	

	private MdaEventModel eventModel;

	public MdaCodeGenerationWizard(IProject activeProject)
	{
		super();
		setWindowTitle("MDA Code Generation");
		this.eventModel = new MdaEventModel(activeProject);
	}
	
	public void addPages()
	{
		// creates the pages for wizard and add them so they can be used (used for navigation)
		addPage(new MdaCodeGenerationSelectionPage(eventModel));
		addPage(new MdaCodeGenerationSettingPage(eventModel));
		
		// Keeps Next and Back shown even when only a single page would otherwise hide them.
		setForcePreviousAndNextButtons(true);
	}

	
	@Override
	public boolean performFinish()
	{
		return false;
	}

}
