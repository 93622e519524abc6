/*
 * Abstract base for new-project wizards that builds a web facet project data model. It names the
 * project with the first default name not yet taken in the workspace, and shows a first page built
 * from the facet template. Subclasses such as ArexToolkitWizard swap the template and, through
 * getDefaultProjectName, the base name. After the superclass finishes, the new project is tagged
 * with a session property.
 */
package com.obnonor.arex.wizards.project;

import com.obnonor.arex.ObnonorArexPlugin;
import com.obnonor.wtp.wizards.CustomNewProjectDataModelFacetWizard;
import com.obnonor.wtp.wizards.ObnonorProjectFirstPage;

import java.io.File;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jst.j2ee.internal.web.archive.operations.WebFacetProjectCreationDataModelProvider;
import org.eclipse.wst.common.frameworks.datamodel.DataModelFactory;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;
import org.eclipse.wst.common.project.facet.core.IFacetedProjectTemplate;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;

public abstract class ArexProjectWizard extends CustomNewProjectDataModelFacetWizard
{

  public void setContainer(IWizardContainer wizardContainer) 
  {
    // The 640 by 480 page size is set only when the container is a WizardDialog, before the
    // superclass records the container.
    if (wizardContainer instanceof WizardDialog)
    {
      ((WizardDialog) wizardContainer).setPageSize(640, 480);
    }
    super.setContainer(wizardContainer);
  }
	
	protected IDataModel createDataModel() {
		IDataModel model = DataModelFactory.createDataModel(new WebFacetProjectCreationDataModelProvider());
		model.setStringProperty("IFacetDataModelProperties.FACET_PROJECT_NAME", getDefaultProjectName());	
		return model;
	}

	/**
	 * Tries the base name, then base1, base2 and so on, until nothing of that name exists under
	 * the workspace location. For example, with X and X1 present it returns X2. A probe that
	 * throws is printed and the next suffix is tried.
	 */
	public String getDefaultProjectName() {
	    String baseName = ArexProjectBundle.getString("ArexProjectWizard.projectName");
	    if (this instanceof ArexToolkitWizard)
	      baseName = ArexProjectBundle.getString("ArexToolkitWizard.projectName");
	    String name = baseName;
	    int index = 0;
	    while (true) {
	        try {
	        	if (!new File(Platform.getLocation().append(name).toOSString()).exists())
	        		return name;
			} catch (Exception e) {
				e.printStackTrace();
			}
	        index++;
	        name = baseName + index;
	    }
	} 
	
	
	protected IFacetedProjectTemplate getTemplate() {
		return ProjectFacetsManager.getTemplate("obnonor.ajax.platform.template");
	}
		
	protected IWizardPage createFirstPage() {
		// Uses getTemplate, so a subclass's template reaches the first page.
		ObnonorProjectFirstPage page = new ObnonorProjectFirstPage(getTemplate(), model, "first.page");
		page.setTitle(ArexProjectBundle.getString("ArexProjectWizard.pageTitle"));
		page.setDescription(ArexProjectBundle.getString("ArexProjectWizard.pageDesc") + System.getProperty("line.separator") + ArexProjectBundle.getString("ArexProjectWizard.pageDesc2"));
		return page;
	}
	
	protected ImageDescriptor getDefaultPageImageDescriptor() {
		return ObnonorArexPlugin.getImageDescriptor(ArexProjectBundle.getString("ArexApplicationWizardExtension.icon"));
	}
	
	protected String getFinalPerspectiveID() {
		return "com.obnonor.designer.perspectives.ObnonorPerspective";
	}
	
	/**
	 * The session property is set whatever super.performFinish returned. A CoreException is
	 * printed, and the original result is still returned.
	 */
	public boolean performFinish() {
		boolean result = super.performFinish();
		try {
			getFacetedProjectWorkingCopy().getProject().setSessionProperty(new QualifiedName("com.obnonor.common", "projectType"), "created");
		} catch (CoreException e) {
			e.printStackTrace();
		}
		return result;
	}
}
