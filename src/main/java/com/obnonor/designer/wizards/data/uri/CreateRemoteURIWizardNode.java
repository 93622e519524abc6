/*
 * Wizard node that lazily creates one CreateRemoteURIWizard for the inherited event model and
 * returns that same instance on later calls.
 */
package com.obnonor.designer.wizards.data.uri;

import com.obnonor.designer.wizards.data.BasicSourceWizardNode;

import org.eclipse.jface.wizard.IWizard;

public class CreateRemoteURIWizardNode extends BasicSourceWizardNode {

	public IWizard getWizard () {
		if (wizard == null) {
			wizard = new CreateRemoteURIWizard(eventModel);
		}
		return wizard;
	} // getWizard

} // CreateRemoteURIWizardNode
