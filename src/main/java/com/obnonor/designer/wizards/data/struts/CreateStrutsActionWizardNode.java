/*
 * Wizard node for creating a Struts action; getWizard returns null, so the node supplies no
 * wizard.
 */
package com.obnonor.designer.wizards.data.struts;

import com.obnonor.designer.wizards.data.BasicSourceWizardNode;

import org.eclipse.jface.wizard.IWizard;

public class CreateStrutsActionWizardNode extends BasicSourceWizardNode {
	
	public IWizard getWizard() {
		return null;
	} // getWizard
	
} // CreateStrutsActionWizardNode
