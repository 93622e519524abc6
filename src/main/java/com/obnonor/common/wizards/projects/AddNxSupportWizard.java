/*
 * Outer wizard whose only page is the support type selection page. It cannot finish on that page,
 * and when its own page list runs out it asks the selection page for the next page, which leads
 * into the nested wizard chosen there. Its own performFinish does no work and returns true.
 */
package com.obnonor.common.wizards.projects;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;

public class AddNxSupportWizard extends Wizard {
    private AddNxSupportTypeSelectionPage supportTypeSelectionPage = null;

    private IProject project;

    public AddNxSupportWizard(IProject project) {
        setWindowTitle("Add Obnonor Support");
        this.project = project;
        setNeedsProgressMonitor(true);
        setForcePreviousAndNextButtons(true);
    }

    public boolean performFinish() {
        return true;
    }

    public void addPages() {
        supportTypeSelectionPage = new AddNxSupportTypeSelectionPage(project);
        addPage(supportTypeSelectionPage);
    }

    /**
     * Finish is off while the selection page is showing, so the user has to move on with Next.
     */
    public boolean canFinish() {
        if (getContainer().getCurrentPage() == supportTypeSelectionPage) {
            return false;
        }
        return true;
    }

    public IWizardPage getNextPage(IWizardPage page) {
        // Super returns null after the only page; the fallback asks the selection page itself, so
        // the nested wizard chosen there supplies the next page.
        IWizardPage nextPage = super.getNextPage(page);
        if (nextPage == null && page == supportTypeSelectionPage) {
            nextPage = supportTypeSelectionPage.getNextPage();
        }
        return nextPage;
    }
}
