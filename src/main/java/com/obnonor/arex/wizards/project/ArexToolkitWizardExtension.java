/*
 * Adapts the toolkit project wizard to run as a nested extension inside a parent application
 * wizard. The constructors set the project type, page image and window title, and setProjectType
 * re-derives the title whenever the type changes. When this wizard's own pages run out,
 * getNextPage asks the parent wizard to finish the nested run and supply the following page.
 * canFinish always returns false, so the dialog's Finish button stays disabled for this wizard.
 * The final perspective depends on the choice made on the platform selection page.
 */
package com.obnonor.arex.wizards.project;

import com.obnonor.arex.ObnonorArexPlugin;
import com.obnonor.common.utils.IDEHelper;
import com.obnonor.common.wizards.projects.IObnonorApplicationWizardExtension;
import com.obnonor.wtp.wizards.project.ObnonorApplicationWizard;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;

/**
 * The creation wizard extension for obnonor projects
 */
public class ArexToolkitWizardExtension extends ArexToolkitWizard
implements IObnonorApplicationWizardExtension {
	/**
	 * Starts at -1 until a constructor or setProjectType assigns it; only the value 1 changes the
	 * window title.
	 */
	protected int projectType = -1;
	protected IWizard parentWizard;
	/**
	 * Becomes true only after addPages has finished adding the superclass pages.
	 */
	protected boolean isContentCreated = false;

	/**
	 * Creates the wizard extension for a toolkit project (type 1).
	 */
	public ArexToolkitWizardExtension() {
		// Type 1 selects the toolkit title in init.
		this(1);
	}

	/**
	 * Creates the wizard extension for the given project type.
	 */
	public ArexToolkitWizardExtension(int projectType) {
		super();
		this.projectType = projectType;
		setDefaultPageImageDescriptor(ObnonorArexPlugin.getImageDescriptor(
				ArexProjectBundle.getString("ArexApplicationWizardExtension.icon")));
		// Runs after projectType is assigned, because the title depends on it.
		init();
	}
	
	protected void init() {
		String title = ArexProjectBundle.getString("ArexApplicationWizardExtension.platform.title");
		// project type 1 is the toolkit project
		if (projectType == 1) 
			title = ArexProjectBundle.getString("ArexApplicationWizardExtension.toolkit.title");

		setWindowTitle(title);		
	}
	
	public void setProjectType(int projectType) {
		this.projectType = projectType;
		// Re-runs init so the window title follows the new type, for example platform title to
		// toolkit title when the type changes to 1.
		init();
	}

	public int getProjectType() {
		return projectType;
	}
	
	public void setParentWizard(IWizard wizard) {
		parentWizard = wizard;
	}

	public IWizard getParentWizard() {
		return parentWizard;
	}

	public void setContainer(IWizardContainer wizardContainer) {
		// Only WizardDialog containers get the fixed 640 by 480 page size; other containers are
		// passed on unchanged.
		if (wizardContainer instanceof WizardDialog) 
			((WizardDialog)wizardContainer).setPageSize(640, 480);
	
		super.setContainer(wizardContainer);
	}


		/*
		 * (non-Javadoc)
		 * 
		 * @see org.eclipse.jface.wizard.Wizard#getNextPage(org.eclipse.jface.wizard.IWizardPage)
		 */
		public IWizardPage getNextPage(IWizardPage page) {
			IWizardPage nextPage = super.getNextPage(page);
			// A null page means this wizard has no further page, so control goes to the parent
			// wizard, which may return the next page of the outer flow.
			if (nextPage == null)
				nextPage = finishNestedWizard();
			return nextPage;
		}
		
		public boolean canFinish() { return false; }

	public IWizardPage finishNestedWizard() {
		// Without a parent of this wizard type, null is returned, and getNextPage passes it on as
		// the end of the page sequence.
		if (parentWizard != null && parentWizard instanceof ObnonorApplicationWizard) 
			return ((ObnonorApplicationWizard)parentWizard).finishNestedWizard();
		return null;
	}
	
	/**
	 * Returns the ID of the final perspective.
	 */
	protected String getFinalPerspectiveID() {
		// New project types always open the J2EE perspective; other types use the superclass
		// choice.
		if (isNewProjectType())
			return "org.eclipse.jst.j2ee.J2EEPerspective";
		return super.getFinalPerspectiveID();
	}
	
	public boolean isNewProjectType() {
		ArexPlatformSelectionPage page = IDEHelper.getLastPage(this, ArexPlatformSelectionPage.class);
		if (page != null)
			return page.isNewAjaxType();
		// With no platform selection page found, the project counts as a new type, so the J2EE
		// perspective is used.
		return true;
	}
		
	public void addPages() {	
		super.addPages();
		isContentCreated = true;
	}
	public boolean isContentCreated() {
		return isContentCreated;
	}

}
