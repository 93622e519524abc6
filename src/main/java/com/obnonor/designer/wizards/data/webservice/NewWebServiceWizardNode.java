/*
 * A wizard node that supplies no wizard, because getWizard returns null.
 */
package com.obnonor.designer.wizards.data.webservice;

import com.obnonor.designer.wizards.data.BasicSourceWizardNode;

import org.eclipse.jface.wizard.IWizard;

public class NewWebServiceWizardNode extends BasicSourceWizardNode {

	public IWizard getWizard() {

		return null;
	}
}
