// Stand-in for org.eclipse.wst.common.modulecore: the served 2007 bundle cannot start in this host
//  (it calls the plug-in registry API that Eclipse 4 removed), so only the members that this project
//  and the other stand-ins call, written from those callers.
package org.eclipse.wst.common.componentcore;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * The nature of a project whose resources make up a component (.settings/org.eclipse.wst.common.component).
 */
public class ModuleCoreNature implements IProjectNature {

	public static final String MODULE_NATURE_ID = "org.eclipse.wst.common.modulecore.ModuleCoreNature"; //$NON-NLS-1$

	private IProject project;

	/** Adds the nature to the project unless it has it; returns the nature. */
	public static ModuleCoreNature addModuleCoreNatureIfNecessary(IProject project, IProgressMonitor monitor) throws CoreException {
		if (!project.hasNature(MODULE_NATURE_ID)) {
			IProjectDescription description = project.getDescription();
			String[] natures = description.getNatureIds();
			String[] added = new String[natures.length + 1];
			System.arraycopy(natures, 0, added, 0, natures.length);
			added[natures.length] = MODULE_NATURE_ID;
			description.setNatureIds(added);
			project.setDescription(description, monitor);
		}
		return (ModuleCoreNature) project.getNature(MODULE_NATURE_ID);
	}

	public void configure() throws CoreException {
	}

	public void deconfigure() throws CoreException {
	}

	public IProject getProject() {
		return project;
	}

	public void setProject(IProject project) {
		this.project = project;
	}
}
