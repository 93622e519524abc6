/*
 * Represents an existing XML source in a selection list; it offers no wizard and shows the source
 * path as its text.
 */
package com.obnonor.designer.wizards.data.xml;

import com.obnonor.designer.wizards.data.BasicSourceWizardNode;

import org.eclipse.jface.wizard.IWizard;

public class XMLFileSourceWizardNode extends BasicSourceWizardNode {

	public IWizard getWizard() {
		return null;
	}
	
	public String getText(){
		return sourceModel.getSource();
	}
	
	public String getSourceValue(){
		return getText();
	}

}
