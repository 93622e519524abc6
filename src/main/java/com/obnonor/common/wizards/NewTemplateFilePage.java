/*
 * Validates a new-file wizard page: after the standard checks pass, it rejects a name that already
 * exists in the workspace, with the default extension added when the name has no dot. It then
 * accepts only containers whose first path segment names a project of one of the accepted kinds.
 */
package com.obnonor.common.wizards;

import com.obnonor.common.natures.ObnonorArexProject;
import com.obnonor.common.natures.ObnonorDojoeProject;
import com.obnonor.common.natures.ObnonorProject;
import com.obnonor.common.natures.PluginProject;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.dialogs.WizardNewFileCreationPage;

public class NewTemplateFilePage extends WizardNewFileCreationPage {
	
	/**
	 * The duplicate check appends this extension only to the checked name. When it is null, the
	 * duplicate check is skipped and only the container check runs.
	 */
	private String defaultExtension;
	
	/***
	 * Private Constants
	 */
	private static final String ERROR_MESSAGE_DUPLICATED_FILE = "The same name already exists!";
	//=================================================================================================================
	
	public NewTemplateFilePage(String pageName, IStructuredSelection selection) {
		super(pageName, selection);
	}

	protected boolean validatePage() {
		if (super.validatePage()) {
			if (defaultExtension != null) {
				String fileName = getFileName();
				// Example: with extension ".ui", "main" is checked as "main.ui", while "main.v2"
				// is checked unchanged because it already contains a dot.
				if (fileName.lastIndexOf(".") == -1) {
					fileName += defaultExtension;
				}
				IPath containerPath = getContainerFullPath().append(fileName);
				if (ResourcesPlugin.getWorkspace().getRoot().getFile(containerPath).exists()) {
					setErrorMessage(ERROR_MESSAGE_DUPLICATED_FILE);
					return false;
				}
			}
		} else {
			return false;
		}
		return validateContainer();
	}

	protected boolean validateContainer() {
		IPath containerPath = getContainerFullPath();
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		// The first segment of a workspace full path is the project name, so the project is looked
		// up from it.
		String projectName = containerPath.segment(0);
		IProject srcProject = workspace.getRoot().getProject(projectName);
		if (ObnonorProject.isJavaPlatformProject(srcProject) 
				|| ObnonorProject.isJavaToolkitProject(srcProject)
				|| ObnonorArexProject.isAjaxPlatformProject(srcProject)
				|| ObnonorArexProject.isAjaxToolkitProject(srcProject)
				|| PluginProject.isPluginProject(srcProject)) { //check obnonor project
			return true;
		} else if (ObnonorDojoeProject.isDojoePlatformProject(srcProject) 
				|| ObnonorDojoeProject.isDojoePlatformProject(srcProject)) {
			// Both rejecting branches leave an error message on the page and fall through to
			// return false.
			setErrorMessage("This file is not supported in Dojoe Project.");
		} else {
			setErrorMessage(projectName + " is not a Obnonor Project.");
		} 
		return false;
	}
	
	public String getDefaultExtension() {
		return defaultExtension;
	}

	public void setDefaultExtension(String templateExtension) {
		this.defaultExtension = templateExtension;
	}
	
}
