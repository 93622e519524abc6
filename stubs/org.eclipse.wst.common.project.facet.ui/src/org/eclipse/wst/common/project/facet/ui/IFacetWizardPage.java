// Stand-in for org.eclipse.wst.common.project.facet.ui (not served by any registry):
//  only the members this project calls, written from its callers, over the real facet core.
package org.eclipse.wst.common.project.facet.ui;

import org.eclipse.jface.wizard.IWizardPage;

/**
 * A wizard page that fills the config object of one facet action.
 */
public interface IFacetWizardPage extends IWizardPage {

	void setWizardContext(IWizardContext context);

	/** The config object of the page's facet action. */
	void setConfig(Object config);

	/** Writes the page's state into the config, before the actions run. */
	void transferStateToConfig();
}
