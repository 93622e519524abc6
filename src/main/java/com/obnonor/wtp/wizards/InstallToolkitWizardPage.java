package com.obnonor.wtp.wizards;

/**
 * @see InstallWizardPage
 * 
 */


public class InstallToolkitWizardPage extends InstallWizardPage
{

	/**
	 * @see InstallWizardPage#getFacetID()
	 */
	public String getFacetID() {
		// Facet id this page installs.
		return "obnonor.java.toolkit"; //$NON-NLS-1$
	}
}
