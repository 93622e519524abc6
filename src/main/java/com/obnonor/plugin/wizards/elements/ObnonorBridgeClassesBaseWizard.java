/*
 * Wizard whose only page lists the kinds of bridge class to create; the chosen kind's own wizard
 * takes over from there. It never finishes by itself: canFinish is always false, and performFinish
 * does nothing except return true.
 */
package com.obnonor.plugin.wizards.elements;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

public class ObnonorBridgeClassesBaseWizard extends Wizard  implements INewWizard{

	protected ObnonorBridgeClassesInitialWizardPage obnonorBridgeClassesInitialWizardPage;

	public ObnonorBridgeClassesBaseWizard()
	{
		super();
		setWindowTitle(Messages.obnonorBridgeClassesBaseWizard_title);
	}

	public boolean performFinish()
	{		
		return true;
	}

	public void addPages()
	{
		// Forces Previous and Next buttons to show even though this wizard adds only one page, so
		// the user can step into the selected node's wizard.
		this.setForcePreviousAndNextButtons(true);
		
		obnonorBridgeClassesInitialWizardPage = new ObnonorBridgeClassesInitialWizardPage("ObnonorBridgeClasses");
		
		this.addPage(obnonorBridgeClassesInitialWizardPage);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.wizard.IWizard#dispose()
	 */
	public void dispose() {
		super.dispose();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchWizard#init(org.eclipse.ui.IWorkbench, org.eclipse.jface.viewers.IStructuredSelection)
	 */
	public void init(IWorkbench workbench, IStructuredSelection selection) {
	}

    /**
     * Keeps Finish disabled here, so completion can only happen inside the selected kind's wizard.
     */
    public boolean canFinish() {
        return false;
    }
}
