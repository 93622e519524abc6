/*
 * Sets up a faceted-project creation wizard. createDataModel builds its model from
 * ObnonorFacetProjectCreationDataModelProvider and seeds it with a project name that no folder in
 * the workspace location already uses. createFirstPage builds an ObnonorProjectFirstPage from the
 * "obnonor.java.platform.template" template and the inherited model. performFinish lets the
 * superclass create the project, then tags the project with a session property.
 */
package com.obnonor.wtp.wizards;

import com.obnonor.wtp.WtpPlugin;

import java.io.File;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.wst.common.componentcore.datamodel.properties.IFacetDataModelProperties;
import org.eclipse.wst.common.frameworks.datamodel.DataModelFactory;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;
import org.eclipse.wst.common.project.facet.core.IFacetedProjectTemplate;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;

/**
 * Wizard for a new Java Platform project, built from the "obnonor.java.platform.template" facet
 * template.
 */
public class NewProjectWizard extends
		CustomNewProjectDataModelFacetWizard {

	

	@Override
	public void setContainer(IWizardContainer wizardContainer) {
		// Only a WizardDialog gets the 640x480 page size; any other container is passed to the
		// superclass unchanged.
		if (wizardContainer instanceof WizardDialog) {
			WizardDialog wizard = (WizardDialog) wizardContainer;
			wizard.setPageSize(640, 480);
		}

		super.setContainer(wizardContainer);
	}

	protected IDataModel createDataModel() {
		String projectName = getDefaultProjectName();
		IDataModel dataModel = DataModelFactory
				.createDataModel(new ObnonorFacetProjectCreationDataModelProvider());
		dataModel.setStringProperty(
				IFacetDataModelProperties.FACET_PROJECT_NAME, projectName);
		return dataModel;
	}

	/**
	 * Returns the default project name, with a number appended until no
	 * folder of that name exists in the workspace location.
	 */
	public String getDefaultProjectName() {
		String projectName = JavaProjectBundle
				.getString("NewProjectWizard.projectName"); //$NON-NLS-1$
		// A JavaToolkitWizard instance uses another bundle key for its base name, so it does not
		// need to override this method.
		if (this instanceof JavaToolkitWizard)
			projectName = JavaProjectBundle
					.getString("JavaToolkitWizard.projectName");

		String _projectName = projectName;
		int temp = 0;
		// The first candidate has no number, and later candidates append the counter directly. For
		// example, if folders "X" and "X1" exist, the loop returns "X2".
		while (true) {
			// If the check throws, the stack trace is printed and the name counts as taken, so the
			// counter moves on.
			try {
				// The check looks at the file system under the workspace root, so a leftover
				// folder with no project in it also blocks a name.
				if (!(new File(Platform.getLocation().append(_projectName)
						.toOSString()).exists()))
					break;
			} catch (Exception e) {
				e.printStackTrace();
			}
			temp++;
			_projectName = projectName + temp;
		}
		return _projectName;
	}

	/**
	 * Get the Java Platform project template
	 */
	protected IFacetedProjectTemplate getTemplate() {
		return ProjectFacetsManager.getTemplate("obnonor.java.platform.template"); //$NON-NLS-1$
	}

	protected IWizardPage createFirstPage() {
		ObnonorProjectFirstPage fpage = new ObnonorProjectFirstPage(
				getTemplate(), model, "first.page"); //$NON-NLS-1$
		fpage.setTitle(JavaProjectBundle.getString("NewProjectWizard.pageTitle")); //$NON-NLS-1$
		// The two description strings are joined with the platform line separator, so the
		// description shows on two lines.
		fpage
				.setDescription(JavaProjectBundle
						.getString("NewProjectWizard.pageDesc")
						+ System.getProperty("line.separator")
						+ JavaProjectBundle
								.getString("NewProjectWizard.pageDesc2")); //$NON-NLS-1$ //$NON-NLS-2$
		return fpage;
	}

	protected ImageDescriptor getDefaultPageImageDescriptor() {
		return WtpPlugin
				.getImageDescriptor(JavaProjectBundle
						.getString("JavaApplicationWizardExtension.icon"));
	}

	protected String getFinalPerspectiveID() {
		return "com.obnonor.designer.perspectives.ObnonorPerspective"; //$NON-NLS-1$
	}

	public boolean performFinish() {
		// The superclass finish runs first so the project exists before it is tagged. Its result
		// is returned even if setting the property fails. A session property is held only in
		// memory for the running workbench.
		boolean result = super.performFinish();
		try {
			getFacetedProjectWorkingCopy().getProject().getProject()
					.setSessionProperty(
							new QualifiedName("com.obnonor.common",
									"projectType"), "created");
		} catch (CoreException e) {
			e.printStackTrace();
		}
		return result;
	}

}
