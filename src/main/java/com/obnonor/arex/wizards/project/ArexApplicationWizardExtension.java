/*
 * A wizard that runs nested inside a parent application wizard. The project type sets the window
 * title. When this wizard runs out of pages, getNextPage continues into the page the parent
 * returns from finishNestedWizard, and canFinish is always false, so completion happens only
 * through the parent. The final perspective depends on the last platform selection page, and
 * isContentCreated reports whether addPages has run.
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

public class ArexApplicationWizardExtension extends ArexProjectWizard implements IObnonorApplicationWizardExtension {

	/*
	 * Indicate the project type
	 */
	protected int projectType = -1;
	
	/**
	 * The parent wizard which launched this wizard
	 */
	protected IWizard parentWizard;
	
	/**
	 * Becomes true once addPages has run and stays true.
	 */
	protected boolean isContentCreated = false;
	
	public ArexApplicationWizardExtension() {
		// Type 0 gets the platform title from init.
		this(0);
	}
	
	public ArexApplicationWizardExtension(int projectType) {
		this.projectType = projectType;
		setDefaultPageImageDescriptor(ObnonorArexPlugin.getImageDescriptor(ArexProjectBundle.getString("ArexApplicationWizardExtension.icon")));
		init();
	}
	
	/**
	 * Called from the constructor and from setProjectType, so the title always matches the current
	 * type; any value other than 1 gets the platform title.
	 */
	protected void init() {
		String title = ArexProjectBundle.getString("ArexApplicationWizardExtension.platform.title");
		// project type 1 is the toolkit project
		if (projectType == 1)
			title = ArexProjectBundle.getString("ArexApplicationWizardExtension.toolkit.title");
		
		setWindowTitle(title);
	}
	
	public void setProjectType(int projectType) {
		this.projectType = projectType;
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
	
	public void setContainer(IWizardContainer container) {
        // Only a WizardDialog container has its page size set to 640x480; other containers are
        // passed through unchanged.
        if (container instanceof WizardDialog) {
            ((WizardDialog)container).setPageSize(640, 480);
        }
        super.setContainer(container);
	}
	
	public IWizardPage getNextPage(IWizardPage page) {
		IWizardPage nextPage = super.getNextPage(page);
		// Past this wizard's last page, control moves to the parent's pages; this is null when the
		// parent is not an ObnonorApplicationWizard.
		if (nextPage == null) {
			nextPage = finishNestedWizard();
		}
		
		return nextPage;
	}
	
	public boolean canFinish() {
		// Finish is never enabled here, so the user can only move forward into the parent wizard.
		return false;
	}
	
	/**
	 * If parent wizard is an instance of ObnonorApplicationWizard,
	 * call finishNestedWizard on it and return the page it gives.
	 * @return the parent's next page, or null
	 */
	public IWizardPage finishNestedWizard() {
		if (parentWizard != null && parentWizard instanceof ObnonorApplicationWizard)
			return ((ObnonorApplicationWizard)parentWizard).finishNestedWizard();
		
		return null;
	}
	
	protected String getFinalPerspectiveID() {
		// A new project type opens the J2EE perspective; otherwise the superclass chooses.
		if (isNewProjectType())
			return "org.eclipse.jst.j2ee.J2EEPerspective"; //$NON-NLS-1$
		
		return super.getFinalPerspectiveID();
	}
	
	public boolean isNewProjectType() {
		// The choice comes from the last ArexPlatformSelectionPage found among this wizard's
		// pages.
		ArexPlatformSelectionPage page = IDEHelper.getLastPage(this, ArexPlatformSelectionPage.class);
		if (page != null)
			return page.isNewAjaxType();
		
		// With no such page it counts as the new project type.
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
