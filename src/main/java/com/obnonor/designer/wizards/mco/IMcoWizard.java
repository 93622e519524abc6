package com.obnonor.designer.wizards.mco;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.wizard.IWizard;

/**
 * A wizard that creates a managed client object: it is configured with its arguments, project and
 * type, and tells the name of the MCO it created.
 */
public interface IMcoWizard extends IWizard {
	/**
	 * Untyped arguments; what each position means is up to the implementing wizard.
	 */
	public void config(Object args[]);

	public void setProject(IProject project);

	public void setType(String type);

	public String getType();

	public String getMcoName();
}
