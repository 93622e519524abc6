/*
 * Wizard node for an existing remote URI source: before returning its lazily created
 * CreateRemoteURIWizard, it copies the source's URI into the event model so the page opens showing
 * that URI.
 */
package com.obnonor.designer.wizards.data.uri;

import com.obnonor.designer.wizards.data.BasicSourceWizardNode;

import org.eclipse.jface.wizard.IWizard;

public class ConfigRemoteURIWizardNode extends BasicSourceWizardNode {
	
	public IWizard getWizard() {
		if (eventModel != null) {
			eventModel.setHandlerText(sourceModel.getSource());	
		}
		if (wizard == null) {
			wizard = new CreateRemoteURIWizard(eventModel);
		}
		return wizard;
	} // getWizard
	
	public String getText() {
		return sourceModel.getSource();
	} // getText
	
	public String getSourceValue() {
		return getText();
	} // getSourceValue
	
} // ConfigRemoteURIWizardNode
