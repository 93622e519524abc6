/*
 * Contract for new-project wizards that run nested inside a parent wizard: the parent passes in
 * itself and one of the integer type codes below, then reads back the created project's name and
 * whether the page content exists.
 */
package com.obnonor.common.wizards.projects;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.ui.INewWizard;

public interface IObnonorApplicationWizardExtension extends INewWizard {

	public static final int PROJECT_TYPE_UNKNOWN = -1;
	public static final int PROJECT_TYPE_AREX_PLATFORM = 0;
	public static final int PROJECT_TYPE_AREX_TOOLKIT = 1;
	public static final int PROJECT_TYPE_JAVA_PLATFORM = 2;
	public static final int PROJECT_TYPE_JAVA_TOOLKIT = 3;
	
	public void setProjectType(int aProjectType);
	public int getProjectType();
	
	public void setParentWizard(IWizard parentWizard);
	public IWizard getParentWizard();
	
	public boolean isNewProjectType();
	public String getProjectName();
	public boolean isContentCreated();
}
