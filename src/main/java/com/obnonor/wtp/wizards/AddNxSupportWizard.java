package com.obnonor.wtp.wizards;

import com.obnonor.common.wizards.projects.ObnonorApplicationSummaryPage;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;

/**
 * Wizard to add Obnonor support
 */
public class AddNxSupportWizard extends Wizard implements
		INewWizard {

	protected AddNxSupportSelectionPage selectionPage;
	protected ObnonorApplicationSummaryPage summaryPage;
	protected IFacetedProject fproj = null;
	
	/**
	 * Create the wizard
	 */
	public AddNxSupportWizard(IFacetedProject project) {
		super();
		this.fproj=project;
		// Forced navigation buttons keep Next visible while the selection page hands over to
		// nested wizards.
		setNeedsProgressMonitor(true);
		setForcePreviousAndNextButtons (true);
		setWindowTitle("Add Obnonor Support");
	}
	
	/**
	 * Add pages to the wizard.
	 */
	public void addPages() {
		// The selection page gets the faceted project so its nested wizards work on the same
		// project.
		selectionPage = new AddNxSupportSelectionPage(fproj);
		addPage(selectionPage);
		
		summaryPage = new ObnonorApplicationSummaryPage();
		addPage(summaryPage);
	}

	/**
	 * Determine if the wizard can be completed.
	 * 
	 * @return a boolean indicating if the wizard can be completed.
	 */
	public boolean canFinish(){
		// Finishing is allowed only on the summary page and when every page is complete.
		if (getContainer().getCurrentPage() instanceof ObnonorApplicationSummaryPage && super.canFinish())
			return true; 
		else
			return false;
	}
	
	/**
	 * Called when the user clicks finish to confirm the wizard selections.
	 * 
	 * @return a boolean indicating if the finish was successful
	 */
	public boolean performFinish() {

		// The wizard does no work of its own at finish.
		return true;
	}


	/* (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchWizard#init(org.eclipse.ui.IWorkbench, org.eclipse.jface.viewers.IStructuredSelection)
	 */
	public void init(IWorkbench workbench, IStructuredSelection selection) {
	}
}
