package com.obnonor.wtp.wizards;

import com.obnonor.common.wizards.CommonWizardBundle;
import com.obnonor.common.wizards.projects.ObnonorApplicationSummaryPage;
import com.obnonor.wtp.facet.InstallFacetConfigurationFactory;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.wst.common.project.facet.ui.IFacetWizardPage;
import org.eclipse.wst.common.project.facet.ui.IWizardContext;

/**
 * AddRefSupportPage.
 */
@SuppressWarnings("restriction")
public class AddRefSupportPage extends com.obnonor.common.wizards.projects.AddRefSupportPage implements IFacetWizardPage {

	/**
	 * Set through setConfig; getCurrentPlatFormVersion fails if it was never set.
	 */
	protected InstallFacetConfigurationFactory.InstallObnonorConfigurationInfo _infoObject;

	/**
	 * AddRefSupportPage constructor.
	 * 
	 * @param project
	 *            the project.
	 */
	public AddRefSupportPage(IProject project) {
		super(project);
	}

	/**
	 * AddRefSupportPage constructor.
	 */
	public AddRefSupportPage() {
		super("Add  Reference Framework Support");
		setTitle(CommonWizardBundle.psp_select_ref);
	}

	/**
	 * Not used -- required IFacetWizardPage interface.
	 */
	public void setWizardContext(IWizardContext context) {
	}

	/**
	 * Getting the PLatform Version from the InstallObnonorConfigurationInfo obeject.
	 * @return Platform version.
	 */
	public String getCurrentPlatFormVersion() {
		return _infoObject.get_platformVersion();
	}

	/**
	 * Stores the InstallObnonorConfigurationInfo object. 
	 * 
	 * @see org.eclipse.wst.common.project.facet.ui.IFacetWizardPage#setConfig(java.lang.Object)
	 */
	public void setConfig(Object config) {
		// The config must be an InstallObnonorConfigurationInfo or the cast throws.
		_infoObject = (InstallFacetConfigurationFactory.InstallObnonorConfigurationInfo) config;
	}

	/**
	 * No used -- required IFacetWizardPage interface.
	 */
	public void transferStateToConfig() {
	}
	
	/**
	 * Step to the next page.
	 */
	public IWizardPage getNextPage() {
		// When complete, the reference settings are copied to the parent wizard's summary page
		// before moving on.
		if(isPageComplete()){
			if(getWizard() instanceof JavaApplicationWizardExtension){
				JavaApplicationWizardExtension wizard = (JavaApplicationWizardExtension) getWizard();
				// The parent summary page is looked up by name and may be absent, in which case
				// nothing is copied.
				if(wizard.getParentWizard().getPage("ObnonorApplicationSummaryPage") != null) {
					ObnonorApplicationSummaryPage page = (ObnonorApplicationSummaryPage) wizard.getParentWizard().getPage("ObnonorApplicationSummaryPage");
					page.setRefPath(this.getRefPath());
					page.setRefCurrentBuild(this.getRefBuild());
					page.setRefCurrentVersion(this.getRefVersion());
					page.setLoadRefSample(this.isLoadSample());
				}
			}										
			// Navigation goes through the wizard so its page order is followed.
			return getWizard().getNextPage(this);
		}
		return super.getNextPage();
	}

	/**
	 * Complete once a framework is chosen, or while the platform page does not ask for reference
	 * framework support.
	 */
	public boolean isPageComplete() {
		IWizardPage platformPage = getWizard().getPage(InstallWizardPage.PAGE_NAME);
		return super.isPageComplete() || platformPage instanceof InstallWizardPage && !((InstallWizardPage) platformPage).supportRef();
	}

	/**
	 * Next is enabled only when the page is complete.
	 */
	public boolean canFlipToNextPage() {
		if(isPageComplete())
		{
			return true;
		}
		return false;
	
	}
}
