package com.obnonor.wtp.wizards.data.jsp;

import com.obnonor.designer.wizards.data.BasicSourceWizardNode;

import org.eclipse.jface.wizard.IWizard;

/**
 * The wizard node for the JSP Handler New
 * 
 *
 */
public class NewJspWizardNode extends BasicSourceWizardNode {

	public IWizard getWizard() {
		// Created on first request and then reused, so any later calls return the same wizard.
		if (wizard == null) {
			wizard = new NewJspWizard(eventModel);
		}

		return wizard;
	}

}
